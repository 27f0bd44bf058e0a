package tv.cove.tele;

public final class BuildConfig {
    public static final String APPLICATION_ID = "tv.cove.tele.debug";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 82;
    public static final String VERSION_NAME = "0.9.2";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
