/*
 * Redraws every placed small widget when the launcher asks, giving each id the views that
 * LordetixWidgets.small builds from the stored data.
 */
package app.lordetix.nonogram;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/** The small home-screen widget: streak and whether today is done. */
public class LordetixWidgetSmall extends AppWidgetProvider {
  @Override
  public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
    for (int id : ids) manager.updateAppWidget(id, LordetixWidgets.small(context));
  }
}
