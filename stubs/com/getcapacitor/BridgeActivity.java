// Stand-in for Capacitor's bridge: only what the app uses, and the part the web layer calls.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An activity that starts the bridge: it creates and loads the registered plugins. */
public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> registered = new ArrayList<>();
  private final Map<String, Plugin> plugins = new LinkedHashMap<>();

  /** Registers a plugin; called before super.onCreate. */
  public void registerPlugin(Class<? extends Plugin> plugin) {
    registered.add(plugin);
  }

  /**
   * Only the registered plugins are made; Capacitor's activity also sets up the web view that
   * hosts the app.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    for (Class<? extends Plugin> type : registered) {
      try {
        Plugin plugin = type.getDeclaredConstructor().newInstance();
        plugin.activity = this;
        plugin.load();
        plugins.put(type.getAnnotation(CapacitorPlugin.class).name(), plugin);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("cannot create " + type.getName(), e);
      }
    }
  }

  /**
   * Hands a web-layer call to the plugin named as in its @CapacitorPlugin; the returned call shows
   * its result once the main looper has run.
   */
  public PluginCall callPluginMethod(String pluginName, String methodName, JSObject data) {
    PluginCall call = new PluginCall(data);
    Plugin plugin = plugins.get(pluginName);
    try {
      if (plugin == null) throw new NoSuchMethodException(pluginName);
      Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
      if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
      // Runs at once on the caller's thread; Capacitor queues calls onto a plugin thread.
      method.invoke(plugin, call);
    } catch (NoSuchMethodException e) {
      call.reject(pluginName + "." + methodName + " is not implemented", "UNIMPLEMENTED");
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e.getCause());
    }
    return call;
  }
}
