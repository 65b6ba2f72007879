package base.app.login.account.session.client.monitor;

/**
 * Watches, while a screen needs it, for the account being signed in on another client; the
 * session layer calls kickOut with the server's message, which goes to the started listener.
 */
public class SingleClientMonitor {
    private static final SingleClientMonitor INSTANCE = new SingleClientMonitor();

    private OnKickOutListener listener;

    public static SingleClientMonitor getInstance() {
        return INSTANCE;
    }

    public void start(OnKickOutListener listener) {
        this.listener = listener;
    }

    public void stop() {
        listener = null;
    }

    public void kickOut(String message) {
        if (listener != null) {
            listener.onKickOut(message);
        }
    }

    public interface OnKickOutListener {
        void onKickOut(String message);
    }
}
