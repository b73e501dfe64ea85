package com.taltator.sdk.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.base.BaseService;
import com.taltator.airisdk.core.config.MyActivityManager;
import com.taltator.airisdk.core.fragment.FragmentOperateManager;
import com.taltator.airisdk.core.fragment.LoginActivity;
import com.taltator.airisdk.core.plugins.core.CoreService;
import com.taltator.airisdk.core.utils.TipUtil;
import com.taltator.airisdk.plugins.customer.aihelp.AiHelpComponent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import sdkserver.SdkServer;

/**
 * Plays the game for the tests: the server stand-in, a game activity, the messages Unity gets, and
 * the player's hands on the SDK's screens.
 */
public class GameHost {
    public static final String EMAIL = "player@example.com";
    public final SdkServer server = SdkServer.start();
    public final ActivityController<Activity> controller;
    public final Activity game;

    /**
     * Android state is new for each test but the SDK's statics are not: the replies a former test
     * left under way arrive first, then what it left behind is dropped (hosts, activities, started
     * flags, throttles, cached roots, the SDK's preferences). The new game activity, resumed after
     * onCreate, is the current one.
     */
    public GameHost() throws Exception {
        OkHttpClient client = (OkHttpClient) field(BaseService.class, "CLIENT").get(null);
        until(() -> {
            idle();
            return client.dispatcher().runningCallsCount() == 0;
        });
        LoginActivity.isDestroyCallBcak = false;
        ((Collection<?>) field(FragmentOperateManager.class, "hosts").get(FragmentOperateManager.getInstance())).clear();
        ((Collection<?>) field(MyActivityManager.class, "activities").get(MyActivityManager.getInstance())).clear();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        field(CoreService.class, "loadingErrorMsg").set(null, false);
        field(AiHelpComponent.class, "mInitFlag").set(AiHelpComponent.getInstance(), false);
        field(TipUtil.class, "instance").set(null, null);
        app().getSharedPreferences("airisdk_sp", 0).edit().clear().commit();
        server.reset();
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(Activity.class).create();
        game = controller.get();
        TaltatorSdkUnityBridge.onCreate(game, null);
        controller.start().resume();
        idle();
    }

    /** A game that inited the SDK for this area on Google Play. */
    public GameHost(String area) throws Exception {
        this("GooglePlay", area);
    }

    public GameHost(String store, String area) throws Exception {
        this();
        init(store, area);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public JsonObject appConfig() {
        return server.settings().getAsJsonObject("APP_CONFIG");
    }

    public JsonObject storeConfig() {
        return server.settings().getAsJsonObject("STORE_CONFIG");
    }

    public JSONObject init(String area) throws Exception {
        return init("GooglePlay", area);
    }

    /**
     * Inits the SDK for a store and an area, waits for OnInitNotify and the error list, and forgets
     * the activities init started.
     */
    public JSONObject init(String store, String area) throws Exception {
        TaltatorSdkUnityBridge.init(game, store, area, area.toUpperCase() + "-DEMO", "http://127.0.0.1:18080/ping");
        JSONObject r = await("OnInitNotify");
        until(() -> !TaltatorSdkUnityBridge.queryErrorMsg(game, 900).isEmpty());
        shadowOf(app()).clearNextStartedActivities();
        return r;
    }

    /** First login as this device's guest; the email link offer is skipped for 7 days. */
    public JSONObject guest() throws Exception {
        PopupWindow before = popup();
        TaltatorSdkUnityBridge.login(game);
        Activity login = next();
        click(login, R.id.btn_guest);
        until(() -> login.findViewById(R.id.cb_7_days) != null);
        click(login, R.id.cb_7_days);
        click(login, R.id.iv_close);
        return loggedIn(before);
    }

    /** The login result, once the welcome banner (its account request ends the login) replaced the popup shown before. */
    public static JSONObject loggedIn(PopupWindow before) throws Exception {
        JSONObject r = await("OnLoginNotify");
        until(() -> popup() != before && popup().getContentView().findViewById(R.id.tv_login_name) != null);
        return r;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until done (30 s at most: Play Billing answers an unset-up client after about 9 s). */
    public static void until(Callable<Boolean> done) throws Exception {
        assertTrue(poll(done));
    }

    private static boolean poll(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        return done.call();
    }

    /** Runs the main looper until Unity got a CallBack whose METHOD is the given one, and takes it. */
    public static JSONObject await(String method) throws Exception {
        JSONObject[] found = new JSONObject[1];
        boolean got = poll(() -> {
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    if (found[0] == null && method.equals(new JSONObject(m[2]).optString("METHOD"))) {
                        found[0] = new JSONObject(m[2]);
                        UnityPlayer.messages.remove(m);
                        break;
                    }
                }
            }
            return found[0] != null;
        });
        if (!got) {
            throw new AssertionError("Unity got no " + method);
        }
        return found[0];
    }

    /** The R_CODE of the next such callback. */
    public static int code(String method) throws Exception {
        return await(method).getInt("R_CODE");
    }

    /** The newest intent started (a chooser's target for a chooser). */
    public static Intent started() throws Exception {
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent i = shadowOf(app()).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    /**
     * Waits for the SDK to start its hosts and creates the earliest one still pending, as Android
     * would (Robolectric hands the started intents out newest first; the others are dropped).
     */
    public static <T extends Activity> T next() throws Exception {
        Intent[] last = new Intent[1];
        until(() -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                last[0] = i.getComponent() != null ? i : last[0];
            }
            return last[0] != null;
        });
        return create(last[0]);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T create(Intent intent) throws Exception {
        T host = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return host;
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    public static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_text)).getText().toString();
    }

    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_title)).getText().toString();
    }

    public static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }
}
