package mobi.renreria.adapter.inmobi.core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "mobi.renreria.adapter.inmobi.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodPub";
  public static final int SDK_VERSION_CODE = 68;
  public static final String SDK_VERSION_NAME = "1.5.3";
  public static final String FLAVOR_api = "prod";
  public static final String FLAVOR_user = "pub";
}
