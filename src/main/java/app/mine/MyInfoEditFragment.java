/*
 * Shows and edits the signed-in user's profile: avatar, name, sex, a description line and a
 * home-page background, with links to the account screen and sign-out. onViewCreated binds the
 * views. onActivityCreated then fits the layout under the system bars, gets the view model and
 * fills each field from AccountManager's current account. Taps open pickers or editor screens;
 * images from the camera or album come back through onActivityResult, are resolved to a local
 * file, previewed at once and uploaded on TaskExecutor's background thread. A successful avatar
 * upload writes the new picture into the account, a successful background upload saves the
 * returned URL through AvatarStore, and a failure puts back what was shown before.
 */
package app.mine;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.base.ui.ConfirmDialog;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.login.personalInfo.PersonDescriptionEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonNameEditActivity;
import com.elnoren.mobile.login.personalInfo.PersonSexEditActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MyInfoActivity;
import com.elnoren.study.mine.PersonalInfoEditViewModel;
import com.elnoren.study.settings.AccountProfileActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.account.AccountCallback;
import app.account.AccountUpdater;
import lib.common.base.fragment.BaseFragment;
import app.chat.ClassChatOpener;
import shared.core.platform.net.api.WebUrls;
import app.base.util.ActivityUtils;
import app.base.util.StringUtils;
import lib.error.ErrorUtils;
import com.bumptech.glide.Glide;
import core.net.LocaleUtils;
import app.base.net.http.HttpClient2;
import app.core.mobile.helper.AppInitHelper;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.common.util.ToastUtils;
import com.android.common.utils.CommonUtils;
import common.util.EncryptUtils;
import app.core.base.util.ImageUrlUtils;
import core.app.mobile.widget.sheet.ActionSheetDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 编辑个人信息
 */
@NBSInstrumented
public class MyInfoEditFragment extends BaseFragment {
    /**
     * Request codes for the camera and album screens. They only need to differ from each other, so
     * onActivityResult can tell which image (avatar or background) and which source (camera or
     * album crop) came back.
     */
    public static final int REQUEST_CAPTURE_AVATAR = 61185;
    public static final int REQUEST_CUT_AVATAR = 61186;
    public static final int REQUEST_CAPTURE_BACKGROUND = 61187;
    public static final int REQUEST_CUT_BACKGROUND = 61188;
    /**
     * Largest edge in pixels handed to the camera's crop step through startCamera.
     */
    public static final int MAX_IMAGE_SIZE = 1080;

    /**
     * View references bound in onViewCreated. They are null until then, so any code that reads
     * them must run after that callback.
     */
    public CToolbar toolbar;
    public ImageView avatarView;
    public ContentLoadingProgressBar avatarProgress;
    public CardView nameCard;
    public TextView nameText;
    public CardView sexCard;
    public TextView sexText;
    public CardView deptCard;
    public TextView deptText;
    public CardView homeBackgroundCard;
    public ImageView homeBackgroundView;
    public ContentLoadingProgressBar homeBackgroundProgress;
    public CardView accountCard;
    public CardView logoutCard;

    /**
     * Obtained in onActivityCreated. It supplies the home background path that loadBackground
     * reads and observeHomeBackground watches.
     */
    public PersonalInfoEditViewModel viewModel;

    public NBSTraceUnit traceUnit;

    /**
     * Takes no arguments; all state is read from AccountManager and the view model once the
     * fragment is attached.
     */
    public static MyInfoEditFragment newInstance() {
        return new MyInfoEditFragment();
    }

