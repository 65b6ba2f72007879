/*
 * Renders the section header row of the record list and reports its two actions. bind shows one of
 * three header layouts, chosen by the log's category. A tap on the right link calls the listener's
 * onMoreClick at once. A tap on the refresh link first plays a short spin of the refresh icon and
 * calls onRefreshFinished only when that spin ends without being cancelled. The refreshCancelling
 * flag links startRefreshAnimation to the end callback of the one shared animation.
 */
package app.core.feature.study.home.mainpage.unit.record;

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
import app.core.feature.study.home.mainpage.records.RecordUtils;

@NBSInstrumented
public class DividerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View dividerView;
    public View containerView;
    public TextView leftText;
    public TextView rightText;
    public View rightLayout;
    public View refreshLayout;
    public ImageView refreshIcon;
    public TextView refreshText;

    /**
     * Set through setListener on each bind; while it is null, taps on the links do nothing beyond
     * the spin.
     */
    public DividerActionListener listener;

    /**
     * Created on the first refresh tap and reused for every later tap.
     */
    public Animation rotateAnimation;

    /**
     * True while a running spin is being cancelled for a restart, so its end callback is swallowed
     * instead of triggering a refresh.
     */
    private boolean refreshCancelling;

    public DividerHolder(View itemView) {
        super(itemView);
        dividerView = itemView.findViewById(R.id.view_divider);
        containerView = itemView.findViewById(R.id.fl_container);
        leftText = itemView.findViewById(R.id.tv_left);
        rightText = itemView.findViewById(R.id.tv_right);
        rightLayout = itemView.findViewById(R.id.ll_right);
        refreshLayout = itemView.findViewById(R.id.ll_right_refresh);
        refreshIcon = itemView.findViewById(R.id.iv_refresh);
        refreshText = itemView.findViewById(R.id.tv_refresh);
        refreshText.setText(R.string.string_home_record_refresh);

        // Hidden until bind finds that the header belongs to the recommend section.
        refreshLayout.setVisibility(View.GONE);

        rightLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
    }

    public void bind(ResourceLog log) {
        // Everything bind may show is first hidden and the padding reset, because a recycled
        // holder keeps the state of the row it last displayed. The default padding is 18dp on top
        // and 5dp below; the common section tightens the top to 8dp. A log in none of the three
        // categories changes nothing else, so its left text stays as the previous binding left it.
        dividerView.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        containerView.setPadding(0, toPx(18), 0, toPx(5));
        if (RecordUtils.isCommonRecord(log.getCataid())) {
            containerView.setPadding(0, toPx(8), 0, toPx(5));
            // 更多
            leftText.setText(R.string.string_home_common_record);
            rightText.setText(R.string.string_home_recent_more);
            rightLayout.setVisibility(View.VISIBLE);
        } else if (RecordUtils.isRecentRecord(log.getCataid())) {
            // 最近使用
            leftText.setText(R.string.string_home_recent_record);
            rightText.setText(R.string.string_home_recent_more);
            rightLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else if (RecordUtils.isRecommendRecord(log.getCataid())) {
            // 推荐
            leftText.setText(R.string.string_home_record_recommend);
            refreshLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts dp to pixels through the application-wide context rather than the item view's.
     */
    public int toPx(float dp) {
        return DisplayUtils.dp2px(AppContext.getInstance().getContext(), dp);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the two links registered in the constructor arrive here; the refresh link reaches
        // the listener later, from the animation end.
        if (v == rightLayout) {
            if (listener != null) {
                listener.onMoreClick(v);
            }
        } else if (v == refreshLayout) {
            startRefreshAnimation();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void startRefreshAnimation() {
        if (rotateAnimation == null) {
            // A full turn from 0 to 359 degrees around the icon's center, in 150 ms at constant
            // speed, played once; fillAfter keeps the final angle after it stops.
            rotateAnimation = new RotateAnimation(0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(150);
            rotateAnimation.setRepeatCount(0);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The end of a cancelled spin, reported by cancel or posted by it, is no refresh.
                    if (refreshCancelling) {
                        refreshCancelling = false;
                    } else if (listener != null) {
                        listener.onRefreshFinished();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // A second tap during a spin restarts it: the flag is set, the running spin is cancelled
        // and its end ignored, and only the restarted spin's end calls onRefreshFinished, so two
        // quick taps yield one refresh. hasEnded is also false for an animation that has not
        // started yet.
        if (!rotateAnimation.hasEnded()) {
            // cancel reports an end only for a spin that has started.
            refreshCancelling = rotateAnimation.hasStarted();
            rotateAnimation.cancel();
        }
        refreshIcon.startAnimation(rotateAnimation);
    }

    /**
     * Replaces any earlier listener; the adapter calls this on every bind.
     */
    public void setListener(DividerActionListener listener) {
        this.listener = listener;
    }

    public interface DividerActionListener {
        void onMoreClick(View view);

        void onRefreshFinished();
    }
}
