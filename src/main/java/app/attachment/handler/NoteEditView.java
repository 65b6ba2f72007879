package app.attachment.handler;

/**
 * The rich-text view of a note editor: what the attachment handlers put into it.
 */
public interface NoteEditView {
    void insertText(String text);

    /** An image by URL, with its code in the note and its size (as text or as numbers). */
    void insertImage(String url, String code, String width, String height);

    void insertImage(String url, String code, int width, int height);

    /** Points the image with the code at its uploaded URL. */
    void updateImageUrl(String url, String code);

    void setAttachmentTitle(String title, String cid);

    void refresh();
}
