/*
 * Binds a list of UploadFile entries to rows of item_upload_file. Each row's state label and
 * colour come from the file's getUpload() code, which indexes the parallel STATES and STATE_COLORS
 * arrays. The file given to setCurrentFile, while its code is 0, is shown as sending, with a
 * progress bar and size and speed text from the UploadItemCallback. Taps on a row's remove view go
 * to the UploadItemActionListener. The setters only store their values, so rows show a change only
 * once they are bound again.
 */
package cloud.belrafen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.UploadFile;

import java.util.List;

/**
 * The rows of the upload list: name, state, and for the file being sent its progress, size and speed.
 */
public class UploadFileAdapter extends RecyclerView.Adapter<UploadFileAdapter.ViewHolder> {

    /**
     * Supplies the sending row's figures and is asked only about the current file while its code
     * is 0.
     */
    public interface UploadItemCallback {
        String getSpeedText(UploadFile uploadFile);

        String getSizeText(UploadFile uploadFile);

        int getProgress(UploadFile uploadFile);
    }

    public interface UploadItemActionListener {
        void onItemRemove(UploadFile uploadFile);

        void onItemRetry(UploadFile uploadFile);

        void onItemCancel(UploadFile uploadFile);
    }

    /**
     * Indexed by getUpload(): 0 waiting, 1 done, 2 failed, 3 too large. Any code outside 0 to 3
     * makes onBindViewHolder throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] STATES = {R.string.upload_state_waiting, R.string.upload_state_done,
            R.string.upload_state_failed, R.string.upload_state_too_large};
    /**
     * Parallel to STATES, so a too-large file shares the failed colour.
     */
    private static final int[] STATE_COLORS = {R.color.upload_state_waiting, R.color.upload_state_done,
            R.color.upload_state_failed, R.color.upload_state_failed};

    private final Context context;
    private final List<UploadFile> files;
    /**
     * Compared by reference, not by equals, when rows are bound.
     */
    private UploadFile currentFile;
    private UploadItemCallback itemCallback;
    private UploadItemActionListener itemActionListener;

    public UploadFileAdapter(Context context, List<UploadFile> files) {
        this.context = context;
        this.files = files;
    }

    public void setCurrentFile(UploadFile currentFile) {
        this.currentFile = currentFile;
    }

    public void setItemCallback(UploadItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setItemActionListener(UploadItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_upload_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UploadFile file = files.get(position);
        // Sending needs both identity with currentFile and code 0, so a current file that has
        // finished or failed shows its plain state. For example, a current file with code 1 shows
        // done and no progress bar.
        boolean sending = file == currentFile && file.getUpload() == 0;
        holder.name.setText(file.getFile().getName());
        holder.state.setText(sending ? R.string.upload_state_sending : STATES[file.getUpload()]);
        // The colour always follows the code, so a sending row keeps the waiting colour at index
        // 0.
        holder.state.setTextColor(context.getResources().getColor(STATE_COLORS[file.getUpload()]));
        // Visibility is set both ways on every bind because holders are reused, and a recycled
        // sending row would otherwise keep its bar and size text.
        holder.progress.setVisibility(sending ? View.VISIBLE : View.GONE);
        holder.size.setVisibility(sending ? View.VISIBLE : View.GONE);
        if (sending && itemCallback != null) {
            holder.progress.setProgress(itemCallback.getProgress(file));
            holder.size.setText(itemCallback.getSizeText(file) + "  " + itemCallback.getSpeedText(file));
        }
        // The listener is read at click time, so one set after binding still receives the tap. The
        // lambda captures this row's file.
        holder.remove.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onItemRemove(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;
        final ProgressBar progress;
        final TextView size;
        final View remove;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            state = itemView.findViewById(R.id.tv_state);
            progress = itemView.findViewById(R.id.pb_upload);
            size = itemView.findViewById(R.id.tv_size);
            remove = itemView.findViewById(R.id.iv_remove);
        }
    }
}
