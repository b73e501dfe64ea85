package com.taltator.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.fragment.BackgroundAct;
import com.taltator.airisdk.core.fragment.LoginActivity;
import com.taltator.airisdk.core.fragment.NetCheckFragment;
import com.taltator.airisdk.core.fragment.NetCheckPortraitFragment;
import com.taltator.airisdk.core.plugins.core.CoreService;
import com.taltator.airisdk.plugins.customer.aihelp.AiHelpComponent;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Pages, support and sharing (JOBS 18-26), started through the bridge on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesSupportShareTest {
    private static final String HELP = "http://127.0.0.1:18080/help";

    /** Inits the SDK, waits for the error list and forgets the activities init started. */
    private static GameHost start(GameHost h) throws Exception {
        resetStatics();
        h.init("En");
        until(() -> !TaltatorSdkUnityBridge.queryErrorMsg(h.game, 900).isEmpty());
        shadowOf(h.game).clearNextStartedActivities();
        return h;
    }

    /**
     * Statics that GameHost does not reset: an error-list load that a former test's end cut off
     * (no later load would start), AIHelp started by a former test, and FileProvider's roots
     * cached from a former test's data dir.
     */
    private static void resetStatics() throws Exception {
        Field loading = CoreService.class.getDeclaredField("loadingErrorMsg");
        loading.setAccessible(true);
        loading.set(null, false);
        Field aiHelp = AiHelpComponent.class.getDeclaredField("mInitFlag");
        aiHelp.setAccessible(true);
        aiHelp.set(AiHelpComponent.getInstance(), false);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static JsonObject appConfig(GameHost h) {
        return h.server.settings().getAsJsonObject("APP_CONFIG");
    }

    private static JsonObject storeConfig(GameHost h) {
        return h.server.settings().getAsJsonObject("STORE_CONFIG");
    }

    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            GameHost.idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The SDK host the last call started, created as Android would. */
    private static Activity opened(Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BackgroundAct.class.getName(), intent.getComponent().getClassName());
        Activity act = Robolectric.buildActivity(BackgroundAct.class, intent).setup().get();
        GameHost.idle();
        return act;
    }

    /** The intent the last call started (the chooser's target for a chooser). */
    private static Intent started(Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    private static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl();
    }

    /** The text of the error dialog the last call opened. */
    private static String errorDialog(Activity from) throws Exception {
        opened(from);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_text)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_title)).getText().toString();
    }

    private static void install(Activity game, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private static LinearLayout sharePopup() {
        GameHost.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.ll_share);
    }

    private static File image(Activity game) throws Exception {
        File file = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void loginGuest(GameHost h) throws Exception {
        TaltatorSdkUnityBridge.login(h.game);
        GameHost.idle();
        Intent intent = shadowOf(h.game).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.btn_guest).performClick();
        GameHost.await("OnLoginNotify");
        shadowOf(h.game).clearNextStartedActivities();
    }

    @Test
    public void showWebViewOpensThePageOrTheBrowser() throws Exception {
        GameHost h = start(new GameHost());
        TaltatorSdkUnityBridge.showWebView(h.game, 0, "Notice", HELP + "?a=1&mode=x", "");
        Activity page = opened(h.game);
        assertEquals("Notice", ((TextView) page.findViewById(R.id.tv_webview_title)).getText().toString());
        assertEquals(HELP + "?a=1&mode=sdk", loadedUrl(page));
        page.findViewById(R.id.tv_webview_back).performClick();
        assertTrue(page.isFinishing());

        TaltatorSdkUnityBridge.showWebView(h.game, 1, "Notice", HELP, "");
        Intent browser = started(h.game);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HELP + "?mode=sdk", browser.getDataString());

        TaltatorSdkUnityBridge.showWebView(h.game, 0, "Notice", "", "");
        GameHost.idle();
        assertNull(shadowOf(h.game).getNextStartedActivity());
    }

    @Test
    public void autoLoginUrlsAreRewrittenOnlyForListedHosts() throws Exception {
        GameHost h = start(new GameHost());
        String[][] cases = {
                {"http://127.0.0.1:18080/a?mode=web&x=1&x=2#top", "http://127.0.0.1:18080/a?x=1&x=2&mode=sdk#top"},
                {"https://example.com/a?mode=web", "https://example.com/a?mode=web"},
                {"about:blank", "about:blank"}};
        for (String[] c : cases) {
            TaltatorSdkUnityBridge.showWebView(h.game, 1, "", c[0], "");
            assertEquals(c[1], started(h.game).getDataString());
        }
        // Logged in, a page with an id opens the server's signed login URL.
        loginGuest(h);
        TaltatorSdkUnityBridge.showWebView(h.game, 1, "", HELP, "EN-DEMO");
        String url = started(h.game).getDataString();
        assertTrue(url, url.matches(HELP + "\\?token=\\w+&pid=EN-DEMO&mode=sdk"));
    }

    @Test
    public void showSurveyOpensTheServersSurveyAsConfigured() throws Exception {
        GameHost h = start(new GameHost());
        loginGuest(h);
        TaltatorSdkUnityBridge.showSurvey(h.game, "spring", "player1", "https://game.example/notify", "x");
        Activity page = opened(h.game);
        assertTrue(loadedUrl(page), loadedUrl(page).matches("http://127.0.0.1:18080/survey\\?activity=spring&uid=\\d+&game=player1"));
        page.findViewById(R.id.tv_webview_close).performClick();

        appConfig(h).addProperty("SURVEY_POPUP_TYPE", "Browser");
        start(h);
        TaltatorSdkUnityBridge.showSurvey(h.game, "spring", "player1", "", "");
        assertTrue(started(h.game).getDataString().startsWith("http://127.0.0.1:18080/survey?activity=spring"));

        h.server.failPath("user/survey", 100801);
        TaltatorSdkUnityBridge.showSurvey(h.game, "spring", "player1", "", "");
        assertEquals(100801, GameHost.await("OnUserSurveyNotify").getInt("R_CODE"));
    }

    @Test
    public void showAiHelpOpensTheHelpPage() throws Exception {
        GameHost h = start(new GameHost());
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        Activity page = opened(h.game);
        assertEquals("Contact customer service", ((TextView) page.findViewById(R.id.tv_webview_title)).getText().toString());
        assertEquals(HELP, loadedUrl(page));
    }

    @Test
    public void customerServiceFollowsTheSettings() throws Exception {
        GameHost h = new GameHost();
        storeConfig(h).addProperty("CUSTOMER_TYPE", 1);
        start(h);
        int shown = AIHelpSupport.shownFaqs.size();
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        until(() -> AIHelpSupport.shownFaqs.size() == shown + 1);

        storeConfig(h).addProperty("CUSTOMER_TYPE", 3);
        start(h);
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        GameHost.idle();
        ClipboardManager clipboard = (ClipboardManager) h.game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The support address support@example.com has been copied to the clipboard.", toast());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Mail";
        shadowOf(h.game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        Intent mail = started(h.game);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Any other type takes the help page of the store's entry in the asset config.
        storeConfig(h).addProperty("CUSTOMER_TYPE", 0);
        storeConfig(h).addProperty("CUSTOMER_SERVICE_URL", "http://127.0.0.1:18080/other");
        storeConfig(h).getAsJsonObject("AI_HELP").addProperty("DisplayType", "Browser");
        start(h);
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        assertEquals(HELP, started(h.game).getDataString());

        storeConfig(h).getAsJsonObject("AI_HELP").addProperty("Enable", "0");
        start(h);
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        assertEquals("101603:Customer support is not available.", errorDialog(h.game));
    }

    @Test
    @Config(qualifiers = "land")
    public void showNetworkTestChecksAndReports() throws Exception {
        GameHost h = start(new GameHost());
        TaltatorSdkUnityBridge.showNetworkTest(h.game, "http://127.0.0.1:9/");
        Activity host = opened(h.game);
        Fragment screen = host.getFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals(NetCheckFragment.class, screen.getClass());
        TextView status = host.findViewById(R.id.net_check_status);
        until(() -> status.getText().toString().startsWith("Results sent"));
        ViewGroup list = host.findViewById(R.id.net_check_list);
        assertEquals(2, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("OK"));
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().contains("Failed"));
        JsonObject report = h.server.networkReports().get(0);
        assertEquals("http://127.0.0.1:9/", report.get("GameServerUrl").getAsString());
        assertEquals(2, report.getAsJsonArray("Results").size());
        assertTrue(status.getText().toString().endsWith(report.get("ID").getAsString()));
        host.findViewById(R.id.net_check_close).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void networkTestIsPortraitAndCanBeDisabled() throws Exception {
        GameHost h = start(new GameHost());
        TaltatorSdkUnityBridge.showNetworkTest(h.game, "");
        assertEquals(NetCheckPortraitFragment.class, opened(h.game).getFragmentManager().findFragmentById(R.id.fl_container).getClass());

        h.server.settings().getAsJsonObject("DETECTION_ADDRESS").addProperty("ENABLE_MANUAL", false);
        start(h);
        TaltatorSdkUnityBridge.showNetworkTest(h.game, "");
        assertEquals("101602:The network test is not available.", errorDialog(h.game));
    }

    @Test
    public void systemShareSharesText() throws Exception {
        GameHost h = start(new GameHost());
        TaltatorSdkUnityBridge.systemShare(h.game, "Play with me", "");
        Intent send = started(h.game);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, GameHost.await("OnSystemShareNotify").getInt("R_CODE"));
    }

    @Test
    public void systemShareImageGoesThroughTheFileProvider() throws Exception {
        GameHost h = start(new GameHost());
        TaltatorSdkUnityBridge.systemShare(h.game, "", image(h.game).getPath());
        Uri uri = started(h.game).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.taltator.airisdk.core.fileprovider/files/shot.png", uri.toString());
        assertEquals(0, GameHost.await("OnSystemShareNotify").getInt("R_CODE"));

        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(h.game.getFilesDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        TaltatorSdkUnityBridge.systemShare(h.game, "", text.getPath());
        assertEquals(300100, GameHost.await("OnSystemShareNotify").getInt("R_CODE"));
        TaltatorSdkUnityBridge.systemShare(h.game, "", "");
        assertEquals(100600, GameHost.await("OnSystemShareNotify").getInt("R_CODE"));
    }

    @Test
    public void shareShowsThePlatformsAndSharesToTheChosenApp() throws Exception {
        GameHost h = start(new GameHost());
        install(h.game, "com.facebook.katana");
        String json = "{structType:'image',imageData:'" + image(h.game).getPath() + "'}";
        TaltatorSdkUnityBridge.share(h.game, json);
        LinearLayout row = sharePopup();
        assertEquals(3 + 3, row.getChildCount());
        row.getChildAt(1).performClick();
        assertEquals(0, GameHost.await("OnSystemShareNotify").getInt("R_CODE"));
        Intent send = started(h.game);
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("content://com.taltator.airisdk.core.fileprovider/files/shot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        TaltatorSdkUnityBridge.share(h.game, json);
        sharePopup().findViewById(R.id.iv_close).performClick();
        assertEquals(300103, GameHost.await("OnSystemShareNotify").getInt("R_CODE"));
    }

    @Test
    public void sharePlatformsFollowTheSettingsAndInstalledApps() throws Exception {
        GameHost h = new GameHost();
        JsonObject share = appConfig(h).getAsJsonObject("SHARE");
        share.getAsJsonObject("Facebook").addProperty("Enabled", false);
        share.getAsJsonObject("Twitter").addProperty("Enabled", false);
        start(h);
        String image = "{structType:'Image',imageData:'" + image(h.game).getPath() + "'}";
        TaltatorSdkUnityBridge.share(h.game, image);
        LinearLayout row = sharePopup();
        assertEquals(3 + 1, row.getChildCount());
        row.getChildAt(1).performClick();
        assertEquals(0, GameHost.await("OnSystemShareNotify").getInt("R_CODE"));
        GameHost.idle();
        assertEquals("300102:The app to share with is not installed.", toast());
        install(h.game, "com.instagram.android");
        TaltatorSdkUnityBridge.share(h.game, image);
        sharePopup().getChildAt(1).performClick();
        assertEquals(0, GameHost.await("OnSystemShareNotify").getInt("R_CODE"));
        assertEquals("com.instagram.android", started(h.game).getPackage());

        TaltatorSdkUnityBridge.share(h.game, "{structType:'webpage',webpageUrl:'https://example.com'}");
        assertEquals(300101, GameHost.await("OnSystemShareNotify").getInt("R_CODE"));

        share.getAsJsonObject("Twitter").addProperty("Enabled", true);
        start(h);
        install(h.game, "com.twitter.android");
        TaltatorSdkUnityBridge.share(h.game, "{structType:'webpage',webpageUrl:'https://example.com'}");
        row = sharePopup();
        assertEquals(3 + 1, row.getChildCount());
        row.getChildAt(1).performClick();
        Intent send = started(h.game);
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void requestStoreReviewOpensTheMarket() throws Exception {
        GameHost h = start(new GameHost());
        TaltatorSdkUnityBridge.requestStoreReview(h.game);
        Intent market = started(h.game);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + h.game.getPackageName(), market.getDataString());
    }

    @Test
    public void queryTextLegalityReportsTheServersVerdict() throws Exception {
        GameHost h = start(new GameHost());
        TaltatorSdkUnityBridge.queryTextLegality(h.game, "you idiot");
        JSONObject r = GameHost.await("OnQueryTextLegalityNotify");
        assertEquals(0, r.getInt("R_CODE"));
        assertFalse(r.getBoolean("LEGALITY"));
        assertEquals("you idiot", r.getString("SOURCE_TEXT"));
        assertEquals("you *****", r.getString("CENSORED_TEXT"));
        TaltatorSdkUnityBridge.queryTextLegality(h.game, "hello");
        assertTrue(GameHost.await("OnQueryTextLegalityNotify").getBoolean("LEGALITY"));

        h.server.failPath("app/check-text", 900);
        TaltatorSdkUnityBridge.queryTextLegality(h.game, "hello");
        r = GameHost.await("OnQueryTextLegalityNotify");
        assertEquals(900, r.getInt("R_CODE"));
        assertFalse(r.getBoolean("LEGALITY"));
    }

    @Test
    public void queryErrorMsgAnswersFromTheCachedList() throws Exception {
        GameHost h = start(new GameHost());
        assertEquals("Customer support is not available.", TaltatorSdkUnityBridge.queryErrorMsg(h.game, 101603));
        assertEquals("", TaltatorSdkUnityBridge.queryErrorMsg(h.game, 424242));
    }
}