    /**
     * Runs after onViewCreated, so the toolbar and root view already exist for
     * setupTransparentWindow and the text views exist for the update calls. The view model must be
     * fetched before loadBackground reads from it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupTransparentWindow();

        viewModel = ViewModelProviders.of(this).get(PersonalInfoEditViewModel.class);
        // Registered before the first fill, so later account changes refresh the name, sex and
        // description labels.
        bindAccountListener();

        // Initial fill from the current account. The update methods compare against the text
        // already shown, so calling them again from the account callback is harmless when nothing
        // changed.
        loadAvatar();
        updateName();
        updateSex();
        updateDept();
        loadBackground();

        // Later changes to the home background value reload the image and hide the progress bar
        // through loadBackground.
        observeHomeBackground();
    }

    /**
     * Routes results by request code. The two capture codes carry a camera result under "data",
     * and the two cut codes carry an already cropped file path under "cutImagePath". A result that
     * is not RESULT_OK, or that has no intent, is ignored and the current image stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAPTURE_AVATAR) {    // 捕获头像
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                // A null camera result, or one that getImagePath rejects, gives a null path, so
                // nothing is uploaded.
                String imagePath = getImagePath(result);
                if (imagePath != null) {
                    uploadAvatar(imagePath);
                }
            }
        } else if (requestCode == REQUEST_CUT_AVATAR) { // 裁剪头像
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing or empty cropped path skips the upload.
                String imagePath = data.getStringExtra("cutImagePath");
                if (!StringUtils.isEmpty(imagePath)) {
                    uploadAvatar(imagePath);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_BACKGROUND) {    // 捕获背景
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                String imagePath = getImagePath(result);
                if (imagePath != null) {
                    uploadBackground(imagePath);
                }
            }
        } else if (requestCode == REQUEST_CUT_BACKGROUND) { // 裁剪背景
            if (resultCode == Activity.RESULT_OK && data != null) {
                String imagePath = data.getStringExtra("cutImagePath");
                if (!StringUtils.isEmpty(imagePath)) {
                    uploadBackground(imagePath);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Monitoring hooks bracket the inflation. The layout is inflated with attachToRoot false
        // because the fragment manager adds the returned view to the container itself.
        NBSFragmentSession.fragmentOnCreateViewBegin(MyInfoEditFragment.class.getName(),
                "com.elnoren.study.mine.MyInfoEditFragment", container);
        View view = inflater.inflate(R.layout.fragment_my_info_edit, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MyInfoEditFragment.class.getName(),
                "com.elnoren.study.mine.MyInfoEditFragment");
        return view;
    }

    /**
     * Binds every view and sets its listener. The right toolbar action is relabelled and shown so
     * it can open the homepage, and both progress bars start hidden until an upload begins.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.personal_info_edit_info);
        TextView rightAction = toolbar.getRightAction();
        rightAction.setText(R.string.personal_info_homepage);
        rightAction.setTextColor(0xff0999ff);
        rightAction.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);

        avatarView = view.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(clickListener);

        avatarProgress = view.findViewById(R.id.pb_loading_avatar);
        avatarProgress.setVisibility(View.GONE);

        nameCard = view.findViewById(R.id.cv_name);
        nameCard.setOnClickListener(clickListener);
        nameText = view.findViewById(R.id.tv_name);

        sexCard = view.findViewById(R.id.cv_sex);
        sexCard.setOnClickListener(clickListener);
        sexText = view.findViewById(R.id.tv_sex);

        deptCard = view.findViewById(R.id.cv_me);
        deptCard.setOnClickListener(clickListener);
        deptText = view.findViewById(R.id.tv_me);

        homeBackgroundCard = view.findViewById(R.id.cv_home_background);
        homeBackgroundCard.setOnClickListener(clickListener);
        homeBackgroundCard.setVisibility(View.GONE);

        homeBackgroundView = view.findViewById(R.id.iv_home_background);
        homeBackgroundProgress = view.findViewById(R.id.pb_loading_home_background);
        homeBackgroundProgress.setVisibility(View.GONE);

        accountCard = view.findViewById(R.id.cv_account);
        accountCard.setOnClickListener(clickListener);

        logoutCard = view.findViewById(R.id.cv_logout);
        logoutCard.setOnClickListener(clickListener);
    }

    /**
     * The left action behaves like the system back key, and the right action opens the personal
     * homepage.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                openHomepage();
            }
        }
    };

    /**
     * One listener serves all clickable views and dispatches on the view id. isFastClick drops
     * rapid repeat taps; the monitoring exit call is also made on that early return, so each enter
     * call is matched by exactly one exit. Tracking calls run after the action has started.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = v.getId();
            if (id == R.id.iv_avatar) { // 修改头像
                pickAvatar();
                AppInitHelper.trackEditAvatar();
            } else if (id == R.id.cv_name) {    // 修改姓名
                editName();
            } else if (id == R.id.cv_sex) { // 修改性别
                editSex();
                AppInitHelper.trackEditSex();
            } else if (id == R.id.cv_me) {  // 修改说说
                openDescriptionEdit();
            } else if (id == R.id.cv_home_background) { // 修改主页背景
                pickBackground();
            } else if (id == R.id.cv_account) { // 账号信息
                openAccountProfile();
                AppInitHelper.trackEditAccount();
            } else if (id == R.id.cv_logout) {  // 退出账号
                confirmLogout();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Lets the content draw under transparent status and navigation bars with dark icons. It then
     * pads the toolbar and the root view by the system insets so no controls sit beneath the bars.
     */
    private void setupTransparentWindow() {
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // The LAYOUT_* flags extend the layout under both bars without hiding them, and the
        // LIGHT_* flags ask for dark bar icons over a light background.
        final int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getView().setSystemUiVisibility(visibility);

        // The layout's own top padding is captured once, and each inset dispatch adds the inset to
        // that base, so repeated dispatches don't pile up. Example: a base of 16px and a 72px
        // status bar give 88px on every dispatch, never 88px then 160px.
        final int topPadding = toolbar.getPaddingTop();
        toolbar.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(v.getPaddingLeft(),
                        topPadding + insets.getSystemWindowInsetTop(),
                        v.getPaddingRight(),
                        v.getPaddingBottom());
                return insets;
            }
        });

        // Same pattern for the bottom: the root's bottom padding becomes its original value plus
        // the navigation bar inset.
        final int bottomPadding = getView().getPaddingBottom();
        getView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        bottomPadding + insets.getSystemWindowInsetBottom());
                return insets;
            }
        });
    }

    /**
     * Tied to this fragment as the lifecycle owner. Only the three text fields are refreshed here;
     * the avatar is not reloaded by this callback.
     */
    private void bindAccountListener() {
        AccountManager.getInstance().observeAccount(this, new AccountCallback() {
            @Override
            public void onAccountChanged() {
                updateName();
                updateSex();
                updateDept();
            }
        });
    }

    /**
     * Shows the account's name and leaves the view alone when the text already matches. The fade
     * from 0 to full opacity runs only when replacing existing text, so the first fill into an
     * empty view appears without animation.
     */
    private void updateName() {
        String name = AccountManager.getInstance().getAccount().getName();
        if (!Objects.equals(name, nameText.getText().toString())) {
            if (nameText.getText().length() > 0) {
                nameText.setAlpha(0.0f);
                nameText.animate().alpha(1.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                        .start();
            }
            nameText.setText(name);

            // The text colour shows whether a tap opens the name editor or the not-editable
            // dialog, following isNameEditable.
            if (isNameEditable()) {
                nameText.setTextColor(0xff333333);
            } else {
                nameText.setTextColor(0xff0099ff);
            }
        }
    }

    /**
     * A name is editable only when the account has no positive fid. Example: an empty fid, or one
     * that fails to parse, leaves fid at 0, so the name is editable; "123" parses to 123, so it is
     * not; "-5" stays editable.
     */
    private boolean isNameEditable() {
        Account account = AccountManager.getInstance().getAccount();
        int fid = 0;
        if (!CommonUtils.isEmpty(account.getFid())) {
            try {
                fid = Integer.parseInt(account.getFid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fid <= 0;
    }

    /**
     * Maps the stored sex to a label: 1 is male and 0 is female. Guests are forced to -1, and -1
     * or any other value shows an empty label. The compare-then-fade step works as in updateName.
     */
    private void updateSex() {
        int sex = -1;
        if (!AccountManager.getInstance().isGuest()) {
            Account account = AccountManager.getInstance().getAccount();
            sex = account.getSex();
        }
        String sex_text = "";
        if (sex == 1) {
            sex_text = getString(R.string.personal_info_male);
        } else if (sex == 0) {
            sex_text = getString(R.string.personal_info_female);
        }
        if (!Objects.equals(sex_text, sexText.getText().toString())) {
            if (sexText.getText().length() > 0) {
                sexText.setAlpha(0.0f);
                sexText.animate().alpha(1.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                        .start();
            }
            sexText.setText(sex_text);
        }
    }

    /**
     * Same compare-then-fade pattern as updateName, applied to the dept value shown on the card
     * that opens the description editor.
     */
    private void updateDept() {
        String dept = AccountManager.getInstance().getAccount().getDept();
        if (!Objects.equals(dept, deptText.getText().toString())) {
            if (deptText.getText().length() > 0) {
                deptText.setAlpha(0.0f);
                deptText.animate().alpha(1.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                        .start();
            }
            deptText.setText(dept);
        }
    }

    /**
     * Guests and accounts with no picture get the bundled default head image. Pictures whose URL
     * contains a specific host are normalised and resized to 120 through ImageUrlUtils; all others
     * go straight to ActivityUtils.loadImage. The method also reverts the avatar after a failed
     * upload, replacing the local preview.
     */
    private void loadAvatar() {
        String pic = null;
        if (!AccountManager.getInstance().isGuest()) {
            Account account = AccountManager.getInstance().getAccount();
            pic = account.getPic();
        }
        if (CommonUtils.isEmpty(pic)) {
            Glide.with(this).load(Integer.valueOf(com.fanzhou.R.drawable.icon_user_head_portrait)).into(avatarView);
        } else {
            if (pic.contains("photo.example")) {
                pic = ImageUrlUtils.resize(ActivityUtils.normalizeUrl(pic), 120);
            } else {
                pic += String.format("", avatarView.getWidth(), avatarView.getHeight());
            }
            ActivityUtils.loadImage(getContext(), pic, avatarView);
        }
    }

    /**
     * Shows the view model's current background, or clears the image when the value is null. It
     * always ends by hiding the progress bar and re-enabling the card, which is why
     * uploadBackground also uses it to undo a failed upload.
     */
    private void loadBackground() {
        String path = viewModel.getHomeBackground().getValue();
        if (path == null) {
            homeBackgroundView.setImageResource(0);
        } else {
            ActivityUtils.loadImage(getContext(), path, homeBackgroundView);
        }
        hideBackgroundLoading();
    }

    private void observeHomeBackground() {
        viewModel.getHomeBackground().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String path) {
                loadBackground();
            }
        });
    }

    /**
     * The avatar crop is square (1:1).
     */
    private void pickAvatar() {
        showPhotoSourceDialog(REQUEST_CAPTURE_AVATAR, REQUEST_CUT_AVATAR, 1, 1);
    }

    /**
     * The background crop uses a 16:10 ratio.
     */
    private void pickBackground() {
        showPhotoSourceDialog(REQUEST_CAPTURE_BACKGROUND, REQUEST_CUT_BACKGROUND, 16, 10);
    }

    /**
     * Offers camera or album in an action sheet. The camera gets the capture code and the album
     * gets the cut code, and that choice decides how onActivityResult reads the result. The tapped
     * item is matched by its text against the same string resources used to build the list, so the
     * two must stay identical. Cancelling does nothing.
     */
    private void showPhotoSourceDialog(final int requestCapture, final int requestCut, final int aspectX, final int aspectY) {
        List<BottomItem> items = new ArrayList<>();
        items.add(new BottomItem(getString(R.string.take_photo)));
        items.add(new BottomItem(getString(R.string.choose_local_image)));
        ActionSheetDialog dialog = new ActionSheetDialog();
        dialog.show(getActivity(), items, "", false);
        dialog.setActionSheetListener(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(String item) {
                if (Objects.equals(item, getString(R.string.take_photo))) {
                    startCamera(requestCapture, aspectX, aspectY);
                } else if (Objects.equals(item, getString(R.string.choose_local_image))) {
                    startAlbum(requestCut, aspectX, aspectY);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.attachTo(getView());
    }

    /**
     * Configures the camera screen for a single image, cropped to the given ratio and capped at
     * MAX_IMAGE_SIZE. The result returns through onActivityResult under the given request code.
     */
    private void startCamera(int requestCode, int aspectX, int aspectY) {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        JCameraConfig.CutImageConfig cut = new JCameraConfig.CutImageConfig();
        cut.aspectX = aspectX;
        cut.aspectY = aspectY;
        cut.maxPx = MAX_IMAGE_SIZE;
        builder.setCutImageConfig(cut);
        builder.setImageCount(1);
        builder.setCameraType(257);
        JCameraActivity.startFromFragment(this, builder.build(), requestCode);
    }

    /**
     * Opens the album in crop mode, limited to one image and the given ratio. The cropped file
     * path comes back as "cutImagePath".
     */
    private void startAlbum(int requestCode, int aspectX, int aspectY) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AlbumActivity.class);
        intent.putExtra("aspectX", aspectX);//指定裁剪的比例
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("imgMaxSize", 1);//指定最大选取图片数量
        intent.putExtra("albumChooseModle", 0);
        intent.putExtra("crop", true);//打开裁剪模式
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only a result whose mode is 1 and that holds at least one Uri yields a path, the string form
     * of its first Uri. Any other result gives null.
     */
    private String getImagePath(JCameraResult result) {
        String path = null;
        if (result != null) {
            if (result.getOptMode() == 1) {
                List<Uri> uris = result.getImageUris();
                if (uris != null && !uris.isEmpty()) {
                    path = uris.get(0).toString();
                }
            }
        }
        return path;
    }

    private File toFile(String path) {
        if (path.startsWith("content://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(Uri.parse(path),
                    proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(index);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        // path can be null here when the cursor row holds no value in the data column.
        if (path != null && !CommonUtils.isEmpty(path)) {
            File file = new File(path);
            return file;
        }
        return null;
    }

    /**
     * Uploads a new avatar. The local file is shown at once, and the avatar stays unclickable
     * behind a spinner until the task reports back, which blocks a second upload in the meantime.
     */
    private void uploadAvatar(String path) {
        final File file = toFile(path);
        if (file == null || !file.isFile() || !file.exists()) {
            return;
        }
        // The preview loads through a file Uri built from the resolved File, so a content Uri from
        // the camera is shown the same way as a plain path.
        String filePath = Uri.fromFile(file).toString();
        ActivityUtils.loadImage(getContext(), filePath, avatarView);
        avatarView.setClickable(false);
        avatarProgress.setVisibility(View.VISIBLE);

        String uid = AccountManager.getInstance().getAccount().getUid();
        // Form fields for the multipart request: a "uid" text field plus the image under "file".
        // LinkedHashMap keeps that insertion order.
        final Map<String, String> fields = new LinkedHashMap<>();
        fields.put("uid", uid);

        final Map<String, File> files = new LinkedHashMap<>();
        files.put("file", file);
        TaskExecutor.getInstance().execute(new BackgroundTask<Result<String>>() {
            @Override
            public Result<String> doInBackground() {
                Result<String> result = new Result<>();
                // Network and parse errors are caught here so the callback always gets a Result,
                // with the error text stored as its message for the toast.
                try {
                    String json = HttpClient2.upload(buildUploadUrl(), fields, files);
                    result.setRawData(json);

                    DataParser.parseMsgObject(result, String.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setResult(0);
                    result.setMessage(ErrorUtils.getMessage(e));
                }
                return result;
            }
        }).observe(this, new TaskCallback<Result<String>>() {
            @Override
            public void onComplete(final Result<String> result) {
                avatarView.setClickable(true);
                avatarProgress.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    AccountManager.getInstance().updateAccount(new AccountUpdater() {
                        @Override
                        public boolean update(Account account) {
                            account.setPic(result.getData());
                            return true;
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), result.getMessage());
                    loadAvatar();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(getContext(), ErrorUtils.getMessage(e));
                avatarView.setClickable(true);
                avatarProgress.setVisibility(View.GONE);
                loadAvatar();
            }
        });
    }

    private void hideBackgroundLoading() {
        homeBackgroundProgress.setVisibility(View.GONE);
        homeBackgroundCard.setClickable(true);
    }

    /**
     * Uploads a home background. Like uploadAvatar it previews the file and locks the card, but it
     * builds a signed multipart POST itself with Apache HttpClient rather than going through
     * HttpClient2.
     */
    private void uploadBackground(String path) {
        final File file = toFile(path);
        if (file == null || !file.isFile() || !file.exists()) {
            return;
        }
        String filePath = Uri.fromFile(file).toString();
        ActivityUtils.loadImage(getContext(), filePath, homeBackgroundView);
        homeBackgroundCard.setClickable(false);
        homeBackgroundProgress.setVisibility(View.VISIBLE);

        Account account = AccountManager.getInstance().getAccount();
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        // The username sent with the request is the email if present, else the phone, else an
        // empty string.
        String tmp;
        if (account.getEmail() != null) {
            tmp = account.getEmail();
        } else if (account.getPhone() != null) {
            tmp = account.getPhone();
        } else {
            tmp = "";
        }
        final String username = tmp;

        // Returns the raw response body. On any exception it returns a built JSON object with
        // status false and the error text instead, so onComplete handles both cases through one
        // parse path.
        TaskExecutor.getInstance().execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                String json = null;
                try {
                    String token = "";
                    // enccode is EncryptUtils applied to puid, username and token joined in that
                    // order; changing any part or the order changes the code sent.
                    String enc = EncryptUtils.encrypt(puid + username + token);
                    String url = "https://photo.example/banner/uploadApi.do?uid=%s&username=%s&&enccode=%s";
                    // Only the username is URL-encoded (as UTF-8); puid and the encrypted code are
                    // inserted as they are.
                    url = String.format(url, puid, URLEncoder.encode(username, "UTF-8"), enc);

                    // The image goes as a single multipart part named "mfile", read fully into
                    // memory by buildFilePart.
                    MultipartEntity entity = new MultipartEntity();
                    ContentBody body = buildFilePart(file);
                    FormBodyPart bodyPart = new FormBodyPart("mfile", body);
                    entity.addPart(bodyPart);

                    HttpPost post = new HttpPost(url);
                    post.setEntity(entity);

                    HttpClient client = AndroidHttpClient.newInstance(LocaleUtils.getUserAgent());
                    HttpResponse httpResponse = null;
                    if (!(client instanceof HttpClient)) {
                        httpResponse = client.execute(post);
                    } else {
                        httpResponse = NBSInstrumentationHttpClient.execute(client, post);
                    }

                    HttpEntity entityResult = httpResponse.getEntity();
                    json = EntityUtils.toString(entityResult, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", false);
                        jsonObject.put("msg", ErrorUtils.getMessage(e));
                        json = NBSJSONObjectInstrumentation.toString(jsonObject);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        json = null;
                    }
                }
                return json;
            }
        }).observe(this, new TaskCallback<String>() {
            // Success needs status true and a non-empty url. The url is then saved through
            // AvatarStore under the account's puid, the server message is toasted and the spinner
            // hidden, and the preview stays in place. Status true without a url is reported as an
            // empty-data error, and status false shows the server message. A body that cannot be
            // parsed also ends in showError.
            @Override
            public void onComplete(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean status = jsonObject.optBoolean("status");
                    String msg = jsonObject.optString("msg");
                    String url = jsonObject.optString("url");
                    if (status && !CommonUtils.isEmpty(url)) {
                        AvatarStore.save(getContext(), AccountManager.getInstance().getAccount().getPuid(), url);
                        ToastUtils.show(getContext(), msg == null ? "" : msg);
                        hideBackgroundLoading();
                    } else {
                        showError(status ? ErrorUtils.getMessage(new ApiDataEmptyException()) : msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(ErrorUtils.getMessage(e));
                }
            }

            @Override
            public void onError(Throwable e) {
                showError(ErrorUtils.getMessage(e));
            }

            // Toasts the message, then reloads the view model's background, which replaces the
            // preview and hides the spinner.
            private void showError(String msg) {
                ToastUtils.show(getContext(), msg);
                loadBackground();
            }
        });
    }

    /**
     * Reads the whole file into a byte array in 512 KiB chunks and wraps it as a body named after
     * the file. Returns null if reading fails.
     */
    private ContentBody buildFilePart(File file) {
        ContentBody filePart = null;
        try {
            FileInputStream fis = new FileInputStream(file);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[512 * 1024];
            while ((nRead = fis.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            filePart = new ByteArrayBody(buffer.toByteArray(), file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePart;
    }

    /**
     * uploadUrl followed by the shared query parameters from ActivityUtils; uploadUrl already ends
     * with "?", so they append straight after it.
     */
    private String buildUploadUrl() {
        return uploadUrl + ActivityUtils.getCommonParams();
    }

    /**
     * Public field that buildUploadUrl reads on every avatar upload.
     */
    public String uploadUrl = "https://learn.example/apis/user/uploadhead?";

    /**
     * When the name is editable, opens the name editor and passes the account as the parcelable
     * "userInfo" inside an "args" bundle. Otherwise a dialog explains that the name is fixed and
     * offers to open the customer service chat.
     */
    private void editName() {
        if (isNameEditable()) {
            Intent intent = new Intent(getContext(), PersonNameEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
            intent.putExtra("args", bundle);
            startActivity(intent);
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setMessage(getString(R.string.personal_info_not_editable_name));
            dialog.setNegativeButton(R.string.personal_info_got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.personal_info_ccs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClassChatOpener.getInstance().open(getActivity(),
                            getString(R.string.persioninfo_CustomerService),
                            2, WebUrls.getCustomerServiceUrl());
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the sex editor with the same "userInfo"/"args" bundle layout as the name editor. The
     * label refreshes through the account callback if the account changes.
     */
    private void editSex() {
        Intent intent = new Intent(getContext(), PersonSexEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Records the event before opening the description editor, using the same bundle layout as
     * editSex.
     */
    private void openDescriptionEdit() {
        AppInitHelper.trackEditDescription();
        Intent intent = new Intent(getContext(), PersonDescriptionEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Target of the toolbar's right action.
     */
    private void openHomepage() {
        startActivity(new Intent(getContext(), MyInfoActivity.class));
    }

    private void openAccountProfile() {
        startActivity(new Intent(getContext(), AccountProfileActivity.class));
    }

    /**
     * Asks for confirmation first. Only the positive button signs out, and it then finishes the
     * host activity rather than only this fragment.
     */
    private void confirmLogout() {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(getString(R.string.settings_sign_out_tips));
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.settings_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                AccountManager.getInstance().signOut();
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * The lifecycle overrides from here on only wrap the superclass call in performance-monitoring
     * hooks: start hooks run before super and end hooks after it. Keep that bracketing when adding
     * code to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MyInfoEditFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MyInfoEditFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MyInfoEditFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MyInfoEditFragment.class.getName(),
                "com.elnoren.study.mine.MyInfoEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MyInfoEditFragment.class.getName(),
                "com.elnoren.study.mine.MyInfoEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MyInfoEditFragment.class.getName(),
                "com.elnoren.study.mine.MyInfoEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MyInfoEditFragment.class.getName(),
                "com.elnoren.study.mine.MyInfoEditFragment");
    }

    /**
     * Passes the visibility hint to the monitoring session before the superclass handles it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MyInfoEditFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
