package app.lordetix.nonogram;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Plugins are registered before super.onCreate.
    registerPlugin(LordetixWidgetPlugin.class);
    registerPlugin(LordetixBillingPlugin.class);
    // The route is stored and its extra removed before super.onCreate, so it is in place before
    // the bridge starts.
    LordetixWidgets.keepRoute(this, getIntent());
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // A widget tap on an already-open app arrives here, not in onCreate.
    LordetixWidgets.keepRoute(this, intent);
    super.onNewIntent(intent);
  }
}
