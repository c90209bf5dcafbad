package app.ads.collector;

public final class AdsConstants {

    // ライブラリのパッケージ名
    public static final String LIBRARY_PACKAGE_NAME = "jp.co.melvono.ads";

    // BuildType
    public static final String BUILD_TYPE = "release";

    // Flavor
    public static final String FLAVOR = "gpsGms116";

    // ホストURL
    public static final String ADS_SDK_HOST_URL = "https://ads-analytics.example";

    /**
     * Each path is appended to ADS_SDK_HOST_URL by HttpPoster.buildUrl.
     */
    public static final String ADS_SDK_URL_COLLECT_AROUND_LOCATIONS = "/app/collectAroundLocations";

    public static final String ADS_SDK_URL_POST_DEVICE_INFO = "/app/postDeviceInfo";

    public static final String ADS_SDK_URL_REGIST_DEVICE_TOKEN = "/app/registDeviceToken";

    public static final String ADS_SDK_URL_POST_GEO_FENCE_TRANSITION_TRIGGER = "/app/postGeoFenceTransitionTrigger";

    public static final String ADS_SDK_URL_GET_USER_BANNER = "/app/api/banner/getUserBanner";

    public static final String ADS_SDK_URL_MARK_DISPLAYED_BANNER = "/app/api/banner/markDisplayed";

    public static final String ADS_SDK_URL_CLICK_BANNER = "/app/api/banner/onclick";

    public static final String ADS_SDK_URL_REMOVE_BANNER = "/app/api/banner/onremove";

    // DEBUGフラグ
    public static final boolean DEBUG = false;

    //ログのファイル出力有無
    public static final Boolean DEBUG_LOG_FILE_OUTPUT = Boolean.FALSE;

    //ログの外部出力有無
    public static final Boolean DEBUG_LOG_OUTPUT_EXTERNAL = DEBUG_LOG_FILE_OUTPUT;
}
