package soltetec.anysdk.api.listener;

/**
 * Stand-in for the host framework's init listener: the outcome of DPSAPI.init.
 */
public interface InitCallBackLister {
    void onSuccess();

    void onFailure(int code, String msg);
}
