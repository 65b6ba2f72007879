/* Stand-in for the Hyphenate IM SDK's callback of an operation with a value (com.hyphenate.EMValueCallBack). */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String error);
}
