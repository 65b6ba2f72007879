/*
 * Builds each page from the PageViewData at its position when the ViewPager asks for it; page 0
 * becomes a new MeetMainView kept in mainView, and every other page becomes a two-column grid of
 * member views. setData only swaps the list, so a call to notifyDataSetChanged must follow; it
 * rebuilds every page and then hands the list to the listener.
 */
package e.g.v.e0.p;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.PageViewData;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.view.MeetMainView;

import java.util.ArrayList;
import java.util.List;

/**
 * The online class's pages: the first shows the shared screen (MeetMainView), each other page up to four
 * members, each with their video and name (the name's colour tells a muted member apart).
 */
public class MeetPagerAdapter extends PagerAdapter {
    public interface PagerAdapterListener {
        void onOrientationClick();

        void onGroupManageClick();

        void onScreenShareClick();

        void onAdapterDataChanged(List<PageViewData> pageViewDataList);

        void onSwipeDisabled();

        void onSwipeEnabled();
    }

    private final Context context;
    private PagerAdapterListener listener;
    /**
     * Starts empty, so getCount is 0 before setData.
     */
    private List<PageViewData> data = new ArrayList<>();
    private MeetMainView mainView;

    public MeetPagerAdapter(Context context) {
        this.context = context;
    }

    public void setListener(PagerAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<PageViewData> data) {
        this.data = data;
    }

    /**
     * Null until page 0 is first built, and replaced each time that page is rebuilt.
     */
    public MeetMainView getMainView() {
        return mainView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild every page on each
        // notifyDataSetChanged, so changed data is shown.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        PageViewData pageData = data.get(position);
        if (position == 0) {
            mainView = new MeetMainView(context);
            // The main view gets the page's first user, or null when the page has none.
            mainView.setUser(pageData.isEmpty() ? null : pageData.get(0));
            page = mainView;
        } else {
            GridLayout grid = new GridLayout(context);
            // Two columns fill by rows: three members give two in the first row and one below.
            grid.setColumnCount(2);
            for (UserStatusData user : pageData) {
                grid.addView(memberView(user));
            }
            page = grid;
        }
        container.addView(page);
        return page;
    }

    private View memberView(UserStatusData user) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_meet_member, null);
        FrameLayout videoLayout = view.findViewById(R.id.fl_video);
        TextureView video = user.mView;
        if (video != null) {
            // A view can have only one parent, so the video is taken out of its old page before it
            // is added here; adding it while still attached would throw.
            if (video.getParent() instanceof ViewGroup) {
                ((ViewGroup) video.getParent()).removeView(video);
            }
            videoLayout.addView(video);
        }
        TextView nameView = view.findViewById(R.id.tv_name);
        LessonMember member = user.getLessonMember();
        // Falls back to the puid when there is no member or no user name.
        nameView.setText(member != null && member.getUsername() != null ? member.getUsername() : user.getPuid());
        nameView.setActivated(user.containStatus(2));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null) {
            listener.onAdapterDataChanged(data);
        }
    }
}
