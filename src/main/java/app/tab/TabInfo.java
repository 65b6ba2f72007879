/*
 * Pairs a tab title with the fragment it shows. Either can be set by constructor or setter, and
 * both stay null after the no-argument constructor.
 */
package app.tab;

import android.support.v4.app.Fragment;

public class TabInfo {
    public String title;
    public Fragment fragment;

    public TabInfo() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public TabInfo(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

}
