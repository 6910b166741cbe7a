package soltetec.anysdk.common.net.request;

/**
 * Stand-in for the host framework's request callback: the data of a successful answer from the
 * host platform's server, or a code and a message.
 */
public interface BaseRequestCallback {
    void onSuccessData(String data);

    void onFailureData(int errCode, String message);
}
