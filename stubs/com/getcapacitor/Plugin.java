// Stand-in for Capacitor's bridge: only what the app uses.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

/** Base of a native plugin; BridgeActivity creates it, hands it the activity and loads it. */
public class Plugin {
  Activity activity;

  /** Called once the plugin has its activity. */
  public void load() {}

  public Context getContext() { return activity; }

  public Activity getActivity() { return activity; }
}
