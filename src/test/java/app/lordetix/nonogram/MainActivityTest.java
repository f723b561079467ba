/*
 * Checks that MainActivity registers both plugins. It also checks that the route carried by a
 * launch or a later tap intent is kept until the web layer takes it, and that it is given only
 * once.
 */
package app.lordetix.nonogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * A null route builds a plain launch with no route extra.
   */
  private static Intent tap(String route) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    if (route != null) intent.putExtra(LordetixWidgets.EXTRA_ROUTE, route);
    return intent;
  }

  @Test public void startLoadsBothPlugins() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // A result, rather than a rejection, shows that each plugin was found and answered.
    assertNotNull(WebLayer.call(activity, "LordetixWidget", "takeRoute", "{}").getResult());
    assertNotNull(WebLayer.call(activity, "LordetixBilling", "available", "{}").getResult());
  }

  @Test public void routeIsKeptAndTakenOnce() throws Exception {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap("daily")).setup();
    MainActivity activity = controller.get();
    assertEquals("daily", WebLayer.call(activity, "LordetixWidget", "takeRoute", "{}").getResult().getString("route"));
    // The first take emptied the kept route, so the second result has no route key.
    assertFalse(WebLayer.call(activity, "LordetixWidget", "takeRoute", "{}").getResult().has("route"));

    // A tap on the open app arrives as a new intent; one without a route leaves the kept route.
    controller.newIntent(tap("started-7"));
    // A later intent without a route leaves the kept started-7 in place. Only an intent with a
    // route replaces it.
    controller.newIntent(tap(null));
    assertEquals("started-7", WebLayer.call(activity, "LordetixWidget", "takeRoute", "{}").getResult().getString("route"));
  }
}
