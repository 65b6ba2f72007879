package com.elnoren.mobile.study.home.mainpage2;

import app.core.mobile.study.home.record.base.BaseRecordFragment;

/**
 * The home page's micro-read tab; its to-top button posts MainToTopClickEvent.From.MicroRead.
 */
public class MainPageMicroReadFragment extends BaseRecordFragment {
}
