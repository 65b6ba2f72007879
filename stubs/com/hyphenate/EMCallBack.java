/* Stand-in for the Hyphenate IM SDK's callback of an operation without a value (com.hyphenate.EMCallBack). */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
