// Stand-in for Google Play billing, whose service is on the device: only what the app uses.
package com.android.billingclient.api;

import java.util.List;

/** A catalogue product: a one-time offer for in-app products, offers for subscriptions. */
public final class ProductDetails {
  private final String productId;
  private final OneTimePurchaseOfferDetails oneTime;
  private final List<SubscriptionOfferDetails> offers;

  /**
   * Unlike the library's ProductDetails, this stub has no product type, name, title or
   * description.
   */
  ProductDetails(String productId, OneTimePurchaseOfferDetails oneTime, List<SubscriptionOfferDetails> offers) {
    this.productId = productId;
    this.oneTime = oneTime;
    this.offers = offers;
  }

  public String getProductId() { return productId; }

  public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTime; }

  public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

  public static final class OneTimePurchaseOfferDetails {
    private final String formattedPrice;

    OneTimePurchaseOfferDetails(String formattedPrice) { this.formattedPrice = formattedPrice; }

    public String getFormattedPrice() { return formattedPrice; }
  }

  public static final class SubscriptionOfferDetails {
    private final String basePlanId;
    private final String offerId;
    private final String offerToken;
    private final PricingPhases pricingPhases;

    SubscriptionOfferDetails(String basePlanId, String offerId, String offerToken, PricingPhases pricingPhases) {
      this.basePlanId = basePlanId;
      this.offerId = offerId;
      this.offerToken = offerToken;
      this.pricingPhases = pricingPhases;
    }

    public String getBasePlanId() { return basePlanId; }

    /** Null for the base plan itself. */
    public String getOfferId() { return offerId; }

    public String getOfferToken() { return offerToken; }

    public PricingPhases getPricingPhases() { return pricingPhases; }
  }

  public static final class PricingPhases {
    private final List<PricingPhase> pricingPhaseList;

    PricingPhases(List<PricingPhase> pricingPhaseList) { this.pricingPhaseList = pricingPhaseList; }

    public List<PricingPhase> getPricingPhaseList() { return pricingPhaseList; }
  }

  /**
   * Holds only the formatted price; the library's PricingPhase also reports price in micros,
   * currency code, billing period, billing cycle count and recurrence mode.
   */
  public static final class PricingPhase {
    private final String formattedPrice;

    PricingPhase(String formattedPrice) { this.formattedPrice = formattedPrice; }

    public String getFormattedPrice() { return formattedPrice; }
  }
}
