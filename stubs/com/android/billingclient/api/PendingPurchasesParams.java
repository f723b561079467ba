// Stand-in for Google Play billing, whose service is on the device: only what the app uses.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
  public static PendingPurchasesParams newBuilder() { return new PendingPurchasesParams(); }

  public PendingPurchasesParams enableOneTimeProducts() { return this; }

  public PendingPurchasesParams build() { return this; }
}
