package app.lordetix.nonogram;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Google Play billing for the web layer: prices, purchases and Play Integrity tokens.
 *
 * <p>Purchase tokens are handed back to JavaScript as they come; this plugin grants nothing itself.
 */
@CapacitorPlugin(name = "LordetixBilling")
public class LordetixBillingPlugin extends Plugin implements PurchasesUpdatedListener {

  /**
   * Package name of the Google Play Store, compared with the package that installed this app.
   */
  private static final String PLAY_STORE = "com.android.vending";

  private BillingClient client;
  /**
   * The purchase call waiting for onPurchasesUpdated. While it is set, new purchases are rejected
   * as busy.
   */
  private PluginCall buying;
  /**
   * The project number integrityProvider was prepared for. Both fields are only ever set together,
   * in prepareIntegrity.
   */
  private long integrityProject;
  private StandardIntegrityManager.StandardIntegrityTokenProvider integrityProvider;
  /**
   * Product details by product id, filled by query and never cleared. A later query replaces
   * entries with the same id.
   */
  private final Map<String, ProductDetails> details = new HashMap<>();

  /**
   * Pending one-time purchases are enabled, so a purchase may come back not yet purchased.
   * Automatic reconnection is why connected ignores disconnects.
   */
  @Override public void load() {
    client = BillingClient.newBuilder(getContext())
      .setListener(this)
      .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
      .enableAutoServiceReconnection()
      .build();
  }

