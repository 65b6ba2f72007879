/*
 * Binds DocumentFile entries to rows of the cx_files_item_file layout, each with an icon, a name,
 * a next arrow and a selection checkbox. The IntentResolver held by the shared
 * FilesDirectoryProvider decides whether a file can be opened. SelectionChecker decides whether
 * checkboxes appear, ItemValidator supplies their checked and enabled state, and
 * ViewHolderCheckListener and ViewHolderClickListener receive user actions. The owner must set all
 * of these before the first bind, because bindItem calls them without null checks, and Glide loads
 * icons chosen by the file's extension group.
 */
package files.browse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.file.ExtensionGroups;
import app.file.FileUtils;
import ui.list.ItemValidator;
import ui.list.ViewHolderCheckListener;
import ui.list.ViewHolderClickListener;
import app.viewmodel.ViewModels;
import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.files.R;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DocumentFile> files;
    private ViewHolderClickListener clickListener;
    private ItemValidator selectionProvider;
    private ViewHolderCheckListener checkListener;
    private SelectionChecker selectionMode;

    public DocumentFile getItem(int position) {
        return files.get(position);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the RecyclerView shows no rows instead of
        // failing.
        return files != null ? files.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final DocumentFile item = getItem(position);
        bindItem((FileViewHolder) viewHolder, item);
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cx_files_item_file, parent, false));
    }

    private void bindItem(final FileViewHolder viewHolder, DocumentFile item) {
        bindIcon(viewHolder, item);
        viewHolder.name.setText(item.getName());
        FilesDirectoryProvider filesDirectoryProvider = ViewModels.get(FilesDirectoryProvider.class);

        // A row counts as openable when it is a directory or when the resolver returns an intent
        // for it. Only openable rows get the next arrow and a click listener.
        boolean resolved = item.isDirectory() || filesDirectoryProvider.getResolver().resolveIntent(item) != null;
        viewHolder.nextIcon.setVisibility(resolved ? View.VISIBLE : View.GONE);

        viewHolder.checkBox.setVisibility(item.isFile() && selectionMode.canSelect() ? View.VISIBLE : View.GONE);
        // The listener is cleared before setChecked because a recycled holder still carries the
        // previous row's listener. Without this, the programmatic change would reach checkListener
        // as if the user had toggled the box.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        boolean checked = selectionProvider.validate(viewHolder);
        viewHolder.checkBox.setChecked(checked);
        viewHolder.checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) ->
                checkListener.setChecked(viewHolder, isChecked));
        // Checked and enabled state come from separate ItemValidator calls, so a box can show as
        // checked and still refuse changes.
        viewHolder.checkBox.setEnabled(selectionProvider.accepts(viewHolder));

        View.OnClickListener listener;
        if (resolved) {
            listener = v -> {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (item.isDirectory()) {
                    clickListener.onClick(viewHolder);
                } else {
                    // The intent is resolved again at click time rather than reused from binding,
                    // and a null result here does nothing.
                    Intent intent = filesDirectoryProvider.getResolver().resolveIntent(item);
                    if (null != intent) {
                        viewHolder.itemView.getContext().startActivity(intent);
                    }
                }
            };
        } else {
            // Setting a null listener clears any click handler left on a recycled view, so rows
            // that cannot be opened stay inert.
            listener = null;
        }
        viewHolder.itemView.setOnClickListener(listener);
    }

    private void bindIcon(final FileViewHolder viewHolder, DocumentFile item) {
        if (item.isDirectory()) {
            Glide.with(viewHolder.itemView)
                    .load(R.mipmap.cx_res_ic_file_folder_40dp)
                    .into(viewHolder.icon);
        } else {
            String ext = FileUtils.getFileExtension(item);
            int icon = FileUtils.getFileIconResource(ext);
            // Groups B and C load the file itself from its URI, with the type icon as placeholder.
            // Group F builds the icon from the package archive, and any other extension shows the
            // type icon alone.
            if (ExtensionGroups.isInGroupB(ext)) {
                Glide.with(viewHolder.itemView)
                        .load(item.getUri())
                        .apply(RequestOptions.placeholderOf(icon))
                        .into(viewHolder.icon);
            } else if (ExtensionGroups.isInGroupC(ext)) {
                Glide.with(viewHolder.itemView)
                        .load(item.getUri())
                        .apply(RequestOptions.placeholderOf(icon))
                        .into(viewHolder.icon);
            } else if (ExtensionGroups.isInGroupF(ext)) {

                // The archive is parsed synchronously during binding, before Glide is involved.
                Drawable drawable = loadApkIcon(viewHolder.itemView.getContext(), item.getUri().getPath());
                Glide.with(viewHolder.itemView)
                        .load(drawable)
                        .apply(RequestOptions.placeholderOf(icon))
                        .into(viewHolder.icon);
            } else {
                Glide.with(viewHolder.itemView)
                        .load(icon)
                        .into(viewHolder.icon);
            }
        }
    }

    /**
     * Reads the icon straight from an APK file. getPackageArchiveInfo parses the file, and the
     * source paths are set on ApplicationInfo so that loadIcon can open the archive's resources.
     * Returns null when the archive cannot be parsed or when loading the icon runs out of memory.
     */
    private Drawable loadApkIcon(Context context, String apkFilePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(
                apkFilePath,
                PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            ApplicationInfo appInfo = pi.applicationInfo;
            appInfo.sourceDir = apkFilePath;
            appInfo.publicSourceDir = apkFilePath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView nextIcon;
        CheckBox checkBox;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.iv_icon);
            this.name = itemView.findViewById(R.id.tv_name);
            this.nextIcon = itemView.findViewById(R.id.iv_next);
            this.checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    public void setFiles(List<DocumentFile> files) {
        this.files = files;
    }

    public void setSelectionProvider(ItemValidator selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    public void setCheckListener(ViewHolderCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setClickListener(ViewHolderClickListener listener) {
        this.clickListener = listener;
    }

    public void setSelectionMode(SelectionChecker selectionModeProvider) {
        this.selectionMode = selectionModeProvider;
    }

    public interface SelectionChecker {
        boolean canSelect();
    }
}
