package com.taltator.sdk.bridge;

import android.app.Activity;

import com.taltator.airisdk.core.fragment.FragmentOperateManager;
import com.taltator.airisdk.core.fragment.LoginActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;

/**
 * Plays the game for the tests: the server stand-in, a game activity, and the messages Unity gets.
 */
public class GameHost {
    public final SdkServer server = SdkServer.start();
    public final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
    public final Activity game = controller.get();

    /**
     * Android state is new for each test but the SDK's statics are not: screens a former test left
     * open are closed, and the new game activity, resumed after onCreate, is the current one.
     */
    public GameHost() {
        server.reset();
        UnityPlayer.messages.clear();
        FragmentOperateManager.getInstance().closeAllFragment();
        LoginActivity.isDestroyCallBcak = false;
        TaltatorSdkUnityBridge.onCreate(game, null);
        controller.start().resume();
        idle();
    }

    /** Inits the SDK for an area and waits for OnInitNotify. */
    public JSONObject init(String area) throws Exception {
        TaltatorSdkUnityBridge.init(game, "GooglePlay", area, area.toUpperCase() + "-DEMO", "http://127.0.0.1:18080/ping");
        return await("OnInitNotify");
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until Unity got a CallBack whose METHOD is the given one (10 s at most). */
    public static JSONObject await(String method) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    JSONObject json = new JSONObject(m[2]);
                    if (method.equals(json.optString("METHOD"))) {
                        UnityPlayer.messages.remove(m);
                        return json;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity got no " + method);
    }
}
