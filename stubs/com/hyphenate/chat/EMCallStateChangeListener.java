/* Stand-in for the Hyphenate IM SDK's call state listener (com.hyphenate.chat.EMCallStateChangeListener): the
   states and errors that the voice call reports. */
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState {
        ACCEPTED, DISCONNECTED
    }

    enum CallError {
        ERROR_NONE, ERROR_BUSY, REJECTED
    }

    void onCallStateChanged(CallState state, CallError error);
}
