/*
 * Redraws every placed medium widget when the launcher asks, giving each id the views that
 * LordetixWidgets.medium builds from the stored widget data.
 */
package app.lordetix.nonogram;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/** The medium home-screen widget: streak, goal and the puzzle to play next. */
public class LordetixWidgetMedium extends AppWidgetProvider {
  @Override
  public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
    for (int id : ids) manager.updateAppWidget(id, LordetixWidgets.medium(context));
  }
}
