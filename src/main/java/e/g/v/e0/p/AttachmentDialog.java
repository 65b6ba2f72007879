package e.g.v.e0.p;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWebPage;

import app.platform.mobile.l2.web.WebLauncher;

/**
 * The online class's card: its invite (QR code link and code) and the page shared with it; a click on the
 * page opens it.
 */
public class AttachmentDialog extends Dialog {
    private final TextView infoView;
    private final TextView pageView;

    public AttachmentDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_meeting_attachment);
        infoView = findViewById(R.id.tv_attachment_info);
        pageView = findViewById(R.id.tv_attachment_page);
    }

    public void setAttachmentInfo(String title, String source) {
        infoView.setText(title == null ? source : title + "\n" + source);
    }

    public void setPage(final AttWebPage page) {
        pageView.setText(page.getTitle());
        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLauncher.open(getContext(), page.getTitle(), page.getUrl());
                dismiss();
            }
        });
    }
}
