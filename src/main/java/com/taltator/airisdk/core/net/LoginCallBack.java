package com.taltator.airisdk.core.net;

/**
 * Result of a server request that also carries the map reported to the game.
 */
public interface LoginCallBack<T> {
    void onSuccess(NetResponseMod<T> mod);

    void onFail(NetResponseMod<T> mod);
}
