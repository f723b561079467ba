// Stand-in for the Play Integrity client (its service is on the device, not here): only what the
// app uses.
package com.google.android.play.core.integrity;

import android.content.Context;

public final class IntegrityManagerFactory {
  private IntegrityManagerFactory() {}

  public static StandardIntegrityManager createStandard(Context context) {
    // The context is ignored here.
    return new StandardIntegrityManager();
  }
}
