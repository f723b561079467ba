/*
 * Capacitor plugin named LordetixWidget, the web layer's channel to the home-screen widgets.
 * update keeps the call's whole JSON as one string under LordetixWidgets.DATA and redraws all
 * widgets from it. takeRoute hands back the route a widget tap left, once.
 */
package app.lordetix.nonogram;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/** The web layer's side of the widgets: their data, and the route a widget tap asked for. */
@CapacitorPlugin(name = "LordetixWidget")
public class LordetixWidgetPlugin extends Plugin {

  /** Stores the widget data as sent and redraws every placed widget from it. */
  @PluginMethod public void update(PluginCall call) {
    // apply() changes the in-memory preferences at once and writes to disk later, so updateAll on
    // the next line already sees the new data.
    LordetixWidgets.prefs(getContext()).edit()
      .putString(LordetixWidgets.DATA, call.getData().toString())
      .apply();
    LordetixWidgets.updateAll(getContext());
    call.resolve();
  }

  /** Resolves {@code {route}}, without a route when none is kept. */
  @PluginMethod public void takeRoute(PluginCall call) {
    JSObject result = new JSObject();
    // A null route makes the put leave the key out, as org.json does for null values, so the web
    // layer gets an empty object.
    result.put("route", LordetixWidgets.takeRoute(getContext()));
    call.resolve(result);
  }
}
