package home.mainpage;

import app.core.mobile.study.home.record.base.BaseRecordFragment;

/**
 * The home page's attention tab (the feed of followed users); its to-top button posts
 * MainToTopClickEvent.From.Attention.
 */
public class AttentionFragment extends BaseRecordFragment {
}
