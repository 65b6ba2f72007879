package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.core.base.nav.ActivityNavigator;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiResult;
import app.core.config.UrlConfig;
import app.file.ExtensionGroups;
import app.file.FileUtils;
import cloud.belrafen.CloudFolderChooser;
import cloud.welreria.CloudApi;

/**
 * The user's cloud disk, one folder a screen (args "folder", none for the root): opened as it is (args "params", a
 * CloudParams), to choose files by the rules (args "rules", a CloudSelectRules), whose choice is posted once to
 * selection, or to choose a folder (args "chooseFolder"): only folders show and the button answers CloudFolderChooser
 * with the one shown. A folder opens when folderEnable is 1.
 */
public class CloudFragment extends Fragment {
    public static final int REQUEST_FOLDER = 1;
    /** Where the files chosen by the rules go; ICloudDiskService.selectFiles hands it out. */
    public static MutableLiveData<List<Object>> selection;

    /**
     * The cloud disk screen's disk types; callers store their ordinals.
     */
    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD, TYPE_UNIT_CLOUD
    }

    /** The file categories the disk can be filtered by. */
    public enum Category {
        all, video, audio, image, document
    }

    public ListView listView;
    public List<CloudDiskFile1> files = new ArrayList<>();
    public CloudSelectRules rules;
    public boolean choosingFolder;

    /** The files and folders of a folder of the user's disk (null for the root). */
    public static LiveData<ApiResult<CloudBaseResponse>> list(CloudDiskFile1 folder) {
        return ApiClient.withBaseUrl(UrlConfig.baseUrl).create(CloudApi.class)
                .getMyDirAndFiles(AccountManager.getInstance().getAccount().getPuid(), folder == null ? null : folder.getResid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_file_list, container, false);
        rules = (CloudSelectRules) getArguments().getSerializable("rules");
        choosingFolder = getArguments().getBoolean("chooseFolder");
        CloudDiskFile1 folder = getArguments().getParcelable("folder");
        getActivity().setTitle(folder == null ? getString(R.string.mine_cloud_disk) : folder.getName());
        listView = view.findViewById(R.id.lv_cloud_files);
        listView.setChoiceMode(rules == null ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener((parent, row, position, id) -> onFileClick(position));
        View okButton = view.findViewById(R.id.btn_cloud_ok);
        okButton.setVisibility(rules == null && !choosingFolder ? View.GONE : View.VISIBLE);
        okButton.setOnClickListener(choosingFolder ? v -> chooseFolder(folder) : v -> postChoice());
        list(folder).observe(this, result -> {
            if (result.hasValue() && result.getData().getList() != null) {
                show(result.getData().getList());
            }
        });
        return view;
    }

    private void show(List<CloudDiskFile1> list) {
        files.clear();
        List<String> names = new ArrayList<>();
        for (CloudDiskFile1 file : list) {
            if (!file.isFile() || !choosingFolder && matches(file)) {
                files.add(file);
                names.add(file.isFile() ? file.getName() : file.getName() + "/");
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, names));
    }

    /** Whether the rules let the file be chosen: one of their extensions, of their category. */
    private boolean matches(CloudDiskFile1 file) {
        if (rules == null) {
            return true;
        }
        String extension = String.valueOf(FileUtils.extractExtension(file.getName())).toLowerCase();
        if (rules.getSupportExp() != null && !rules.getSupportExp().isEmpty() && !rules.getSupportExp().contains(extension)) {
            return false;
        }
        switch (rules.getFilterType() == null ? Category.all : Category.valueOf(rules.getFilterType())) {
            case video:
                return ExtensionGroups.isInGroupC(extension);
            case audio:
                return String.valueOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)).startsWith("audio/");
            case image:
                return ExtensionGroups.isInGroupB(extension);
            case document:
                return ExtensionGroups.isDocument(extension);
            default:
                return true;
        }
    }

    private void onFileClick(int position) {
        CloudDiskFile1 file = files.get(position);
        if (!file.isFile()) {
            listView.setItemChecked(position, false);
            int folderEnable = rules != null ? rules.getFolderEnable() : ((CloudParams) getArguments().getSerializable("params")).getFolderEnable();
            if (folderEnable == 1) {
                Bundle args = new Bundle(getArguments());
                args.putParcelable("folder", file);
                ActivityNavigator.startForResult(this, CloudFragment.class, args, REQUEST_FOLDER);
            }
        } else if (rules != null && rules.getMaxCount() > 0 && listView.getCheckedItemCount() > rules.getMaxCount()) {
            listView.setItemChecked(position, false);
        }
    }

    private void postChoice() {
        List<Object> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                chosen.add(files.get(i));
            }
        }
        if (selection != null) {
            selection.postValue(chosen);
        }
        selection = null;
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /** The folder shown is the one chosen (the root's id is 0). */
    private void chooseFolder(CloudDiskFile1 folder) {
        if (folder == null) {
            folder = new CloudDiskFile1();
            folder.setResid("0");
        }
        CloudFolderChooser.notifySingleSelected(folder);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /** A choice made in a subfolder closes the folders above it too. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FOLDER && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
