/*
 * Runs the whole app once under Robolectric and prints what a person would see. It starts
 * MainActivity from a launcher intent or a widget-tap intent, then places one small and one medium
 * widget. Each line of the calls file goes through WebLayer, so the main looper has run before the
 * outcome is printed. At the end it prints the widgets' texts, which come from whatever the calls
 * stored.
 */
package app.lordetix.nonogram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getcapacitor.PluginCall;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start (README): runs the app under Robolectric as a phone would, plays the web layer's part
 * from the calls file named by -Dcalls, one call a line as {@code Plugin.method {json}}, and shows
 * the placed widgets. -Droute starts it as a widget tap with that route does.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String route = System.getProperty("route");
    // A launch has no route extra. A route adds the same extra a tap intent carries, with NEW_TASK
    // and SINGLE_TOP so the start looks like a tap from the home screen.
    Intent intent = route == null
      ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
      : new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
        .putExtra(LordetixWidgets.EXTRA_ROUTE, route);
    // setup() takes the activity through create, start and resume, so the bridge and its plugins
    // exist before the first call.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();

    ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
    // Widgets are placed after the activity starts. createWidget runs the provider's onUpdate for
    // the new id, so each widget is first drawn from the data already stored.
    int small = home.createWidget(LordetixWidgetSmall.class, R.layout.lordetix_widget_small);
    int medium = home.createWidget(LordetixWidgetMedium.class, R.layout.lordetix_widget_medium);

    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      if (line.isBlank()) continue;
      // For example, "LordetixWidget.update {'streak':5}" splits into the name
      // "LordetixWidget.update" and its JSON. A line without a space sends {}. The name must
      // contain a dot, because name[1] is read.
      String[] parts = line.trim().split(" ", 2);
      String[] name = parts[0].split("\\.", 2);
      PluginCall call = WebLayer.call(activity, name[0], name[1], parts.length > 1 ? parts[1] : "{}");
      // A call with neither a result nor an error after the looper idled is still waiting for an
      // answer, and is printed as pending.
      System.out.println(parts[0] + " -> " + (call.getResult() != null ? call.getResult()
        : call.getErrorMessage() != null ? "rejected " + call.getErrorCode() + ": " + call.getErrorMessage() : "pending"));
    }
    System.out.println("small widget: " + texts(home.getViewFor(small)));
    // The picture's visibility is printed separately because texts() only collects TextView text.
    View picture = home.getViewFor(medium).findViewById(R.id.widget_picture);
    System.out.println("medium widget: " + texts(home.getViewFor(medium))
      + (picture.getVisibility() == View.VISIBLE ? " [picture]" : " [no picture]"));
  }

  /**
   * Walks the views depth first and joins the non-empty texts with " | ". For example, children
   * reading "5", "" and "1 of 3 today" give "5 | 1 of 3 today". A view that is neither a TextView
   * nor a ViewGroup gives "".
   */
  private static String texts(View view) {
    if (view instanceof TextView) return ((TextView) view).getText().toString();
    List<String> texts = new ArrayList<>();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      String text = texts(((ViewGroup) view).getChildAt(i));
      if (!text.isEmpty()) texts.add(text);
    }
    return String.join(" | ", texts);
  }
}
