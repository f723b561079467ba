// Stand-in for Google Play billing, whose service is on the device: only what the app uses.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
  String productType;

  /**
   * The builder is the params itself, unlike the library's.
   */
  public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }

  public QueryPurchasesParams setProductType(String productType) { this.productType = productType; return this; }

  public QueryPurchasesParams build() { return this; }
}
