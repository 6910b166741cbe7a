/*
 * Callback contract for Google Play initialisation results and product info strings.
 */
package soltetec.anysdk.channel;

public interface IGooglePlay {
    void onGoogleInit(boolean result, int debugCode, String debugMessage);

    void onGoogleProductInfo(String productInfo);
}
