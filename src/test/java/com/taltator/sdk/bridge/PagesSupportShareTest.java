package com.taltator.sdk.bridge;

import static com.taltator.sdk.bridge.GameHost.*;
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
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.fragment.BackgroundAct;
import com.taltator.airisdk.core.fragment.NetCheckFragment;
import com.taltator.airisdk.core.fragment.NetCheckPortraitFragment;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pages, support and sharing, started through the bridge on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesSupportShareTest {
    /**
     * The help page on the local server. Several tests compare loaded or browsed URLs with it,
     * sometimes with a query appended.
     */
    private static final String HELP = "http://127.0.0.1:18080/help";

    /**
     * Robolectric's WebView shadow records each loadUrl call without loading anything, so this
     * returns the URL the page last asked for.
     */
    private static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl();
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager, so a check for this package
     * finds it installed; nothing else about the app is set.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Runs pending main-looper work first so the popup has had its chance to show. It then asserts
     * that it is showing and returns the row of share entries in its content view.
     */
    private static LinearLayout sharePopup() {
        idle();
        assertTrue(popup().isShowing());
        return popup().getContentView().findViewById(R.id.ll_share);
    }

    /**
     * Writes a 4x4 ARGB PNG as shot.png in the app's files directory; the share tests expect the
     * file-provider URI ending in files/shot.png for it. The stream is closed before the file is
     * handed out.
     */
    private static File image() throws Exception {
        File file = new File(app().getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void showWebViewOpensThePageOrTheBrowser() throws Exception {
        GameHost h = new GameHost("En");
        // Mode 0 opens the page in the app: the title is shown as given and the existing mode=x
        // value is replaced by mode=sdk, while a=1 keeps its place.
        TaltatorSdkUnityBridge.showWebView(h.game, 0, "Notice", HELP + "?a=1&mode=x", "");
        BackgroundAct page = next();
        assertEquals("Notice", text(page, R.id.tv_webview_title));
        assertEquals(HELP + "?a=1&mode=sdk", loadedUrl(page));
        page.findViewById(R.id.tv_webview_back).performClick();
        assertTrue(page.isFinishing());

        // Mode 1 sends the URL to a browser instead; with no query present, mode=sdk is appended
        // as the only parameter.
        TaltatorSdkUnityBridge.showWebView(h.game, 1, "Notice", HELP, "");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HELP + "?mode=sdk", browser.getDataString());

        // An empty URL starts nothing; idling first lets any posted work run before the check.
        TaltatorSdkUnityBridge.showWebView(h.game, 0, "Notice", "", "");
        idle();
        assertNull(shadowOf(h.game).getNextStartedActivity());
    }

    @Test
    public void autoLoginUrlsAreRewrittenOnlyForListedHosts() throws Exception {
        GameHost h = new GameHost("En");
        // Each pair is an input URL and the URL the browser must get. On the local host the mode
        // parameter moves to the end as mode=sdk, while repeated keys and the fragment stay. Other
        // hosts and about:blank pass through untouched.
        String[][] cases = {
                {"http://127.0.0.1:18080/a?mode=web&x=1&x=2#top", "http://127.0.0.1:18080/a?x=1&x=2&mode=sdk#top"},
                {"https://example.com/a?mode=web", "https://example.com/a?mode=web"},
                {"about:blank", "about:blank"}};
        for (String[] c : cases) {
            TaltatorSdkUnityBridge.showWebView(h.game, 1, "", c[0], "");
            assertEquals(c[1], started().getDataString());
        }
        // Logged in, a page with an id opens the server's signed login URL.
        h.guest();
        TaltatorSdkUnityBridge.showWebView(h.game, 1, "", HELP, "EN-DEMO");
        String url = started().getDataString();
        // The token differs per session, so only its shape (word characters) is matched, along
        // with the fixed order token, pid, mode.
        assertTrue(url, url.matches(HELP + "\\?token=\\w+&pid=EN-DEMO&mode=sdk"));
    }

    @Test
    public void showSurveyOpensTheServersSurveyAsConfigured() throws Exception {
        GameHost h = new GameHost("En");
        h.guest();
        // The survey URL carries the activity, the numeric uid of the logged-in user and the
        // game-side id. The notify URL and the last argument do not appear in it.
        TaltatorSdkUnityBridge.showSurvey(h.game, "spring", "player1", "https://game.example/notify", "x");
        BackgroundAct page = next();
        assertTrue(loadedUrl(page), loadedUrl(page).matches("http://127.0.0.1:18080/survey\\?activity=spring&uid=\\d+&game=player1"));
        page.findViewById(R.id.tv_webview_close).performClick();

        // With SURVEY_POPUP_TYPE set to Browser, the same call starts a browser intent after init.
        h.appConfig().addProperty("SURVEY_POPUP_TYPE", "Browser");
        h.init("En");
        TaltatorSdkUnityBridge.showSurvey(h.game, "spring", "player1", "", "");
        assertTrue(started().getDataString().startsWith("http://127.0.0.1:18080/survey?activity=spring"));

        // When the server fails the survey path with 100801, that code reaches the game through
        // OnUserSurveyNotify.
        h.server.failPath("user/survey", 100801);
        TaltatorSdkUnityBridge.showSurvey(h.game, "spring", "player1", "", "");
        assertEquals(100801, code("OnUserSurveyNotify"));
    }

    /** The help page by default; AIHelp, the address or a mail app, the asset entry's page by type; 101603 when disabled. */
    @Test
    public void customerServiceFollowsTheSettings() throws Exception {
        GameHost h = new GameHost("En");
        // With the default settings, the help page opens in the app under the fixed
        // customer-service title.
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        BackgroundAct page = next();
        assertEquals("Contact customer service", text(page, R.id.tv_webview_title));
        assertEquals(HELP, loadedUrl(page));

        h.storeConfig().addProperty("CUSTOMER_TYPE", 1);
        h.init("En");
        // The count is read before the call, so the wait passes only once AIHelp has recorded one
        // more FAQ display.
        int shown = AIHelpSupport.shownFaqs.size();
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        until(() -> AIHelpSupport.shownFaqs.size() == shown + 1);

        // Type 3 with no mail app copies the address to the clipboard and tells the player in a
        // toast.
        h.storeConfig().addProperty("CUSTOMER_TYPE", 3);
        h.init("En");
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        idle();
        ClipboardManager clipboard = (ClipboardManager) h.game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The support address support@example.com has been copied to the clipboard.", toast());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Mail";
        // Registering a handler for a mailto SENDTO intent makes the next call open that mail app
        // with the address instead.
        shadowOf(h.game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Any other type takes the help page of the store's entry in the asset config.
        h.storeConfig().addProperty("CUSTOMER_TYPE", 0);
        // This URL is not the one expected below, which shows that type 0 ignores
        // CUSTOMER_SERVICE_URL. DisplayType Browser turns the page into a browser intent.
        h.storeConfig().addProperty("CUSTOMER_SERVICE_URL", "http://127.0.0.1:18080/other");
        h.storeConfig().getAsJsonObject("AI_HELP").addProperty("DisplayType", "Browser");
        h.init("En");
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        assertEquals(HELP, started().getDataString());

        // Enable "0" on the AI_HELP entry turns customer service off: a page is started for a
        // dialog showing 101603 and its message.
        h.storeConfig().getAsJsonObject("AI_HELP").addProperty("Enable", "0");
        h.init("En");
        TaltatorSdkUnityBridge.showAiHelp(h.game);
        GameHost.<BackgroundAct>next();
        assertEquals("101603:Customer support is not available.", dialogText());
    }

    @Test
    @Config(qualifiers = "land")
    public void showNetworkTestChecksAndReports() throws Exception {
        GameHost h = new GameHost("En");
        TaltatorSdkUnityBridge.showNetworkTest(h.game, "http://127.0.0.1:9/");
        BackgroundAct host = next();
        Fragment screen = host.getFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals(NetCheckFragment.class, screen.getClass());
        TextView status = host.findViewById(R.id.net_check_status);
        // The checks and the report run in the background, so the test waits for the status text
        // instead of idling once.
        until(() -> status.getText().toString().startsWith("Results sent"));
        ViewGroup list = host.findViewById(R.id.net_check_list);
        // Two lines result: the first reads OK and the second Failed. The report posted to the
        // server carries the given game-server URL and the same two results.
        assertEquals(2, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("OK"));
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().contains("Failed"));
        JsonObject report = h.server.networkReports().get(0);
        assertEquals("http://127.0.0.1:9/", report.get("GameServerUrl").getAsString());
        assertEquals(2, report.getAsJsonArray("Results").size());
        // The status ends with the ID of the report the server stored.
        assertTrue(status.getText().toString().endsWith(report.get("ID").getAsString()));
        host.findViewById(R.id.net_check_close).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void networkTestIsPortraitAndCanBeDisabled() throws Exception {
        GameHost h = new GameHost("En");
        TaltatorSdkUnityBridge.showNetworkTest(h.game, "");
        // An empty game-server URL still opens the test, in the portrait fragment.
        assertEquals(NetCheckPortraitFragment.class, GameHost.<BackgroundAct>next().getFragmentManager().findFragmentById(R.id.fl_container).getClass());

        // ENABLE_MANUAL false under DETECTION_ADDRESS in the server settings disables the manual
        // test after init, so a dialog shows 101602.
        h.server.settings().getAsJsonObject("DETECTION_ADDRESS").addProperty("ENABLE_MANUAL", false);
        h.init("En");
        TaltatorSdkUnityBridge.showNetworkTest(h.game, "");
        GameHost.<BackgroundAct>next();
        assertEquals("101602:The network test is not available.", dialogText());
    }

    @Test
    public void systemShareSharesTextAndImagesThroughTheFileProvider() throws Exception {
        GameHost h = new GameHost("En");
        // Text alone goes out as ACTION_SEND with EXTRA_TEXT and reports 0.
        TaltatorSdkUnityBridge.systemShare(h.game, "Play with me", "");
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, code("OnSystemShareNotify"));
        // An image path is shared as a content URI from the file provider, not as the file path
        // itself.
        TaltatorSdkUnityBridge.systemShare(h.game, "", image().getPath());
        Uri uri = started().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.taltator.airisdk.core.fileprovider/files/shot.png", uri.toString());
        assertEquals(0, code("OnSystemShareNotify"));

        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(h.game.getFilesDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        // A file that cannot be decoded ends with 300100; with neither text nor image the call
        // ends with 100600.
        TaltatorSdkUnityBridge.systemShare(h.game, "", text.getPath());
        assertEquals(300100, code("OnSystemShareNotify"));
        TaltatorSdkUnityBridge.systemShare(h.game, "", "");
        assertEquals(100600, code("OnSystemShareNotify"));
    }

    @Test
    public void shareShowsThePlatformsAndSharesToTheChosenApp() throws Exception {
        GameHost h = new GameHost("En");
        install("com.facebook.katana");
        // Keys are bare and strings single-quoted; the share call accepts this loose JSON.
        String json = "{structType:'image',imageData:'" + image().getPath() + "'}";
        TaltatorSdkUnityBridge.share(h.game, json);
        LinearLayout row = sharePopup();
        // The row holds three fixed children plus two per listed platform, three platforms here.
        // The first platform's clickable entry sits at index 1 and its label at index 2.
        assertEquals(3 + 3 * 2, row.getChildCount());
        assertEquals("Facebook", ((TextView) row.getChildAt(2)).getText().toString());
        // Choosing the first platform reports 0 and starts a send to that app's package with the
        // image's file-provider URI.
        row.getChildAt(1).performClick();
        assertEquals(0, code("OnSystemShareNotify"));
        Intent send = started();
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("content://com.taltator.airisdk.core.fileprovider/files/shot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        TaltatorSdkUnityBridge.share(h.game, json);
        // Closing the popup without a choice reports 300103.
        sharePopup().findViewById(R.id.iv_close).performClick();
        assertEquals(300103, code("OnSystemShareNotify"));
    }

    @Test
    public void sharePlatformsFollowTheSettingsAndInstalledApps() throws Exception {
        GameHost h = new GameHost();
        JsonObject share = h.appConfig().getAsJsonObject("SHARE");
        // With Facebook and Twitter off, one platform remains for images, so the row has 3 + 1 * 2
        // children.
        share.getAsJsonObject("Facebook").addProperty("Enabled", false);
        share.getAsJsonObject("Twitter").addProperty("Enabled", false);
        h.init("En");
        String image = "{structType:'Image',imageData:'" + image().getPath() + "'}";
        TaltatorSdkUnityBridge.share(h.game, image);
        LinearLayout row = sharePopup();
        assertEquals(3 + 1 * 2, row.getChildCount());
        // That platform's app is not installed: a toast shows 300102 and the popup stays, so its
        // close button still reports 300103.
        row.getChildAt(1).performClick();
        idle();
        assertEquals("300102:The app to share with is not installed.", toast());
        row.findViewById(R.id.iv_close).performClick();
        assertEquals(300103, code("OnSystemShareNotify"));
        // Once its package is installed, the same entry starts a send to it and reports 0.
        install("com.instagram.android");
        TaltatorSdkUnityBridge.share(h.game, image);
        sharePopup().getChildAt(1).performClick();
        assertEquals(0, code("OnSystemShareNotify"));
        assertEquals("com.instagram.android", started().getPackage());

        // With Facebook and Twitter off, a webpage share ends with 300101.
        TaltatorSdkUnityBridge.share(h.game, "{structType:'webpage',webpageUrl:'https://example.com'}");
        assertEquals(300101, code("OnSystemShareNotify"));

        // Turning Twitter back on and installing it leaves one platform for webpages. The page URL
        // is sent as EXTRA_TEXT to Twitter's package.
        share.getAsJsonObject("Twitter").addProperty("Enabled", true);
        h.init("En");
        install("com.twitter.android");
        TaltatorSdkUnityBridge.share(h.game, "{structType:'webpage',webpageUrl:'https://example.com'}");
        row = sharePopup();
        assertEquals(3 + 1 * 2, row.getChildCount());
        row.getChildAt(1).performClick();
        Intent send = started();
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void requestStoreReviewOpensTheMarket() throws Exception {
        GameHost h = new GameHost("En");
        // The market link names the game's own package.
        TaltatorSdkUnityBridge.requestStoreReview(h.game);
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + h.game.getPackageName(), market.getDataString());
    }

    @Test
    public void queryTextLegalityReportsTheServersVerdict() throws Exception {
        GameHost h = new GameHost("En");
        // The server marks this text illegal and returns it with the match masked, one asterisk
        // per character: "idiot" becomes "*****".
        TaltatorSdkUnityBridge.queryTextLegality(h.game, "you idiot");
        JSONObject r = await("OnQueryTextLegalityNotify");
        assertEquals(0, r.getInt("R_CODE"));
        assertFalse(r.getBoolean("LEGALITY"));
        assertEquals("you idiot", r.getString("SOURCE_TEXT"));
        assertEquals("you *****", r.getString("CENSORED_TEXT"));
        TaltatorSdkUnityBridge.queryTextLegality(h.game, "hello");
        assertTrue(await("OnQueryTextLegalityNotify").getBoolean("LEGALITY"));

        // A failed check passes on the server's code and reports LEGALITY false.
        h.server.failPath("app/check-text", 900);
        TaltatorSdkUnityBridge.queryTextLegality(h.game, "hello");
        r = await("OnQueryTextLegalityNotify");
        assertEquals(900, r.getInt("R_CODE"));
        assertFalse(r.getBoolean("LEGALITY"));
    }

    @Test
    public void queryErrorMsgAnswersFromTheCachedList() throws Exception {
        GameHost h = new GameHost("En");
        // Messages come from the cached error list; a code not in it gives the empty string.
        assertEquals("Customer support is not available.", TaltatorSdkUnityBridge.queryErrorMsg(h.game, 101603));
        assertEquals("", TaltatorSdkUnityBridge.queryErrorMsg(h.game, 424242));
    }
}
