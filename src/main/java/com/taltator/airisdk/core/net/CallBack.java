package com.taltator.airisdk.core.net;

/**
 * Result of an SDK operation. Code 0 in the ResponseMod means success.
 */
public interface CallBack<T> {
    void onSuccess(ResponseMod<T> mod);

    void onFail(ResponseMod<T> mod);
}
