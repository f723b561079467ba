/*
 * Lets a test make a plugin call and read its outcome on the next line, as if the call were
 * synchronous.
 */
package app.lordetix.nonogram;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONException;

/** Plays the web layer's part: hands one call to the bridge and lets the main looper run. */
final class WebLayer {
  private WebLayer() {}

  static PluginCall call(BridgeActivity bridge, String plugin, String method, String json) throws JSONException {
    PluginCall call = bridge.callPluginMethod(plugin, method, new JSObject(json));
    // idle() runs every task posted to the main looper, including the billing stub's posted
    // answers. A call whose answer never comes stays unresolved.
    shadowOf(Looper.getMainLooper()).idle();
    return call;
  }
}
