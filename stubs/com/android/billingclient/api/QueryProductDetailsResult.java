// Stand-in for Google Play billing, whose service is on the device: only what the app uses.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
  private final List<ProductDetails> productDetailsList;

  QueryProductDetailsResult(List<ProductDetails> productDetailsList) { this.productDetailsList = productDetailsList; }

  public List<ProductDetails> getProductDetailsList() { return productDetailsList; }
}