  /**
   * Runs {@code then} once the billing client is connected, connecting first if needed; a failed
   * setup rejects the call.
   */
  private void connected(PluginCall call, Runnable then) {
    // When already connected, then runs at once on the caller's thread. Otherwise it runs from the
    // setup callback.
    if (client.isReady()) { then.run(); return; }
    client.startConnection(new BillingClientStateListener() {
      @Override public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) then.run();
        else reject(call, result);
      }
      // The client reconnects itself, so nothing is done here.
      @Override public void onBillingServiceDisconnected() {}
    });
  }

  private static void reject(PluginCall call, BillingResult result) {
    // The response code becomes the string error code, so JavaScript can tell failures apart.
    call.reject(result.getDebugMessage(), String.valueOf(result.getResponseCode()));
  }

  // Billing is offered only to a build installed by Google Play whose signing digest matches
  // SIGNING_SHA256 when that is set. These checks only decide whether billing is offered.

  private boolean fromPlay() {
    Context context = getContext();
    PackageManager manager = context.getPackageManager();
    try {
      // getInstallSourceInfo is used from API 30, where getInstallerPackageName is deprecated. A
      // missing installer is null, which does not match.
      String installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        ? manager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName()
        : manager.getInstallerPackageName(context.getPackageName());
      return PLAY_STORE.equals(installer);
    } catch (PackageManager.NameNotFoundException e) {
      // If the package cannot be looked up, the app is treated as not installed from Play.
      return false;
    }
  }

  /** Lowercase-hex SHA-256 of the certificate this APK is signed with, or an empty string. */
  private String signingDigest() {
    Context context = getContext();
    try {
      Signature[] signatures;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        PackageInfo info = context.getPackageManager().getPackageInfo(
          context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        // With several signers there is no rotation history, so the current signers are read
        // instead.
        signatures = info.signingInfo.hasMultipleSigners()
          ? info.signingInfo.getApkContentsSigners()
          : info.signingInfo.getSigningCertificateHistory();
      } else {
        PackageInfo info = context.getPackageManager().getPackageInfo(
          context.getPackageName(), PackageManager.GET_SIGNATURES);
        signatures = info.signatures;
      }
      if (signatures == null || signatures.length == 0) return "";
      // The last entry is the current certificate; the first is only the oldest in a rotation.
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[signatures.length - 1].toByteArray());
      StringBuilder hex = new StringBuilder();
      // Each byte becomes two lowercase hex digits, even when negative: 0x0a gives "0a" and -1
      // gives "ff". The 32 bytes give 64 characters.
      for (byte value : digest) hex.append(String.format("%02x", value));
      return hex.toString();
    } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {}
    return "";
  }

  /** True when no release digest is set or the APK's digest matches it. */
  private boolean signedByUs() {
    return BuildConfig.SIGNING_SHA256.isEmpty()
      || BuildConfig.SIGNING_SHA256.equals(signingDigest());
  }

  @PluginMethod public void available(PluginCall call) {
    JSObject result = new JSObject();
    // The signing digest is computed only for Play installs. Both failures resolve with false
    // rather than rejecting.
    if (!fromPlay() || !signedByUs()) {
      result.put("available", false);
      call.resolve(result);
      return;
    }
    // Billing counts as available only once the billing service is actually reached.
    connected(call, () -> {
      result.put("available", true);
      call.resolve(result);
    });
  }

  private static List<String> strings(JSArray array) throws JSONException {
    List<String> out = new ArrayList<>();
    // A missing list gives an empty list.
    if (array != null) for (int i = 0; i < array.length(); i++) out.add(array.getString(i));
    return out;
  }

  /** Looks up the listed products of one type into {@link #details}, then runs {@code then}. */
  private void query(PluginCall call, List<String> ids, String type, Runnable then) {
    // An empty list makes no request to Play.
    if (ids.isEmpty()) { then.run(); return; }
    List<QueryProductDetailsParams.Product> wanted = new ArrayList<>();
    for (String id : ids) wanted.add(QueryProductDetailsParams.Product.newBuilder()
      .setProductId(id).setProductType(type).build());
    client.queryProductDetailsAsync(
      QueryProductDetailsParams.newBuilder().setProductList(wanted).build(),
      (result, found) -> {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) { reject(call, result); return; }
        // Ids unknown to Play are not in the list, so details.get returns null for them later.
        for (ProductDetails product : found.getProductDetailsList()) details.put(product.getProductId(), product);
        then.run();
      });
  }

  /**
   * Formatted prices by product id, in the buyer's own currency.
   *
   * <p>A subscription reports each base plan under {@code "id.basePlan"}, priced by its last
   * pricing phase.
   */
  @PluginMethod public void prices(PluginCall call) {
    List<String> inapp, subs;
    try { inapp = strings(call.getArray("inapp")); subs = strings(call.getArray("subs")); }
    catch (JSONException e) { call.reject("inapp and subs are lists of product ids"); return; }

    // In-app products are queried first, then subscriptions. Any failure rejects the call, and the
    // later steps do not run.
    connected(call, () -> query(call, inapp, BillingClient.ProductType.INAPP, () -> query(call, subs, BillingClient.ProductType.SUBS, () -> {
      JSObject prices = new JSObject();
      for (String id : inapp) {
        ProductDetails product = details.get(id);
        // Unknown ids and products without a one-time offer are left out of the result.
        if (product != null && product.getOneTimePurchaseOfferDetails() != null)
          prices.put(id, product.getOneTimePurchaseOfferDetails().getFormattedPrice());
      }
      for (String id : subs) {
        ProductDetails product = details.get(id);
        if (product == null || product.getSubscriptionOfferDetails() == null) continue;
        for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
          // Offers with an id are extra offers; only base plans are priced.
          if (offer.getOfferId() != null) continue;
          List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
          // For example, product "pro" with base plan "monthly", a free trial and then 4.99 a
          // month, is reported as "pro.monthly" at 4.99.
          prices.put(id + "." + offer.getBasePlanId(), phases.get(phases.size() - 1).getFormattedPrice());
        }
      }
      JSObject result = new JSObject();
      result.put("prices", prices);
      call.resolve(result);
    })));
  }

  @PluginMethod public void purchase(PluginCall call) {
    String id = call.getString("product");
    String account = call.getString("account");
    String basePlan = call.getString("basePlan");
    // Any type other than "subs", including a missing one, is bought as in-app.
    String type = "subs".equals(call.getString("type"))
      ? BillingClient.ProductType.SUBS
      : BillingClient.ProductType.INAPP;
    if (id == null || account == null) { call.reject("product and account are required"); return; }
    // The result comes through the single purchase listener, which has no link to its call. That
    // is why only one purchase runs at a time.
    if (buying != null) { call.reject("another purchase is in progress", "busy"); return; }

    List<String> ids = new ArrayList<>();
    ids.add(id);
    // The product is queried on every purchase. Details kept from an earlier query still count if
    // Play leaves the id out this time.
    connected(call, () -> query(call, ids, type, () -> {
      ProductDetails product = details.get(id);
      if (product == null) { call.reject("no such product in Google Play", "unknown"); return; }
      BillingFlowParams.ProductDetailsParams.Builder line =
        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
      if (BillingClient.ProductType.SUBS.equals(type)) {
        // The offer without an offer id on the named base plan is the base plan itself.
        String token = null;
        if (product.getSubscriptionOfferDetails() != null)
          for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails())
            if (offer.getOfferId() == null && offer.getBasePlanId().equals(basePlan)) token = offer.getOfferToken();
        if (token == null) { call.reject("no such base plan in Google Play", "unknown"); return; }
        line.setOfferToken(token);
      }
      List<BillingFlowParams.ProductDetailsParams> lines = new ArrayList<>();
      lines.add(line.build());
      BillingFlowParams params = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(lines)
        .setObfuscatedAccountId(account)
        .build();
      // Set before the sheet opens, so onPurchasesUpdated can find the call.
      buying = call;
      // The billing sheet opens on the UI thread; a failed launch settles the call at once.
      getActivity().runOnUiThread(() -> {
        BillingResult result = client.launchBillingFlow(getActivity(), params);
        // If onPurchasesUpdated has already taken the call, it is not settled a second time.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && buying == call) {
          buying = null; reject(call, result);
        }
      });
    }));
  }

  @Override public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    // Cleared at once, so a second callback settles nothing.
    PluginCall call = buying;
    buying = null;
    if (call == null) return;

    int code = result.getResponseCode();
    if (code == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
      // Only the first purchase is reported, with its first product.
      Purchase purchase = purchases.get(0);
      JSObject out = new JSObject();
      out.put("token", purchase.getPurchaseToken());
      out.put("product", purchase.getProducts().get(0));
      // Anything not yet purchased is reported as pending.
      out.put("state", purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? "purchased" : "pending");
      call.resolve(out);
    } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
      // Already owned is not reported as an error.
      JSObject out = new JSObject();
      out.put("already", true);
      call.resolve(out);
    } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
      // Cancellation gets its own code, "canceled", separate from billing response codes.
      call.reject("canceled", "canceled");
    } else {
      reject(call, result);
    }
  }

  @PluginMethod public void purchases(PluginCall call) {
    // Shared by both queries, with in-app purchases listed before subscriptions.
    JSArray owned = new JSArray();
    connected(call, () -> client.queryPurchasesAsync(
      QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
      (first, inapps) -> {
        // A failed in-app query rejects the call before subscriptions are queried.
        if (first.getResponseCode() != BillingClient.BillingResponseCode.OK) { reject(call, first); return; }
        add(owned, inapps, "inapp");
        client.queryPurchasesAsync(
          QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
          (second, subs) -> {
            if (second.getResponseCode() != BillingClient.BillingResponseCode.OK) { reject(call, second); return; }
            add(owned, subs, "subs");
            JSObject out = new JSObject();
            out.put("purchases", owned);
            call.resolve(out);
          });
      }));
  }

  private static void add(JSArray into, List<Purchase> purchases, String type) {
    for (Purchase purchase : purchases) {
      // Only completed purchases are listed; pending ones are skipped.
      if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
      JSObject out = new JSObject();
      out.put("product", purchase.getProducts().get(0));
      out.put("token", purchase.getPurchaseToken());
      out.put("type", type);
      // This plugin never acknowledges purchases; the flag is only reported.
      out.put("acknowledged", purchase.isAcknowledged());
      into.put(out);
    }
  }

  // Play Integrity (Standard): tokens bound to a request hash, from a provider kept per project.

  @PluginMethod public void integrity(PluginCall call) {
    String text = call.getString("project");
    String requestHash = call.getString("hash");
    long project;
    try {
      // Read as text so that a long project number arrives whole.
      project = Long.parseLong(text == null ? "" : text);
    } catch (NumberFormatException e) {
      // Missing, non-numeric and out-of-range values all get the same answer.
      call.reject("project is the number of the Google Cloud project");
      return;
    }
    if (requestHash == null) { call.reject("hash is required"); return; }
    // A new provider is prepared when there is none yet or the project number changed. Otherwise
    // the kept one is used.
    if (integrityProvider == null || integrityProject != project) prepareIntegrity(call, project, requestHash);
    else requestIntegrity(call, project, requestHash, true);
  }

  /**
   * Requests a token from the current provider. When that provider was a kept one and fails, a new
   * provider is prepared once before the call is rejected.
   */
  private void requestIntegrity(PluginCall call, long project, String requestHash, boolean wasCached) {
    integrityProvider.request(
      StandardIntegrityManager.StandardIntegrityTokenRequest.builder().setRequestHash(requestHash).build()
    ).addOnSuccessListener(response -> {
      JSObject out = new JSObject();
      out.put("token", response.token());
      call.resolve(out);
    }).addOnFailureListener(failure -> {
      // The retry passes wasCached as false, so there is at most one new preparation per call.
      if (wasCached) prepareIntegrity(call, project, requestHash);
      else call.reject(failure.getMessage(), "integrity");
    });
  }

  private void prepareIntegrity(PluginCall call, long project, String requestHash) {
    IntegrityManagerFactory.createStandard(getContext())
      .prepareIntegrityToken(
        StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
          .setCloudProjectNumber(project)
          .build())
      .addOnSuccessListener(provider -> {
        // Replaced only on success. A failed preparation leaves the earlier provider and project
        // in place.
        integrityProvider = provider;
        integrityProject = project;
        requestIntegrity(call, project, requestHash, false);
      })
      .addOnFailureListener(failure -> call.reject(failure.getMessage(), "integrity"));
  }
}
