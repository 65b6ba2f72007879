/*
 * Shows the signed-in account's personal page: a collapsing header with a blurred background, the
 * avatar, name, sex, certification state, follow, fan and praise counts and a unit/department
 * card, above a child DynamicFragment created for the account's puid. onViewCreated binds the
 * views and click listeners, then onActivityCreated gets the activity-scoped view model, sets up
 * window insets and header geometry, registers LiveData observers and refreshes every field once.
 * Each observer re-runs the matching refresh method, which reads its data back from the view model
 * or AccountManager. Tapping the header lets the user take or pick a cropped image, which is shown
 * at once as the background and uploaded by a background task. On success the returned URL is
 * stored per puid and preloaded; on failure the previous background comes back.
 */
package app.mine;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.transition.TransitionManager;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ViewFader;
import app.account.AccountCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.personalinfo.dynamic.DynamicFragment;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MyInfoEditActivity;
import com.elnoren.study.mine.MyInfoViewModel;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient;

import app.base.util.ActivityUtils;
import app.base.util.StringUtils;

import lib.common.base.fragment.BaseFragment;
import lib.error.ErrorUtils;
import core.net.LocaleUtils;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.common.util.ToastUtils;
import com.android.common.utils.CommonUtils;
import common.util.EncryptUtils;
import app.core.base.util.ImageUrlUtils;

import app.core.mobile.message.ChatNavigator;
import core.app.mobile.widget.sheet.ActionSheetDialog;
import app.core.mobile.helper.AppInitHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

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
 * 个人信息页
 */
public class MyInfoFragment extends BaseFragment {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * showBackgroundPicker routes the camera path to REQUEST_TAKE_PHOTO and the album path to
     * REQUEST_CROP_IMAGE. Support-library fragments accept only request codes that fit in 16 bits,
     * and these values stay below 65536.
     */
    private static final int REQUEST_EDIT_INFO = 61408;
    private static final int REQUEST_TAKE_PHOTO = 61409;
    private static final int REQUEST_CROP_IMAGE = 61410;
    /**
     * Blur settings handed to Blurry. The sampling value is the factor the bitmap is scaled down
     * by before the blur is applied.
     */
    private static final int BLUR_RADIUS = 10;
    private static final int BLUR_SAMPLING = 3;
    /**
     * Pixel cap reused for the crop output size, for resizing remote background URLs and for the
     * avatar URL used by the preview and the background.
     */
    private static final int MAX_IMAGE_PX = 1080;

    /**
     * Obtained with the activity as scope, so other fragments of the same activity share this
     * instance and its LiveData.
     */
    private MyInfoViewModel viewModel;

    private ImageView backgroundView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private View toolbar;
    private View headerView;
    private TextView titleView;
    private ActionView leftAction;
    private View leftAvatarView;
    private ImageView leftAvatarImage;
    private TextView leftActionText;
    private ActionView rightAction;
    private ActionView rightAction2;

    private ImageView avatarView;
    private TextView nameView;
    private ImageView sexView;
    private TextView certifiedView;
    private StatisUserDataView dataView;
    private TextView meView;
    private View attentionView;
    private TextView attentionCountView;
    private View fansView;
    private TextView fansCountView;
    private View greatView;
    private TextView greatCountView;
    private CardView contactCard;
    private View unitDeptLayout;
    private TextView unitDeptText;
    private View listViewLayout;
    private ImageView writeNoteButton;

    private DynamicFragment dynamicFragment;

    /**
     * Last non-empty avatar URL shown by refreshAvatar, used to notice when the avatar changes. It
     * is null until the first URL arrives.
     */
    private String lastAvatarPath;

