package app.main.attachment;

/**
 * Hears the text result of a request about an attachment (null or empty when there is none).
 */
public abstract class StringCallback {
    public abstract void onResult(String result);
}
