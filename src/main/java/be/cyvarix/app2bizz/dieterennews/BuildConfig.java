package be.cyvarix.app2bizz.dieterennews;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "be.cyvarix.app2bizz.dieterennews";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dieteren";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "3.4.1";
  public static final String APP_IDENTIFIER = "dieteren";
  public static final String STATUS = "production";
}
