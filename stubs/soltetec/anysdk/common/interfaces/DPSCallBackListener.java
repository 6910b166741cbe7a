package soltetec.anysdk.common.interfaces;

import java.util.HashMap;

/**
 * Stand-in for the host framework's channel listener: how a channel answers the host and the
 * named commands (a result map, or a code and a message).
 */
public interface DPSCallBackListener {
    void onSuccess(HashMap<String, Object> result);

    void onFailure(int code, String msg);
}
