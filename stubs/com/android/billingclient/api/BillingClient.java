// Stand-in for Google Play billing, whose service is on the device: only what the app uses. Its
// products come from the JSON file named by the property play.products: {"inapp": {id: price},
// "subs": {id: [{basePlan, offerId (none for a base plan), token, phases: [price, ...]}]}}. It
// answers unpaid: a flow ends pending and nothing is owned, unless a test's own call says else.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
  public static final class BillingResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
  }

  public static final class ProductType {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";
  }

  private static int nextFlowCode = BillingResponseCode.OK;
  private static int nextFlowState = Purchase.PurchaseState.PENDING;
  private static final Map<String, List<Purchase>> owned = new HashMap<>();

  /**
   * For a test's own call only: the next billing flow ends with this response code and, when it
   * is OK, a purchase in this state. Later flows end pending again.
   */
  public static void setNextFlow(int responseCode, int purchaseState) {
    nextFlowCode = responseCode;
    nextFlowState = purchaseState;
  }

  /** For a test's own call only: the purchases listed for a product type. */
  public static void setOwned(String productType, List<Purchase> purchases) { owned.put(productType, purchases); }

  private PurchasesUpdatedListener listener;
  // Play answers later, on the main thread.
  private final Handler main = new Handler(Looper.getMainLooper());
  private boolean ready;

  public static BillingClient newBuilder(Context context) { return new BillingClient(); }

  public BillingClient setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

  public BillingClient enablePendingPurchases(PendingPurchasesParams params) { return this; }

  public BillingClient enableAutoServiceReconnection() { return this; }

  public BillingClient build() { return this; }

  public boolean isReady() { return ready; }

  public void startConnection(BillingClientStateListener setup) {
    main.post(() -> {
      ready = true;
      setup.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    });
  }

  public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener answer) {
    JSONObject catalogue = catalogue();
    List<ProductDetails> found = new ArrayList<>();
    for (QueryProductDetailsParams.Product wanted : params.productList) {
      JSONObject ofType = catalogue.optJSONObject(wanted.productType);
      // Ids not in the catalogue are left out, as Play leaves them out.
      if (ofType == null || !ofType.has(wanted.productId)) continue;
      JSONArray listed = ofType.optJSONArray(wanted.productId);
      if (listed == null) {
        found.add(new ProductDetails(wanted.productId,
          new ProductDetails.OneTimePurchaseOfferDetails(ofType.optString(wanted.productId)), null));
        continue;
      }
      List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
      for (int i = 0; i < listed.length(); i++) {
        JSONObject offer = listed.optJSONObject(i);
        JSONArray prices = offer.optJSONArray("phases");
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        for (int p = 0; p < prices.length(); p++) phases.add(new ProductDetails.PricingPhase(prices.optString(p)));
        offers.add(new ProductDetails.SubscriptionOfferDetails(offer.optString("basePlan"),
          offer.has("offerId") ? offer.optString("offerId") : null, offer.optString("token"),
          new ProductDetails.PricingPhases(phases)));
      }
      found.add(new ProductDetails(wanted.productId, null, offers));
    }
    main.post(() -> answer.onProductDetailsResponse(
      new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found)));
  }

  /** Opens the billing sheet; its outcome reaches the listener once the sheet closes. */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    String product = params.productDetailsParamsList.get(0).productDetails.getProductId();
    int code = nextFlowCode;
    Purchase purchase = new Purchase(product, product + "." + UUID.randomUUID(), nextFlowState, false);
    setNextFlow(BillingResponseCode.OK, Purchase.PurchaseState.PENDING);
    main.post(() -> listener.onPurchasesUpdated(
      new BillingResult(code, code == BillingResponseCode.OK ? "" : "billing flow ended with " + code),
      code == BillingResponseCode.OK ? Collections.singletonList(purchase) : null));
    // Play can refuse to launch a flow and say so in this result. The stub always returns OK, and
    // carries every outcome only through the listener.
    return new BillingResult(BillingResponseCode.OK, "");
  }

  public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener answer) {
    List<Purchase> purchases = owned.getOrDefault(params.productType, Collections.emptyList());
    main.post(() -> answer.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
  }

  private static JSONObject catalogue() {
    String path = System.getProperty("play.products");
    if (path == null) return new JSONObject();
    try {
      return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    } catch (IOException | JSONException e) {
      throw new IllegalStateException("play.products: cannot read " + path, e);
    }
  }
}
