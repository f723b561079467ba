// Stand-in for Google Play billing, whose service is on the device: only what the app uses.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
  List<ProductDetailsParams> productDetailsParamsList;

  public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }

  public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) { productDetailsParamsList = list; return this; }

  /** Play keeps the account id with the purchase; this stand-in has no use for it. */
  public BillingFlowParams setObfuscatedAccountId(String accountId) { return this; }

  public BillingFlowParams build() { return this; }

  public static final class ProductDetailsParams {
    ProductDetails productDetails;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
      private final ProductDetailsParams params = new ProductDetailsParams();

      public Builder setProductDetails(ProductDetails productDetails) { params.productDetails = productDetails; return this; }

      /** The subscription offer bought; this stand-in sells the product whatever the offer. */
      public Builder setOfferToken(String offerToken) { return this; }

      public ProductDetailsParams build() { return params; }
    }
  }
}
