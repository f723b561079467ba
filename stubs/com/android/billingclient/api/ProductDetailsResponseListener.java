// Stand-in for Google Play billing, whose service is on the device: only what the app uses.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
  void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult found);
}
