package app.lordetix.nonogram;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RemoteViews;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home-screen widgets, drawn from the JSON last stored under {@link #DATA} in {@link #PREFS}, and
 * the route a widget tap asks the app to open.
 */
public final class LordetixWidgets {
  /**
   * Name of the preferences file holding the widget data and the pending route.
   */
  static final String PREFS = "lordetix_widget";
  static final String DATA = "data";
  static final String ROUTE = "route";
  /**
   * The intent extra that carries a widget's route to MainActivity.
   */
  static final String EXTRA_ROUTE = "lordetix_route";

  private LordetixWidgets() {}

  static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /** The route a tapped widget asked for, read once and then forgotten. */
  static String takeRoute(Context context) {
    SharedPreferences preferences = prefs(context);
    String route = preferences.getString(ROUTE, null);
    // Removed so that the route is used only once.
    preferences.edit().remove(ROUTE).apply();
    return route;
  }

  static void keepRoute(Context context, Intent intent) {
    String route = intent == null ? null : intent.getStringExtra(EXTRA_ROUTE);
    // An intent without a route leaves any stored route untouched.
    if (route == null) return;
    prefs(context).edit().putString(ROUTE, route).apply();
    // Removed so that this intent does not store the route again.
    intent.removeExtra(EXTRA_ROUTE);
  }

  static void updateAll(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    // Every placed widget of each size is rebuilt from the same stored data. Sizes with none
    // placed are skipped.
    for (int id : manager.getAppWidgetIds(new ComponentName(context, LordetixWidgetSmall.class))) {
      manager.updateAppWidget(id, small(context));
    }
    for (int id : manager.getAppWidgetIds(new ComponentName(context, LordetixWidgetMedium.class))) {
      manager.updateAppWidget(id, medium(context));
    }
  }

  // The stored widget data, or an empty object when nothing readable was stored.
  private static JSONObject data(Context context) {
    try {
      return new JSONObject(prefs(context).getString(DATA, "{}"));
    } catch (Exception ignored) {
      return new JSONObject();
    }
  }

  /** Whether the data was written today. */
  private static boolean isToday(JSONObject data) {
    // Local date as four-digit year, month and day. Locale.US keeps the digits ASCII, so the text
    // compares with the stored "day".
    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    return today.equals(data.optString("day"));
  }

  private static PendingIntent open(Context context, String route) {
    Intent intent = new Intent(context, MainActivity.class);
    // SINGLE_TOP sends a tap on an already-open app to onNewIntent.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra(EXTRA_ROUTE, route);
    // The route's hash is the request code, so each route gets its own PendingIntent.
    return PendingIntent.getActivity(
      context,
      route.hashCode(),
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
  }

  static RemoteViews small(Context context) {
    JSONObject data = data(context);
    // Data from an earlier day does not count for today.
    boolean fresh = isToday(data);
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lordetix_widget_small);

    if (!data.has("streak")) {
      // Nothing stored yet: no streak is invented.
      views.setTextViewText(R.id.widget_streak, "0");
      views.setTextViewText(R.id.widget_today, context.getString(R.string.widget_open));
    } else {
      boolean done = fresh && data.optBoolean("today");
      views.setTextViewText(R.id.widget_streak, String.valueOf(data.optInt("streak")));
      views.setTextViewText(
        R.id.widget_today,
        context.getString(done ? R.string.widget_today_yes : R.string.widget_today_no)
      );
      // A streak not yet kept today shows a faded flame.
      views.setInt(R.id.widget_flame, "setImageAlpha", done ? 255 : 110);
    }
    views.setOnClickPendingIntent(R.id.widget_root, open(context, "today"));
    return views;
  }

  static RemoteViews medium(Context context) {
    JSONObject data = data(context);
    // Data from an earlier day does not count for today.
    boolean fresh = isToday(data);
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lordetix_widget_medium);

    boolean done = fresh && data.optBoolean("today");
    views.setTextViewText(R.id.widget_streak, String.valueOf(data.optInt("streak")));
    // A streak not yet kept today shows a faded flame.
    views.setInt(R.id.widget_flame, "setImageAlpha", done ? 255 : 110);

    // Goal defaults to 3, and zero or negative goals become 1.
    int goal = Math.max(1, data.optInt("goal", 3));
    // Count is capped at the goal and is 0 on stale data. With goal 3 and done 5, the widget shows
    // 3 of 3.
    int count = fresh ? Math.min(goal, data.optInt("done")) : 0;
    views.setProgressBar(R.id.widget_bar, goal, count, false);
    views.setTextViewText(
      R.id.widget_goal,
      context.getString(R.string.widget_goal, count, goal)
    );

    // A started puzzle takes precedence over the daily one.
    JSONObject started = data.optJSONObject("started");
    JSONObject daily = data.optJSONObject("daily");
    String route = "today";
    JSONArray picture = null;

    if (started != null) {
      views.setTextViewText(R.id.widget_brow, context.getString(R.string.widget_started));
      views.setTextViewText(R.id.widget_title, started.optString("title"));
      views.setTextViewText(
        R.id.widget_sub,
        context.getString(R.string.widget_started_sub, started.optString("size"), started.optInt("percent"))
      );
      picture = started.optJSONArray("picture");
      // For example, id 42 gives the route "started-42".
      route = "started-" + started.optString("id");
    } else if (daily != null) {
      views.setTextViewText(R.id.widget_brow, context.getString(R.string.widget_daily));
      views.setTextViewText(
        R.id.widget_title,
        context.getString(R.string.widget_daily_title, daily.optInt("number"), daily.optString("size"))
      );
      // Without a player count the generic line is shown.
      boolean solved = fresh && daily.optBoolean("solved");
      // A missing key and a JSON null both count as no player count.
      String players = daily.isNull("players")
        ? null
        : NumberFormat.getIntegerInstance().format(daily.optInt("players"));
      views.setTextViewText(
        R.id.widget_sub,
        solved
          ? context.getString(R.string.widget_daily_solved)
          : players != null
          ? context.getString(R.string.widget_daily_players, players)
          : context.getString(R.string.widget_daily_one)
      );
      // The daily picture is shown only once it is solved today.
      picture = solved ? daily.optJSONArray("picture") : null;
      route = "daily";
    } else {
      // Nothing stored yet, and no puzzle is invented.
      views.setTextViewText(R.id.widget_brow, context.getString(R.string.widget_daily));
      views.setTextViewText(R.id.widget_title, context.getString(R.string.widget_open));
      views.setTextViewText(R.id.widget_sub, "");
    }

    Bitmap thumbnail = picture == null ? null : bitmap(context, picture);
    // Hidden when there is no picture or the grid is rejected.
    views.setViewVisibility(R.id.widget_picture, thumbnail == null ? View.GONE : View.VISIBLE);
    if (thumbnail != null) views.setImageViewBitmap(R.id.widget_picture, thumbnail);

    views.setOnClickPendingIntent(R.id.widget_root, open(context, route));
    // The streak box always opens "today", whatever route the rest of the widget uses.
    views.setOnClickPendingIntent(R.id.widget_streak_box, open(context, "today"));
    return views;
  }

  // Draws rows of '1' cells as a thumbnail about 120px across with a one-cell margin; empty grids
  // and grids over 60 cells a side give no picture.
  private static Bitmap bitmap(Context context, JSONArray grid) {
    int rows = grid.length();
    // Width comes from the first row only. Longer rows are cut to it, and shorter rows are drawn
    // as far as they go.
    int columns = rows == 0 ? 0 : grid.optString(0).length();
    if (columns == 0 || columns > 60 || rows > 60) return null;

    // A 15×15 grid gets 8px cells and an 8px margin, giving a 136×136 bitmap. A 60×60 grid hits
    // the 2px minimum, giving 124×124.
    int cell = Math.max(2, 120 / Math.max(columns, rows));
    int margin = cell;
    Bitmap bitmap = Bitmap.createBitmap(
      columns * cell + margin * 2,
      rows * cell + margin * 2,
      Bitmap.Config.ARGB_8888
    );
    Canvas canvas = new Canvas(bitmap);
    Paint ink = new Paint();
    // Paper fills the whole bitmap, margin included.
    ink.setColor(context.getColor(R.color.lordetix_widget_paper));
    canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), ink);
    ink.setColor(context.getColor(R.color.lordetix_widget_cell));

    for (int y = 0; y < rows; y++) {
      String row = grid.optString(y);
      for (int x = 0; x < Math.min(columns, row.length()); x++) {
        // Any character other than '1' stays paper.
        if (row.charAt(x) != '1') continue;
        canvas.drawRect(
          margin + x * cell,
          margin + y * cell,
          margin + (x + 1) * cell,
          margin + (y + 1) * cell,
          ink
        );
      }
    }
    return bitmap;
  }
}