    /**
     * Converts the app bar's collapse progress into opposite fades: the big title and header fade
     * out while the toolbar avatar and short name fade in. Each offset change also calls
     * refreshCurrentNoteList on the child list, but only once that fragment is attached.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = (appBarLayout, verticalOffset) -> {
        if (dynamicFragment != null && dynamicFragment.isAdded()) {
            dynamicFragment.refreshCurrentNoteList();
        }
        // Scroll distance over which the bar collapses. Example: a 600 px bar with a 200 px
        // minimum height gives range 400; an offset of -100 gives 0.25, so the title and header
        // get alpha 0.75 and the toolbar avatar and text get 0.25.
        int range = appBarLayout.getHeight() - collapsingToolbar.getMinimumHeight();
        float offset = (float) Math.abs(verticalOffset) / range;
        float invertOffset = 1.0f - offset;
        titleView.setAlpha(invertOffset);
        headerView.setAlpha(invertOffset);
        // Only the exactly collapsed state (offset equal to range) hides the header. That keeps
        // the clickable header from taking touches while it is fully faded out, since invisible
        // views do not receive touch events.
        if (invertOffset == 0f) {
            titleView.setVisibility(View.INVISIBLE);
            headerView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
        }

        // Mirror of the step above: the toolbar avatar and name are hidden only when the bar is
        // fully expanded (offset 0).
        leftAvatarView.setAlpha(offset);
        leftActionText.setAlpha(offset);
        if (offset == 0f) {
            leftAvatarView.setVisibility(View.INVISIBLE);
            leftActionText.setVisibility(View.INVISIBLE);
        } else {
            leftAvatarView.setVisibility(View.VISIBLE);
            leftActionText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Shared by every clickable view bound in onViewCreated, and dispatched by view id.
     * isFastClick drops rapid repeat taps before any action starts. The large avatar and the
     * toolbar avatar both open the preview.
     */
    View.OnClickListener clickListener = v -> {
        if (CommonUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.left_action) {
            getActivity().onBackPressed();
        } else if (id == R.id.right_action) {
            openUserProfile();
        } else if (id == R.id.header_view) {
            showBackgroundPicker();
        } else if (id == R.id.iv_avatar || id == R.id.left_avatar) {
            openAvatarPreview();
        } else if (id == R.id.tv_me) {
            openProfileDetail();
        } else if (id == R.id.attention_view) {
            openAttentionList();
        } else if (id == R.id.fans_view) {
            openFansList();
        } else if (id == R.id.iv_write_note) {
            observeNoteBook();
        }
    };

