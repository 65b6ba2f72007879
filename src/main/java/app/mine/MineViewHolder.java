package app.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 宽高都为 0 且没有布局参数时使用默认布局参数（宽度填满，高度自适应）
 */
public class MineViewHolder extends RecyclerView.ViewHolder {
    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT. A freshly inflated view is always 0×0, so the
     * defaults are only applied when the view came without layout params of its own.
     */
    public MineViewHolder(View itemView) {
        super(itemView);
        if (itemView.getWidth() == 0 && itemView.getHeight() == 0
                && itemView.getLayoutParams() == null) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        }
    }
}
