package soltetec.anysdk.api.listener;

/**
 * Stand-in for the host framework's purchase listener: the outcome of DPSAPI.pay.
 */
public interface PurchaseCallBackListener {
    void onCancel();

    void onComplete();

    void onFailure(int code, String msg);

    void onOrderId(String orderId);

    void onSuccess();
}