    /**
     * Takes no arguments; the account shown is read from AccountManager when the fragment starts.
     */
    public static MyInfoFragment newInstance() {
        MyInfoFragment f = new MyInfoFragment();
        return f;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so every view field is already bound. This matters because
        // setupStatusBar, updateHeaderLayout and the refresh calls all use them. Observers are
        // registered before the first refresh pass so later emissions update the same views.
        super.onActivityCreated(savedInstanceState);
        AppInitHelper.init();
        // The activity scope lets this fragment and its siblings share one MyInfoViewModel.
        viewModel = ViewModelProviders.of(getActivity()).get(MyInfoViewModel.class);
        setupStatusBar();
        updateHeaderLayout();
        observeAccountAndProfile();
        observeAvatarChanges();
        observeFlowers();
        observeUserStatistic();
        observeStatisticCount();
        refreshTitle();
        refreshAvatar();
        refreshCertified();
        refreshNames();
        refreshSex();
        refreshDept();
        refreshUnitDept();
        // The list fragment is created for the current account's puid and replaces whatever
        // occupies list_view_layout, so each call to onActivityCreated installs a fresh instance.
        dynamicFragment = DynamicFragment
                .newInstance(DynamicFragment.Params.create(AccountManager.getInstance().getAccount().getPuid()));
        getChildFragmentManager().beginTransaction().replace(R.id.list_view_layout, dynamicFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_INFO) {
            // Coming back from the edit screen, the background path saved for this puid by
            // AvatarStore (uploadAvatar writes it) is read again. It is posted only when it is
            // non-null and differs from the shown value, so the observer does not reload an
            // unchanged image.
            String avatarPath = AvatarStore.get(getContext(), AccountManager.getInstance().getAccount().getPuid());
            String shownBackground = viewModel.getHomeBackground().getValue();
            if (avatarPath != null && !Objects.equals(avatarPath, shownBackground)) {
                viewModel.getHomeBackground().postValue(avatarPath);
            }
        } else if (requestCode == 57569) {
            // this request needs no handling here
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // The camera screen returns a JCameraResult under the "data" extra. getCapturedPath
            // yields a path only when a usable image URI is present; otherwise nothing is
            // uploaded.
            if (resultCode == Activity.RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                String imagePath = getCapturedPath(result);
                if (imagePath != null) {
                    uploadAvatar(imagePath);
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The album screen returns the cropped file's path under "cutImagePath"; an empty
                // path is ignored.
                String newOpicPath = data.getStringExtra("cutImagePath");
                if (!StringUtils.isEmpty(newOpicPath)) {
                    uploadAvatar(newOpicPath);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_my_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backgroundView = view.findViewById(R.id.iv_background);
        // Shows the blurred default avatar right away, so the header has a background before any
        // account data or remote image arrives.
        showBlurredBackground(BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar_75dp));

        appBarLayout = view.findViewById(R.id.app_bar);
        // Drives the fades in offsetListener, which reads collapsingToolbar, titleView, headerView
        // and the toolbar views bound just below.
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        headerView = view.findViewById(R.id.header_view);
        headerView.setOnClickListener(clickListener);
        toolbar = view.findViewById(R.id.toolbar);
        titleView = view.findViewById(R.id.tv_title);
        leftAction = toolbar.findViewById(R.id.left_action);
        leftAction.setOnClickListener(clickListener);
        leftAvatarView = toolbar.findViewById(R.id.left_avatar);
        leftAvatarView.setOnClickListener(clickListener);
        leftAvatarImage = toolbar.findViewById(R.id.left_iv_avatar);
        leftActionText = toolbar.findViewById(R.id.left_tv_action_text);
        rightAction = toolbar.findViewById(R.id.right_action);
        // The first right action gets a share icon, but its click goes through clickListener to
        // openUserProfile.
        rightAction.setActionIcon(R.drawable.ic_share_white);
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setOnClickListener(clickListener);
        rightAction2 = toolbar.findViewById(R.id.right_action2);
        // The second right action slot is hidden on this page.
        rightAction2.setVisibility(View.GONE);

        avatarView = view.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(clickListener);
        nameView = view.findViewById(R.id.tv_name);
        sexView = view.findViewById(R.id.iv_sex);
        certifiedView = view.findViewById(R.id.tv_certified);
        // Hidden until refreshCertified has chosen its icon and text and shown it.
        certifiedView.setVisibility(View.GONE);
        dataView = view.findViewById(R.id.data_view);
        meView = view.findViewById(R.id.tv_me);
        meView.setOnClickListener(clickListener);
        attentionView = view.findViewById(R.id.attention_view);
        attentionView.setOnClickListener(clickListener);
        attentionCountView = view.findViewById(R.id.tv_attention);
        fansView = view.findViewById(R.id.fans_view);
        fansView.setOnClickListener(clickListener);
        fansCountView = view.findViewById(R.id.tv_fans);
        greatView = view.findViewById(R.id.great_view);
        greatCountView = view.findViewById(R.id.tv_great);
        contactCard = view.findViewById(R.id.contact_view);
        unitDeptLayout = view.findViewById(R.id.unit_dept_view);
        unitDeptText = view.findViewById(R.id.tv_unit_dept);
        writeNoteButton = view.findViewById(R.id.iv_write_note);
        writeNoteButton.setOnClickListener(clickListener);
        // Holds the DynamicFragment. setupStatusBar also reads this container's top margin to size
        // the collapsed toolbar.
        listViewLayout = view.findViewById(R.id.list_view_layout);
    }

    /**
     * Fields that come straight from the Account are refreshed together on each account change.
     * The unit/department card instead follows the view model's UserProfile. The title is not part
     * of either group.
     */
    private void observeAccountAndProfile() {
        AccountManager.getInstance().observeAccount(this, new AccountCallback() {
            @Override
            public void onAccountChanged() {
                refreshAvatar();
                refreshCertified();
                refreshNames();
                refreshSex();
                refreshDept();
            }
        });

        viewModel.getUserProfile().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
                refreshUnitDept();
            }
        });

    }

