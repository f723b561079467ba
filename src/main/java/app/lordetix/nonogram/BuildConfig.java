package app.lordetix.nonogram;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "app.lordetix.nonogram";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  /** Expected signing-certificate digest; empty skips the signing check. */
  public static final String SIGNING_SHA256 = "";
}
