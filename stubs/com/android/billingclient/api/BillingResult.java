// Stand-in for Google Play billing, whose service is on the device: only what the app uses.
package com.android.billingclient.api;

public final class BillingResult {
  private final int responseCode;
  private final String debugMessage;

  BillingResult(int responseCode, String debugMessage) {
    this.responseCode = responseCode;
    this.debugMessage = debugMessage;
  }

  public int getResponseCode() { return responseCode; }

  public String getDebugMessage() { return debugMessage; }
}
