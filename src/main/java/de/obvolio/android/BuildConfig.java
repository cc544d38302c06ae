package de.obvolio.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.obvolio.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 96;
  public static final String VERSION_NAME = "25.09.1";
  public static final String PROJECT_URL = "https://project.example";
  public static final boolean LOCALSERVER = false;
}
