// Stand-in for Capacitor's bridge: only what the app uses.
package com.getcapacitor;

import org.json.JSONException;

/** One call from the web layer: its data, and how the plugin settled it. */
public class PluginCall {
  private final JSObject data;
  private JSObject result;
  private String errorMessage;
  private String errorCode;

  public PluginCall(JSObject data) { this.data = data; }

  public JSObject getData() { return data; }

  public String getString(String name) {
    Object value = data.opt(name);
    return value instanceof String ? (String) value : null;
  }

  /** The list under {@code name}, or null when it is absent; any other value is an error. */
  public JSArray getArray(String name) throws JSONException {
    return data.isNull(name) ? null : new JSArray(data.getJSONArray(name).toString());
  }

  public void resolve() { resolve(new JSObject()); }

  /**
   * Only stores the result; Capacitor's call sends it back to the web layer.
   */
  public void resolve(JSObject result) { this.result = result; }

  public void reject(String message) { reject(message, null); }

  /**
   * Likewise stored, not sent to the web layer.
   */
  public void reject(String message, String code) {
    errorMessage = message;
    errorCode = code;
  }

  /** What the call resolved with, or null while it is not resolved. */
  public JSObject getResult() { return result; }

  public String getErrorMessage() { return errorMessage; }

  public String getErrorCode() { return errorCode; }
}
