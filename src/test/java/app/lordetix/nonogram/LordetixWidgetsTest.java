/*
 * Tests how the two widgets draw the stored data and which route each tap opens. Robolectric's
 * ShadowAppWidgetManager places both widgets when each test instance is built. store writes the
 * preferences directly and calls updateAll, so most tests need no activity. Views are read back
 * with getViewFor. A tap clicks the view and reads the route extra from the next activity the
 * application started. TODAY carries the current date, so "today" checks hold on any day, while
 * EARLIER is a fixed past day.
 */
package app.lordetix.nonogram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class LordetixWidgetsTest {
  /**
   * Locale.US keeps the digits ASCII. The object is left open for each test's own fields: TODAY +
   * "'streak':4}" gives {'day':'<today>','streak':4}.
   */
  private static final String TODAY = "{'day':'" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "',";
  private static final String EARLIER = "{'day':'2000-01-01',";
  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
  /**
   * JUnit builds a new instance per test, so every test starts with two fresh widgets.
   * createWidget runs onUpdate, so they are drawn from whatever is stored.
   */
  private final int small = home.createWidget(LordetixWidgetSmall.class, R.layout.lordetix_widget_small);
  private final int medium = home.createWidget(LordetixWidgetMedium.class, R.layout.lordetix_widget_medium);

  /** Stores the widget data as the web layer's update does, and redraws the placed widgets. */
  private void store(String json) {
    // The text is stored as written, single quotes included, not in the form the plugin's
    // toString() produces.
    LordetixWidgets.prefs(app).edit().putString(LordetixWidgets.DATA, json).apply();
    LordetixWidgets.updateAll(app);
  }

  private <V extends View> V view(int widget, int id) {
    return home.getViewFor(widget).findViewById(id);
  }

  private String text(int widget, int id) {
    return this.<TextView>view(widget, id).getText().toString();
  }

  /** The route that a tap on the view opens. */
  private String tap(int widget, int id) {
    view(widget, id).performClick();
    // getNextStartedActivity also removes the intent it returns, so each tap reads its own route.
    return shadowOf(app).getNextStartedActivity().getStringExtra(LordetixWidgets.EXTRA_ROUTE);
  }

  @Test public void updateRedrawsEveryPlacedWidget() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Goes through the plugin rather than store, to show that one update redraws both kinds of
    // widget.
    WebLayer.call(activity, "LordetixWidget", "update", TODAY + "'streak':5,'goal':3,'done':1}");
    assertEquals("5", text(small, R.id.widget_streak));
    assertEquals("5", text(medium, R.id.widget_streak));
    assertEquals("1 of 3 today", text(medium, R.id.widget_goal));
  }

  @Test public void smallShowsStreakTodayAndFlame() {
    // With nothing stored, the streak is 0, the open text shows and a tap opens today.
    assertEquals("0", text(small, R.id.widget_streak));
    assertEquals(app.getString(R.string.widget_open), text(small, R.id.widget_today));
    assertEquals("today", tap(small, R.id.widget_root));

    store(TODAY + "'streak':4,'today':true}");
    assertEquals("4", text(small, R.id.widget_streak));
    assertEquals(app.getString(R.string.widget_today_yes), text(small, R.id.widget_today));
    // Done today shows the flame at full alpha, 255. Otherwise it is dimmed to 110, as the lines
    // below show.
    assertEquals(255, this.<ImageView>view(small, R.id.widget_flame).getImageAlpha());

    // Done on an earlier day is not done today.
    store(EARLIER + "'streak':4,'today':true}");
    assertEquals(app.getString(R.string.widget_today_no), text(small, R.id.widget_today));
    assertEquals(110, this.<ImageView>view(small, R.id.widget_flame).getImageAlpha());
  }

  // Native graphics, so that the thumbnail is really drawn.
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void mediumShowsAStartedPuzzleBeforeTheDailyOne() {
    // Picture rows are strings of '1' and '0'. Here there are 5 columns, and 2 rows are given.
    store(TODAY + "'started':{'id':42,'title':'Cat','size':'5×5','percent':40,'picture':['10101','01010']},"
      + "'daily':{'number':9}}");
    assertEquals(app.getString(R.string.widget_started), text(medium, R.id.widget_brow));
    assertEquals("Cat", text(medium, R.id.widget_title));
    assertEquals("5×5 · 40%", text(medium, R.id.widget_sub));
    // Five columns give 24px cells and a one-cell margin; '1' cells take the cell colour.
    ImageView view = view(medium, R.id.widget_picture);
    Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
    assertEquals(View.VISIBLE, view.getVisibility());
    // 5 cells of 24 px plus a 24 px margin on each side: 120 + 48 = 168.
    assertEquals(5 * 24 + 2 * 24, picture.getWidth());
    // Pixel (24,24) is column 0 of row 0, a '1'. Pixel (48,24) is column (48-24)/24 = 1, a '0', so
    // it stays paper.
    assertEquals(app.getColor(R.color.lordetix_widget_cell), picture.getPixel(24, 24));
    assertEquals(app.getColor(R.color.lordetix_widget_paper), picture.getPixel(48, 24));
    assertEquals("started-42", tap(medium, R.id.widget_root));
    // The streak box opens today, whatever the puzzle area opens.
    assertEquals("today", tap(medium, R.id.widget_streak_box));
  }

  @Test public void mediumShowsTheDailyPuzzleAndCountsOnlyTodaysGoal() {
    String daily = "'daily':{'number':9,'size':'10×10','picture':['11'],";
    // done 5 against goal 3 is capped: the bar is at 3 and the text reads "3 of 3 today". 1234
    // players is printed with grouping as "1,234".
    store(TODAY + "'goal':3,'done':5," + daily + "'players':1234}}");
    assertEquals("#9 · 10×10", text(medium, R.id.widget_title));
    assertEquals("1,234 players today", text(medium, R.id.widget_sub));
    // The daily picture stays hidden until the puzzle is solved today. It is also hidden after a
    // solve on an earlier day, and shown after one today.
    assertEquals(View.GONE, view(medium, R.id.widget_picture).getVisibility());
    assertEquals(3, this.<ProgressBar>view(medium, R.id.widget_bar).getProgress());
    assertEquals("3 of 3 today", text(medium, R.id.widget_goal));
    assertEquals("daily", tap(medium, R.id.widget_root));

    // Solved on an earlier day: no picture, and the one-line text when there is no player count.
    store(EARLIER + "'goal':0,'done':5," + daily + "'solved':true,'players':null}}");
    assertEquals(app.getString(R.string.widget_daily_one), text(medium, R.id.widget_sub));
    assertEquals(View.GONE, view(medium, R.id.widget_picture).getVisibility());
    // On an earlier day, done counts as 0, and a goal of 0 is shown as 1.
    assertEquals("0 of 1 today", text(medium, R.id.widget_goal));

    store(TODAY + daily + "'solved':true}}");
    assertEquals(app.getString(R.string.widget_daily_solved), text(medium, R.id.widget_sub));
    assertEquals(View.VISIBLE, view(medium, R.id.widget_picture).getVisibility());
  }

  @Test public void mediumOpensTodayWhenNothingIsStoredAndDrawsNoBadGrid() {
    assertEquals(app.getString(R.string.widget_open), text(medium, R.id.widget_title));
    assertEquals("today", tap(medium, R.id.widget_root));

    // An empty picture hides the view. So does a row of 61 columns, where the assert shows no
    // picture is drawn.
    store("{'started':{'id':1,'picture':[]}}");
    assertEquals(View.GONE, view(medium, R.id.widget_picture).getVisibility());
    store("{'started':{'id':1,'picture':['" + "1".repeat(61) + "']}}");
    assertEquals(View.GONE, view(medium, R.id.widget_picture).getVisibility());
  }
}
