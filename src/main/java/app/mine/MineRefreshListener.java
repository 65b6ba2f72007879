/*
 * Callback interface with a single no-argument method, onRefresh.
 */
package app.mine;

public interface MineRefreshListener {
    void onRefresh();
}
