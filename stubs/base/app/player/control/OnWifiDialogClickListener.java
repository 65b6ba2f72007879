/* Stand-in for the video player library's mobile-network warning dialog listener (no registry serves the player). */
package base.app.player.control;

public interface OnWifiDialogClickListener {
    void onCancel();

    void onContinue();
}
