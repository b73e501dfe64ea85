package com.taltator.sdk.bridge;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the Unity bridge: sends results to the game's Unity GameObject.
 */
public abstract class AbsSDKUnityBridge {
    /** The Unity GameObject that receives the SDK's messages. */
    public static final String GAME_OBJECT = "TaltatorSDK";

    /**
     * Calls method on the SDK GameObject with message (UnitySendMessage is safe from any thread).
     */
    protected static void sendMessageToUnity(Activity activity, String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }
}
