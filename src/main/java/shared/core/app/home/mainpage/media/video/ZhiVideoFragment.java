package shared.core.app.home.mainpage.media.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.study.home.mainpage2.video.bean.ZhiVideoListParams;

/**
 * The short-video tab of a user's homepage (its list is not part of these screens).
 */
public class ZhiVideoFragment extends Fragment {
    public static ZhiVideoFragment newInstance(ZhiVideoListParams params) {
        ZhiVideoFragment fragment = new ZhiVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("params", params);
        fragment.setArguments(args);
        return fragment;
    }
}
