package soltetec.anysdk.api.config;

import java.util.Map;

/**
 * Stand-in for the host framework's config: the host platform's own ids (app, sdk, merchant),
 * which the channel sends to the host platform's login. DPSAPI fills them from its settings.
 */
public class AnyConfig {
    private static String any_app_id;
    private static String any_sdk_id;
    private static String any_merchant_id;

    public static void init(Map<String, String> settings) {
        any_app_id = settings.get("any_app_id");
        any_sdk_id = settings.get("any_sdk_id");
        any_merchant_id = settings.get("any_merchant_id");
    }

    public static String getAny_app_id() {
        return any_app_id;
    }

    public static String getAny_sdk_id() {
        return any_sdk_id;
    }

    public static String getAny_merchant_id() {
        return any_merchant_id;
    }
}
