/*
 * Tests the LordetixBilling plugin against the billing stub, whose catalogue is read from
 * src/test/resources/products.json. Every call goes through WebLayer, which idles the main looper
 * so the stub's posted answers arrive before the asserts. The stub's outcome settings are static
 * and outlive a test. setNextFlow undoes itself after one flow, but setOwned lists have to be
 * emptied again by the test that filled them.
 */
package app.lordetix.nonogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LordetixBillingPluginTest {
  private static final String HINTS = "{'product':'hints','account':'a1'}";
  private MainActivity activity;

  @Before public void start() {
    // The stub reads this file afresh on every product query, so setting the property here covers
    // every prices and purchase call in each test.
    System.setProperty("play.products", "src/test/resources/products.json");
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private PluginCall billing(String method, String json) throws Exception {
    return WebLayer.call(activity, "LordetixBilling", method, json);
  }

  /** The resolved value under {@code key}, or the rejection's code. */
  private Object answer(String method, String json, String key) throws Exception {
    PluginCall call = billing(method, json);
    // A rejected call has no result, so its error code stands in. This lets one assertEquals check
    // either outcome, for example "integrity" for a failed integrity call.
    return call.getResult() == null ? call.getErrorCode() : call.getResult().get(key);
  }

  @Test public void billingIsNotOfferedWhenNotInstalledByPlay() throws Exception {
    // The call resolves, with available false, rather than being rejected.
    assertFalse(billing("available", "{}").getResult().getBoolean("available"));
  }

  @Test public void pricesOfInappProductsAndBasePlans() throws Exception {
    // Unknown ids and offers with an offer id are left out; a base plan is priced by its last phase.
    assertEquals("{\"hints\":\"€1.99\",\"pro.monthly\":\"€4.99\",\"pro.yearly\":\"€39.99\"}",
      answer("prices", "{'inapp':['hints','gone'],'subs':['pro']}", "prices").toString());
    // A plain string where a list of ids is expected rejects the call with this message.
    assertEquals("inapp and subs are lists of product ids", billing("prices", "{'inapp':'hints'}").getErrorMessage());
  }

  @Test public void purchaseEndsPendingHereAndReportsPlaysOutcomes() throws Exception {
    // With no flow set, the stub ends the flow pending with a fresh random token, so state is
    // pending and the token is non-empty.
    JSObject pending = billing("purchase", HINTS).getResult();
    assertEquals("pending", pending.getString("state"));
    assertEquals("hints", pending.getString("product"));
    assertFalse(pending.getString("token").isEmpty());
    // A subscription purchase also needs type subs and a basePlan from the catalogue.
    assertEquals("pending", answer("purchase", "{'product':'pro','account':'a1','type':'subs','basePlan':'yearly'}", "state"));

    // Each setNextFlow covers only the next purchase, because the stub goes back to OK and pending
    // as soon as the flow launches.
    BillingClient.setNextFlow(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PURCHASED);
    assertEquals("purchased", answer("purchase", HINTS, "state"));
    BillingClient.setNextFlow(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, 0);
    // ALREADY_OWNED resolves with already true rather than with a state.
    assertEquals(true, answer("purchase", HINTS, "already"));
    BillingClient.setNextFlow(BillingClient.BillingResponseCode.USER_CANCELED, 0);
    assertEquals("canceled", answer("purchase", HINTS, "state"));
    BillingClient.setNextFlow(BillingClient.BillingResponseCode.ERROR, 0);
    // Any other response code comes back as its number in text: ERROR is 6, so the state is "6".
    assertEquals("6", answer("purchase", HINTS, "state"));
  }

  @Test public void purchaseRejectsBadInputAndASecondOpenPurchase() throws Exception {
    assertEquals("product and account are required", billing("purchase", "{'product':'hints'}").getErrorMessage());
    // An unknown product or base plan resolves with state unknown instead of rejecting the call.
    assertEquals("unknown", answer("purchase", "{'product':'gone','account':'a1'}", "state"));
    assertEquals("unknown", answer("purchase", "{'product':'pro','account':'a1','type':'subs','basePlan':'weekly'}", "state"));

    // Billing is connected by now: once Play's product answer is in, the first purchase's sheet
    // is open and its outcome not yet in.
    PluginCall first = activity.callPluginMethod("LordetixBilling", "purchase", new JSObject(HINTS));
    shadowOf(Looper.getMainLooper()).runOneTask();
    // The idle inside this call also delivers the first flow's pending outcome, which is why first
    // has a result on the next line.
    assertEquals("busy", answer("purchase", "{'product':'noads','account':'a1'}", "state"));
    assertEquals("pending", first.getResult().getString("state"));
  }

  @Test public void purchasesListsCompletedOnesInappFirst() throws Exception {
    // By default the stub owns nothing, so the list is empty.
    assertEquals("[]", answer("purchases", "{}", "purchases").toString());
    try {
      // setOwned is static stub state, so the finally block empties both lists again for the tests
      // that follow.
      BillingClient.setOwned(BillingClient.ProductType.SUBS,
        Collections.singletonList(new Purchase("pro", "t3", Purchase.PurchaseState.PURCHASED, false)));
      BillingClient.setOwned(BillingClient.ProductType.INAPP, Arrays.asList(
        new Purchase("noads", "t1", Purchase.PurchaseState.PENDING, false),
        new Purchase("hints", "t2", Purchase.PurchaseState.PURCHASED, true)));
      // The pending noads is left out. hints comes before pro although SUBS was set first, so
      // order follows product type: inapp, then subs.
      assertEquals("[{\"product\":\"hints\",\"token\":\"t2\",\"type\":\"inapp\",\"acknowledged\":true},"
        + "{\"product\":\"pro\",\"token\":\"t3\",\"type\":\"subs\",\"acknowledged\":false}]",
        answer("purchases", "{}", "purchases").toString());
    } finally {
      BillingClient.setOwned(BillingClient.ProductType.SUBS, Collections.emptyList());
      BillingClient.setOwned(BillingClient.ProductType.INAPP, Collections.emptyList());
    }
  }

  private Object token(String project, String hash) throws Exception {
    return answer("integrity", "{'project':'" + project + "','hash':'" + hash + "'}", "token");
  }

  @Test public void integrityTokenFromAProviderKeptPerProject() throws Exception {
    // The token ends with the request hash, which is how the later asserts can tell which hash a
    // token was made for.
    Object first = token("123456789012", "abc");
    assertTrue(first.toString().endsWith("abc"));
    // The kept provider answers again; its tokens are bound to the request hash.
    assertEquals(first, token("123456789012", "abc"));
    // Same project with another hash gives another token, as does another project with the same
    // hash.
    assertNotEquals(first, token("123456789012", "def"));
    assertNotEquals(first, token("42", "abc"));
  }

  @Test public void integrityPreparesAgainOnlyWhenItMust() throws Exception {
    Object first = token("123456789012", "abc");
    // A failed preparation leaves the earlier provider and project in place.
    assertEquals("integrity", token("0", "abc"));
    assertEquals(first, token("123456789012", "abc"));
    // A kept provider that fails is prepared once more before the call rejects.
    assertEquals("integrity", token("123456789012", "x".repeat(501)));
    // Project and hash are the same as in the first call, so the changed token can only come from
    // a new provider.
    assertNotEquals(first, token("123456789012", "abc"));
  }

  @Test public void integrityRejectsBadInput() throws Exception {
    // A missing project and a non-numeric one are rejected with the same message.
    String project = "project is the number of the Google Cloud project";
    assertEquals(project, billing("integrity", "{'hash':'abc'}").getErrorMessage());
    assertEquals(project, billing("integrity", "{'project':'cloud','hash':'abc'}").getErrorMessage());
    // A project number alone is not enough: without a hash the call is rejected.
    assertEquals("hash is required", billing("integrity", "{'project':'1'}").getErrorMessage());
  }
}
