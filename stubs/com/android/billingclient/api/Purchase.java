// Stand-in for Google Play billing, whose service is on the device: only what the app uses.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;
  }

  private final String product;
  private final String purchaseToken;
  private final int purchaseState;
  private final boolean acknowledged;

  /**
   * Play builds a Purchase from its JSON and signature. This stub takes the fields directly, so
   * tests can make owned purchases.
   */
  public Purchase(String product, String purchaseToken, int purchaseState, boolean acknowledged) {
    this.product = product;
    this.purchaseToken = purchaseToken;
    this.purchaseState = purchaseState;
    this.acknowledged = acknowledged;
  }

  public List<String> getProducts() { return Collections.singletonList(product); }

  public String getPurchaseToken() { return purchaseToken; }

  public int getPurchaseState() { return purchaseState; }

  public boolean isAcknowledged() { return acknowledged; }
}
