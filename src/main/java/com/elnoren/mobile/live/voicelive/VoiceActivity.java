/*
 * Shows the voice live screen's title and one line naming the room id and stream, both read from
 * the VoiceParams that the starting intent carries under "voiceParams".
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.base.ui.BaseActivity;

/**
 * The voice live that the floating ball pushes ("voiceParams"): its room and stream.
 */
public class VoiceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the tv_stream view that is filled below.
        setContentView(R.layout.activity_voice);
        VoiceParams params = (VoiceParams) getIntent().getSerializableExtra("voiceParams");
        setTitle(R.string.vl_title);
        ((TextView) findViewById(R.id.tv_stream)).setText(getString(R.string.vl_stream, params.getLiveId(), params.getStreamName()));
    }
}
