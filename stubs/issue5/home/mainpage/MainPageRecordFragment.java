/* Temporary stand-in for the project's records tab, src/main/java/home/mainpage/MainPageRecordFragment.java, which
   is not yet in the build (issue 5). MainPageFragment tests its pages against this type and MainPageViewModel puts
   it on the "record" tab. It lies under stubs/issue5/ because the pom's exclude line for the real file matches
   home/mainpage/MainPageRecordFragment.java in every source root; delete it when issue 5 drops that line. */
package home.mainpage;

import app.core.mobile.study.home.record.base.BaseRecordFragment;

public class MainPageRecordFragment extends BaseRecordFragment {
    public static MainPageRecordFragment newInstance() {
        return new MainPageRecordFragment();
    }
}