    /**
     * Each tap asks the view model for the notebook and observes the returned LiveData with this
     * fragment's lifecycle. Every emission opens the notebook screen with the value received,
     * which may be null.
     */
    private void observeNoteBook() {
        viewModel.loadNoteBook(this).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                MyInfoNavigator.openNoteBook(MyInfoFragment.this, noteBook);
            }
        });
    }

    /**
     * Despite its name, this watches the home background value. Emissions are ignored while the
     * header is not clickable, which is the case during an upload, so the locally chosen image is
     * not replaced mid-upload. A null value makes loadAvatar rebuild the background from the
     * avatar.
     */
    private void observeAvatarChanges() {
        viewModel.getHomeBackground().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String background) {
                if (headerView.isClickable()) {
                    loadAvatar(background);
                }
            }
        });
    }

    /**
     * The emitted value is not used; refreshFlowerData reads the current value back from the view
     * model.
     */
    private void observeFlowers() {
        viewModel.getFlower().observe(this, new Observer<UserFlower>() {
            @Override
            public void onChanged(@Nullable UserFlower flowers) {
                refreshFlowerData();
            }
        });
    }

    /**
     * Follow and fan counts are re-read as text from the view model rather than taken from the
     * emitted object.
     */
    private void observeUserStatistic() {
        viewModel.getUserStatistic().observe(this, new Observer<UserStatistic>() {
            @Override
            public void onChanged(@Nullable UserStatistic userStatistic) {
                refreshFollowCounts();
            }
        });
    }

    /**
     * Praise count text is re-read from the view model on each emission.
     */
    private void observeStatisticCount() {
        viewModel.getStatisticCount().observe(this, new Observer<StatisticCount>() {
            @Override
            public void onChanged(@Nullable StatisticCount statisticCount) {
                refreshGreatCount();
            }
        });
    }

    /**
     * Makes the status and navigation bars transparent and lets content draw under both. The
     * insets listener then pads the layout so content is not covered, and sizes the header and
     * collapsed bar from the measured toolbar.
     */
    private void setupStatusBar() {
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // LIGHT_NAVIGATION_BAR asks the system for dark navigation bar icons on the transparent
        // bar.
        getView().setSystemUiVisibility(flags);

        // The original paddings are captured once, outside the listener. Insets can be dispatched
        // many times, and adding to the current padding would grow it on every dispatch.
        int toolbarPaddingTop = toolbar.getPaddingTop();
        int bottomPadding = getView().getPaddingBottom();
        getView().setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    bottomPadding + insets.getSystemWindowInsetBottom());
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbarPaddingTop + insets.getSystemWindowInsetTop(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            // Measured with UNSPECIFIED specs to get the toolbar's natural height, including the
            // new top padding, without waiting for a layout pass.
            toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int toolbarHeight = toolbar.getMeasuredHeight();
            // Header content starts below the toolbar. Example: a status bar inset of 72 and a
            // measured toolbar of 200 px give a header top padding of 200.
            headerView.setPadding(headerView.getPaddingLeft(), toolbarHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listViewLayout.getLayoutParams();
            // The list container normally has a negative top margin so it overlaps the header.
            // Negating it adds that overlap to the minimum height: a -30 px margin with a 200 px
            // toolbar gives 230, so the collapsed bar still covers the overlapping strip.
            int offset = -layoutParams.topMargin;
            collapsingToolbar.setMinimumHeight(toolbarHeight + offset);
            return insets;
        });
    }

    private void refreshTitle() {
        // The title shows the current puid string taken from the view model.
        titleView.setText(viewModel.getCurrentPuid());
    }

    /**
     * First sheet with a single "change home background" entry, matched by its display text.
     * Choosing it reuses the same dialog to offer camera or album with a 16:10 crop. The camera
     * result then comes back as REQUEST_TAKE_PHOTO and the album result as REQUEST_CROP_IMAGE.
     */
    private void showBackgroundPicker() {
        List<BottomItem> items = new ArrayList<>();
        items.add(new BottomItem(getString(R.string.personal_info_change_home_background)));
        ActionSheetDialog dialog = new ActionSheetDialog();
        dialog.show(getActivity(), items, "", false);
        dialog.setActionSheetListener(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(String value) {
                if (Objects.equals(value, getString(R.string.personal_info_change_home_background))) {
                    buildImageChooser(dialog, REQUEST_TAKE_PHOTO, REQUEST_CROP_IMAGE, 16, 10);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // Attached to the root view after the listener is set, so the first click is already
        // handled.
        dialog.attachTo(getView());
    }

    /**
     * Updates and fades in the count only when the text actually changes, so repeated emissions
     * with the same value do not replay the fade.
     */
    private void refreshGreatCount() {
        String greatCount = viewModel.getPraiseCountText();
        if (!Objects.equals(greatCount, greatCountView.getText().toString())) {
            greatCountView.setText(greatCount);
            ViewFader.fadeIn(greatCountView);
        }
    }

    /**
     * Same change check as refreshGreatCount, applied separately to the following and fan counts
     * so each fades only when its own text differs.
     */
    private void refreshFollowCounts() {
        String attentionCount = viewModel.getFollowingCountText();
        if (!Objects.equals(attentionCount, attentionCountView.getText().toString())) {
            attentionCountView.setText(attentionCount);
            ViewFader.fadeIn(attentionCountView);
        }
        String fanCount = viewModel.getFanCountText();
        if (!Objects.equals(fanCount, fansCountView.getText().toString())) {
            fansCountView.setText(fanCount);
            ViewFader.fadeIn(fansCountView);
        }
    }

    /**
     * The avatar URL is sized to the view's current width and height, which are 0 before the first
     * layout. An empty URL puts the default drawable into both the header avatar and the toolbar
     * avatar.
     */
    private void refreshAvatar() {
        String picUrl = viewModel.getPicUrl(avatarView.getWidth(), avatarView.getHeight());
        if (CommonUtils.isEmpty(picUrl)) {
            Glide.with(this).load(R.drawable.ic_avatar_75dp).into(avatarView);
            Glide.with(this).load(R.drawable.ic_avatar_75dp).into(leftAvatarImage);
        } else {
            ActivityUtils.loadImage(getContext(), picUrl, avatarView, R.drawable.ic_avatar_75dp);
            ActivityUtils.loadImage(getContext(), picUrl, leftAvatarImage, R.drawable.ic_avatar_75dp);
            // When the avatar URL changes and no custom background is set (value null), null is
            // set again to re-notify the background observer. loadAvatar(null) then blurs the new
            // avatar. Example: the first call has lastAvatarPath null, so any URL counts as a
            // change. setValue must run on the main thread.
            if (!Objects.equals(picUrl, lastAvatarPath)) {
                String background = viewModel.getHomeBackground().getValue();
                if (background == null) {
                    // re-emit so the background is rebuilt from the new avatar
                    viewModel.getHomeBackground().setValue(null);
                }
            }
            lastAvatarPath = picUrl;
        }
    }

    /**
     * Despite its name, this fills the header background. A non-null path is loaded as is, without
     * blur: a remote URL (any case of "http", so https too) is first resized to 1080 px, while a
     * local file URI from uploadAvatar goes straight in. With null, a guest or an account without
     * a picture gets the blurred default drawable; otherwise the 1080 px avatar is loaded as a
     * bitmap and blurred.
     */
    private void loadAvatar(String path) {
        if (path != null) {
            if (path.toLowerCase().startsWith("http")) {
                path = ImageUrlUtils.resize(path, MAX_IMAGE_PX);
            }
            ActivityUtils.loadImage(getContext(), path, backgroundView);
        } else {
            String picUrl = null;
            if (!AccountManager.getInstance().isGuest()) {
                picUrl = AccountManager.getInstance().getAccount().getPic();
            }
            if (CommonUtils.isEmpty(picUrl)) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar_75dp);
                showBlurredBackground(bitmap);
            } else {
                String imgUrl = viewModel.getPicUrl(MAX_IMAGE_PX, MAX_IMAGE_PX);
                // The target's own setResource puts the sharp bitmap into the view first; the
                // blurred copy then replaces it once Blurry finishes.
                Glide.with(this).asBitmap().load(imgUrl).into(new BitmapImageViewTarget(backgroundView) {
                    @Override
                    public void setResource(Bitmap resource) {
                        super.setResource(resource);
                        if (resource != null) {
                            showBlurredBackground(resource);
                        }
                    }
                });
            }
        }
    }

    private void showBlurredBackground(Bitmap bitmap) {
        // The sharp bitmap is shown first so the view is not empty while the asynchronous blur
        // runs. Blurry then writes the blurred result into the same view.
        backgroundView.setImageBitmap(bitmap);
        Blurry.with(getContext())
                .async()
                .radius(BLUR_RADIUS).sampling(BLUR_SAMPLING).from(bitmap).into(backgroundView);
    }

    private void refreshNames() {
        // The header and the toolbar take the display name from the view model, with false and
        // true as the argument respectively.
        nameView.setText(viewModel.getDisplayName(false));
        leftActionText.setText(viewModel.getDisplayName(true));
    }

    private void refreshDept() {
        String dept = AccountManager.getInstance().getAccount().getDept();
        // A blank department shows the hint string instead, which invites the user to tap through
        // to the profile detail.
        meView.setText(CommonUtils.isBlank(dept) ? getString(R.string.personal_info_me_hint) : dept);
    }

    private void refreshSex() {
        // Guests get -1. A value of 1 shows the male icon and an account sex of 0 shows the female
        // icon; any other value hides the icon.
        int sex = AccountManager.getInstance().isGuest()
                ? -1 : AccountManager.getInstance().getAccount().getSex();
        if (sex == 1) {
            sexView.setImageResource(R.drawable.ic_sex_male);
            sexView.setVisibility(View.VISIBLE);
        } else if (AccountManager.getInstance().getAccount().getSex() == 0) {
            sexView.setImageResource(R.drawable.ic_sex_female);
            sexView.setVisibility(View.VISIBLE);
        } else {
            sexView.setVisibility(View.GONE);
        }
    }

    private void refreshCertified() {
        boolean hasDept = viewModel.hasDept();
        // Icon and label follow viewModel.hasDept. The view is shown afterwards in either case,
        // undoing the GONE set in onViewCreated.
        if (hasDept) {
            certifiedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_certified_15dp, 0, 0, 0);
            certifiedView.setText(R.string.personal_info_certified);
        } else {
            certifiedView
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_not_certified_15dp, 0, 0, 0);
            certifiedView.setText(R.string.personal_info_not_certified);
        }
        certifiedView.setVisibility(View.VISIBLE);
    }

    /**
     * The data view is hidden when there is no flower value, when the flower has no count, or when
     * bindData reports a total of 0. Otherwise it is shown with the bound data.
     */
    private void refreshFlowerData() {
        UserFlowerData data = null;
        UserFlower flower = viewModel.getFlower().getValue();
        if (flower != null) {
            data = flower.getCount();
        }
        if (data == null) {
            dataView.setVisibility(View.GONE);
        } else {
            int total = dataView.bindData(data, AccountManager.getInstance().getAccount());
            if (total == 0) {
                dataView.setVisibility(View.GONE);
            } else {
                dataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The path is resolved to a local file, and the method returns without feedback when no
     * regular file exists. The file is shown as the background at once, and header clicks are
     * disabled until the task reports back. While disabled, the background observer also ignores
     * emissions.
     */
    private void uploadAvatar(String path) {
        File file = toLocalFile(path);
        if (file == null || !file.isFile() || !file.exists()) {
            return;
        }

        String filePath = Uri.fromFile(file).toString();
        loadAvatar(filePath);
        headerView.setClickable(false);

        final Account account = AccountManager.getInstance().getAccount();
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        // Email is preferred, then phone, then an empty string. The same value goes into the
        // encrypted code and, URL-encoded as UTF-8, into the username parameter.
        final String usernameUsedToUploadPhoto = account.getEmail() != null ? account.getEmail()
                : account.getPhone() != null ? account.getPhone() : "";

        TaskExecutor.getInstance().execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                String result = null;
                try {
                    // The code that is encrypted is the puid followed directly by the chosen
                    // username.
                    String enccodePlain = puid + usernameUsedToUploadPhoto + "";
                    String enccode = EncryptUtils.encrypt(enccodePlain);

                    // Only the username is URL-encoded; the puid and the encrypted code are
                    // inserted into the query string as they are.
                    String photoUrl = String.format("https://photo.service.example/banner/uploadApi.do?uid=%s&username=%s&&enccode=%s",
                            puid, URLEncoder.encode(usernameUsedToUploadPhoto, "UTF-8"), enccode);

                    MultipartEntity reqEntity = new MultipartEntity();
                    // The whole file is sent as a single multipart part named "mfile".
                    // readFileBody returns null if the file cannot be read.
                    ContentBody cb = readFileBody(file);
                    FormBodyPart fbp = new FormBodyPart("mfile", cb);
                    reqEntity.addPart(fbp);

                    HttpPost httpPost = new HttpPost(photoUrl);
                    httpPost.setEntity(reqEntity);

                    HttpClient client = AndroidHttpClient.newInstance(LocaleUtils.getUserAgent());
                    HttpResponse response;
                    if (client instanceof HttpClient) {
                        response = NBSInstrumentationHttpClient.execute(client, httpPost);
                    } else {
                        response = client.execute(httpPost);
                    }
                    // The response body is read as UTF-8 text and returned unparsed; parsing
                    // happens in onComplete on the callback side.
                    String json = EntityUtils.toString(response.getEntity(), "UTF-8");
                    result = json;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        JSONObject errorJson = new JSONObject();
                        errorJson.put("status", false);
                        errorJson.put("msg", ErrorUtils.getMessage(e));
                        result = errorJson.toString();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        result = null;
                    }
                }
                return result;
            }
        }).observe(this, new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                // Clicks are re-enabled before parsing, so a parse failure cannot leave the header
                // locked.
                headerView.setClickable(true);
                try {
                    JSONObject json = new JSONObject(result);
                    boolean status = json.optBoolean("status");
                    String msg = json.optString("msg");
                    String url = json.optString("url");
                    // Success needs status true and a non-empty url. The URL is saved for this
                    // puid (onActivityResult reads it back after editing) and a 1080 px version is
                    // preloaded into Glide's cache. The local file stays on screen; the new URL is
                    // not posted to the background LiveData.
                    if (status && !CommonUtils.isEmpty(url)) {
                        AvatarStore.save(getContext(), AccountManager.getInstance().getAccount().getPuid(), url);
                        ToastUtils.show(getContext(), msg == null ? "" : msg);

                        String newUrl = ImageUrlUtils.resize(url, MAX_IMAGE_PX);
                        Glide.with(MyInfoFragment.this)
                                .load(newUrl)
                                .preload();
                    } else {
                        // status true with an empty url uses the message for
                        // ApiDataEmptyException; status false shows the server's own message.
                        String defaultMsg = status ? ErrorUtils.getMessage(new ApiDataEmptyException()) : msg;
                        showMessage(defaultMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(ErrorUtils.getMessage(e));
                }
            }

            // Shows the error and puts back whatever background the LiveData holds, replacing the
            // local preview set at the start of the upload.
            private void showMessage(String msg) {
                ToastUtils.show(getContext(), msg);
                String background = viewModel.getHomeBackground().getValue();
                loadAvatar(background);
            }

            @Override
            public void onError(Throwable error) {
                // Failure of the task itself also re-enables the header before showing the
                // message.
                headerView.setClickable(true);
                showMessage(ErrorUtils.getMessage(error));
            }
        });
    }

    private File toLocalFile(String path) {
        if (path.startsWith("content://")) {
            String[] projection = {"_data"};
            Cursor cursor = getActivity().getContentResolver().query(Uri.parse(path), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        if (path != null && !CommonUtils.isEmpty(path)) {
            return new File(path);
        }
        return null;
    }

    /**
     * The whole file is read into memory in 512 KB chunks and wrapped as a byte body named after
     * the file. null is returned on any exception.
     */
    private ContentBody readFileBody(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[524288];
            int nRead;
            while ((nRead = in.read(buffer)) != -1) {
                baos.write(buffer, 0, nRead);
            }
            byte[] fileContent = baos.toByteArray();
            ByteArrayBody cb = new ByteArrayBody(fileContent, file.getName());
            return cb;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same chooser as buildImageChooser, shown in a newly created dialog.
     */
    private void showImageChooser(int requestCode, int requestAlbumCode, int aspectX, int aspectY) {
        buildImageChooser(null, requestCode, requestAlbumCode, aspectX, aspectY);
    }

    /**
     * Offers camera or album, reusing the given sheet or creating one. The camera path reports
     * under requestCode and the album path under requestAlbumCode, and both use the same crop
     * aspect. Choices are matched by their display text.
     */
    private void buildImageChooser(ActionSheetDialog dialog, int requestCode, int requestAlbumCode, int aspectX, int aspectY) {
        List<BottomItem> items = new ArrayList<>();
        items.add(new BottomItem(getString(R.string.take_photo)));
        items.add(new BottomItem(getString(R.string.choose_local_image)));
        if (dialog == null) {
            dialog = new ActionSheetDialog();
        }
        dialog.show(getActivity(), items, "", true);
        dialog.attachTo(getView());
        dialog.setActionSheetListener(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(String value) {
                if (Objects.equals(value, getString(R.string.take_photo))) {
                    launchCropCamera(requestCode, aspectX, aspectY);
                } else if (Objects.equals(value, getString(R.string.choose_local_image))) {
                    launchAlbum(requestAlbumCode, aspectX, aspectY);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Opens the camera with cropping to the given aspect, capped at MAX_IMAGE_PX. The capture mode
     * and camera type values are passed through as given. The result comes back as a JCameraResult
     * under "data".
     */
    private void launchCropCamera(int requestCode, int aspectX, int aspectY) {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = aspectX;
        cutImageConfig.aspectY = aspectY;
        cutImageConfig.maxPx = MAX_IMAGE_PX;
        builder.setCutImageConfig(cutImageConfig);
        builder.setCaptureMode(1);
        builder.setCameraType(257);
        JCameraActivity.startFromFragment(this, builder.build(), requestCode);
    }


    /**
     * Opens the album in single-pick mode with cropping at the given aspect. The cropped file path
     * comes back under "cutImagePath".
     */
    private void launchAlbum(int requestCode, int aspectX, int aspectY) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AlbumActivity.class);
        intent.putExtra("aspectX", aspectX);//图片编辑剪裁比例x
        intent.putExtra("aspectY", aspectY);//图片编辑剪裁比例y
        intent.putExtra("imgMaxSize", 1);
        intent.putExtra("albumChooseModle", 0);
        intent.putExtra("crop", true);
        startActivityForResult(intent, requestCode);
    }

    private String getCapturedPath(JCameraResult result) {
        if (result != null && result.getOptMode() == 1) {
            List<Uri> imageUris = result.getImageUris();
            if (imageUris != null && !imageUris.isEmpty()) {
                Uri uri = imageUris.get(0);
                return uri.toString();
            }
        }
        return null;
    }

    /**
     * The preview uses the 1080 px avatar URL and does nothing when the account has no avatar.
     */
    private void openAvatarPreview() {
        String picUrl = viewModel.getPicUrl(MAX_IMAGE_PX, MAX_IMAGE_PX);
        if (CommonUtils.isEmpty(picUrl)) {
            return;
        }
        MyInfoNavigator.openAvatarPreview(this, picUrl);
    }

    /**
     * Copies the account's identity and contact fields into a new UserProfile and hands it to
     * ChatNavigator to open the profile screen.
     */
    private void openUserProfile() {
        Account account = AccountManager.getInstance().getAccount();
        UserProfile profile = new UserProfile();
        profile.setName(account.getName());
        profile.setNick(account.getNick());
        profile.setSex(account.getSex());
        profile.setPic(account.getPic());
        profile.setFid(account.getFid());
        profile.setSchoolname(account.getSchoolname());
        profile.setDept(account.getDept());
        profile.setEmail(account.getEmail());
        profile.setPhone(account.getPhone());
        profile.setPuid(account.getPuid());
        profile.setUid(account.getUid());
        ChatNavigator.getInstance().openUserProfile(getContext(), profile);
    }

    private void openProfileDetail() {
        MyInfoNavigator.openProfileDetail(this);
    }

    /**
     * The result is handled under REQUEST_EDIT_INFO in onActivityResult, which re-reads the stored
     * background.
     */
    private void openEditInfo() {
        Intent intent = new Intent(getContext(), MyInfoEditActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_INFO);
    }

    private void openAttentionList() {
        // Statistics are reloaded as the list opens; the new values reach the screen through
        // observeUserStatistic.
        viewModel.loadUserStatistic();
        MyInfoNavigator.openAttentionList(this);
    }

    private void openFansList() {
        viewModel.loadUserStatistic();
        MyInfoNavigator.openFansList(this);
    }

    private void openPraiseList() {
        // The praise count is reloaded as the list opens and arrives through
        // observeStatisticCount.
        viewModel.loadStatisticCount();
        MyInfoNavigator.openPraiseList(this);
    }

    /**
     * Sets the header's bottom padding to 10dp minus the contact card's top offset, so the header
     * extends under the overlapping card. With no card the offset is -15dp; at density 3 that is
     * 30 + 45 = 75 px. A visible card measured at 120 px gets a top margin of -60 and straddles
     * the header edge, giving a padding of 90 px.
     */
    private void updateHeaderLayout() {
        int top = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int bottomPadding;
        if (unitDeptLayout.getVisibility() == View.GONE) {
            contactCard.setVisibility(View.GONE);
        } else {
            contactCard.setVisibility(View.VISIBLE);
            contactCard.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int cardHeigth = contactCard.getMeasuredHeight();
            // the card overlaps the header by half of its height
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contactCard.getLayoutParams();
            layoutParams.topMargin = -cardHeigth / 2;
            contactCard.setLayoutParams(layoutParams);
            top = layoutParams.topMargin;
        }
        bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop(), headerView.getPaddingRight(), bottomPadding - top);
    }

    private void refreshUnitDept() {
        // Animates the card's size and visibility change from the updates below, before the header
        // padding is recomputed for the new card height.
        TransitionManager.beginDelayedTransition(contactCard);
        String unitDept = viewModel.getSchoolDeptLabel();
        unitDeptText.setText(unitDept);
        unitDeptLayout.setVisibility(CommonUtils.isEmpty(unitDept) ? View.GONE : View.VISIBLE);
        updateHeaderLayout();

        // The profile is loaded only once. Its emission calls this method again through the
        // observer, which then finds a value and skips the load.
        if (viewModel.getUserProfile().getValue() == null) {
            viewModel.loadUserProfile();
        }
    }

}
