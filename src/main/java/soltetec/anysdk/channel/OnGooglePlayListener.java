/*
 * Receives GoogleHelp's billing setup results and product lookups. A product code of 0 means
 * success.
 */
package soltetec.anysdk.channel;

public interface OnGooglePlayListener {
    void onDpsGoogleInit(boolean result, int debugCode, String debugMessage);

    void onDpsGoogleProductInfo(int debugCode, String debugMessage);
}
