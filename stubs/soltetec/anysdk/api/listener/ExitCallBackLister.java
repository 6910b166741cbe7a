package soltetec.anysdk.api.listener;

/**
 * Stand-in for the host framework's exit listener: the outcome of DPSAPI.exit.
 */
public interface ExitCallBackLister {
    void onExitDialogSuccess();

    void onExitDialogCancel();

    void onNotExitDialog();
}
