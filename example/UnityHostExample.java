import android.app.Activity;
import android.content.Intent;

import com.taltator.airisdk.core.R;
import com.taltator.sdk.bridge.TaltatorSdkUnityBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the Unity game's part on Robolectric, with the SDK server stand-in on loopback.
 * Every message the game receives is printed by the Unity stand-in (UnitySendMessage ...).
 * Run: mvn -B -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        SdkServer.start();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        Activity game = host.get();
        TaltatorSdkUnityBridge.onCreate(game, null);
        host.start().resume();

        System.out.println("getAreaServer: " + TaltatorSdkUnityBridge.getAreaServer(game));
        TaltatorSdkUnityBridge.init(game, "GooglePlay", "En", "EN-DEMO", "http://127.0.0.1:18080/ping");
        waitFor("OnInitNotify");

        TaltatorSdkUnityBridge.login(game);
        ShadowLooper.idleMainLooper();
        // No account is cached yet, so login opens the account screens; the player taps "Guest".
        Intent screens = shadowOf(game).getNextStartedActivity();
        System.out.println("login opened " + screens.getComponent().getShortClassName());
        Activity login = Robolectric.buildActivity(Class.forName(screens.getComponent().getClassName()).asSubclass(Activity.class), screens).setup().get();
        login.findViewById(R.id.btn_guest).performClick();
        // The new guest is offered to link an email; the player closes the offer.
        for (int i = 0; i < 1000 && login.findViewById(R.id.ll_7_days) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        login.findViewById(R.id.iv_close).performClick();
        waitFor("OnLoginNotify");
    }

    private static void waitFor(String method) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    if (m[2].contains("\"METHOD\":\"" + method + "\"")) {
                        return;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the game got no " + method);
    }
}
