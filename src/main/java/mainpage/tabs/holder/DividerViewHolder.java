/*
 * Draws a section header row for the record list and reports its taps. bind sets the title, the
 * padding and which of the divider line, the right-hand link and the refresh control are visible,
 * based on the entry's category. A tap on the link goes straight to the listener. A tap on the
 * refresh control first plays a single short spin, and only the end of a spin that was not
 * cancelled calls onRefreshEnd.
 */
package mainpage.tabs.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.common.base.AppContext;
import app.core.common.util.DisplayUtils;
import app.core.mobile.study.home.mainpage.util.RecordUtils;

@NBSInstrumented
public class DividerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View dividerView;
    public TextView leftText;
    public TextView rightText;
    public View rightLayout;
    public DividerActionListener listener;

    public View container;
    public ImageView refreshIcon;
    public View refreshLayout;
    public Animation refreshAnimation;
    public TextView refreshText;
    /**
     * True between cancelling a started spin and the end callback that cancel produces; the end
     * handler consumes the flag and clears it.
     */
    private boolean refreshCancelling;

    public DividerViewHolder(View itemView) {
        super(itemView);
        dividerView = itemView.findViewById(R.id.view_divider);
        container = itemView.findViewById(R.id.fl_container);
        leftText = (TextView) itemView.findViewById(R.id.tv_left);
        rightText = (TextView) itemView.findViewById(R.id.tv_right);
        rightLayout = itemView.findViewById(R.id.ll_right);
        refreshLayout = itemView.findViewById(R.id.ll_right_refresh);
        refreshIcon = (ImageView) itemView.findViewById(R.id.iv_refresh);
        refreshText = (TextView) itemView.findViewById(R.id.tv_refresh);
        // The refresh control stays hidden until bind shows it for the recommend section.
        refreshText.setText(R.string.string_home_record_refresh);
        refreshLayout.setVisibility(View.GONE);

        // Both clickable areas route to this holder's onClick, which tells them apart by view
        // identity.
        rightLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
    }

    private void startRefreshAnimation() {
        // The animation is built once and reused for every later tap.
        if (refreshAnimation == null) {
            // One spin from 0 to 359 degrees about the icon's centre in 150 ms, played once;
            // fillAfter keeps the icon at its final angle.
            refreshAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setDuration(150);
            refreshAnimation.setRepeatCount(0);
            refreshAnimation.setFillAfter(true);
            refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The end of a cancelled spin, reported by cancel or posted by it, is no refresh.
                    if (refreshCancelling) {
                        refreshCancelling = false;
                    } else if (listener != null) {
                        listener.onRefreshEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // A tap during a running spin cancels it and starts it over. A burst of taps therefore
        // yields a single onRefreshEnd, when the last spin completes.
        if (!refreshAnimation.hasEnded()) {
            // cancel reports an end only for a spin that has started.
            refreshCancelling = refreshAnimation.hasStarted();
            refreshAnimation.cancel();
        }

        refreshIcon.startAnimation(refreshAnimation);
    }

    @Override
    public void onClick(View view) {
        // The NBS enter and exit calls bracket the whole handler for click instrumentation.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == rightLayout) {
            if (listener != null) {
                listener.onRightLayoutClick(view);
            }
        } else if(view == refreshLayout) {
            startRefreshAnimation();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void bind(ResourceLog log) {
        // Optional parts are hidden and the padding is reset to 18dp top and 5dp bottom first.
        // This clears the visibility and padding left by a recycled holder's previous section.
        dividerView.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        container.setPadding(0, dpToPx(18), 0, dpToPx(5));
        // Common section: 8dp top padding and the more link, with no divider line. Recent: the
        // more link and the divider line. Recommend: the refresh control and the divider line,
        // with no link. Any other category keeps the hidden defaults and sets no text.
        if (RecordUtils.isCommonRecord(log.getCataid())) {
            container.setPadding(0, dpToPx(8), 0, dpToPx(5));
            leftText.setText(R.string.string_home_common_record);
            rightText.setText(R.string.string_home_recent_more);
            rightLayout.setVisibility(View.VISIBLE);
        } else if (RecordUtils.isRecentRecord(log.getCataid())){
            leftText.setText(R.string.string_home_recent_record);
            rightText.setText(R.string.string_home_recent_more);
            rightLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else if (RecordUtils.isRecommend(log.getCataid())){
            leftText.setText(R.string.string_home_record_recommend);
            refreshLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(DividerActionListener listener) {
        this.listener = listener;
    }

    /**
     * Converts using the application context, so the holder needs no context of its own.
     */
    public int dpToPx(float dp) {
        return DisplayUtils.dpToPx(AppContext.getInstance().getContext(), dp);
    }

    public interface DividerActionListener {
        void onRightLayoutClick(View view);
        void onRefreshEnd();
    }

}
