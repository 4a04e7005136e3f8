package jp.co.misarel.boysm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pomelo.es2.tw.gp";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.2781";
  public static final int VERSION_CODE = 102781;
}
