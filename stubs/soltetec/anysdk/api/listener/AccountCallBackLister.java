package soltetec.anysdk.api.listener;

/**
 * Stand-in for the host framework's account listener: the game hears account events as a JSON
 * string whose int "eventType" says what happened (1000 login, 1006 logout).
 */
public interface AccountCallBackLister {
    void onAccountEventCallBack(String json);
}
