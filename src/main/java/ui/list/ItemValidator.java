/*
 * accepts returns true for every holder unless overridden, while each subclass must supply
 * validate.
 */
package ui.list;

import android.support.v7.widget.RecyclerView;

/**
 * 列表项目有效性验证器
 *
 */
public abstract class ItemValidator {

    /**
     * adapter是否接受holder
     */
    public boolean accepts(RecyclerView.ViewHolder holder) {
        return true;
    }

    /**
     * 检查holder的数据是否有效
     */
    public abstract boolean validate(RecyclerView.ViewHolder viewHolder);

}
