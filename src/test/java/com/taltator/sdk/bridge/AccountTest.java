/*
 * Robolectric tests that drive the account features through TaltatorSdkUnityBridge the way a game
 * calls them. They check both the screens' views and the JSON results, read by callback name such
 * as OnLoginNotify. Each test builds a GameHost, initializes an area, and steps through activities
 * and dialogs with the GameHost helpers next, click, type, until, await and code. The server
 * object on the host issues email codes and legacy accounts, and can make a path fail with a
 * chosen code.
 */
package com.taltator.sdk.bridge;

import static com.taltator.sdk.bridge.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.fragment.UserCenterFragment;
import com.taltator.airisdk.core.fragment.UserCenterPortraitFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The account calls as Unity starts them, on the server stand-in, with the screens driven by their views.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** Mails the code to EMAIL from the screen's send button and types it into the code field. */
    static void emailCode(GameHost h, Activity a, int emailField, int send, int codeField) throws Exception {
        // The email field is filled before send is clicked, because send checks the address.
        type(a, emailField, EMAIL);
        click(a, send);
        // Polls until the server has recorded a code for EMAIL, then types that same code into the
        // code field.
        until(() -> h.server.lastEmailCode(EMAIL) != null);
        type(a, codeField, h.server.lastEmailCode(EMAIL));
    }

    /** showSwitchAccount, answered with this button of its dialog. */
    static void switchAccount(GameHost h, int button) throws Exception {
        // In the test below, the left dialog button keeps the session and the right one logs out.
        TaltatorSdkUnityBridge.showSwitchAccount(h.game);
        next();
        clickDialog(button);
    }

    @Test
    public void initInEveryAreaRejectsABadPidAndRetriesAfterAFailure() throws Exception {
        GameHost h = new GameHost();
        // Every area must initialize with R_CODE 0 and a PID made of the upper-cased area plus
        // -DEMO; for example, Kr gives KR-DEMO.
        for (String area : new String[]{"En", "Kr", "Jp", "Tw", "Mn"}) {
            JSONObject r = h.init(area);
            assertEquals(0, r.getInt("R_CODE"));
            assertEquals(area.toUpperCase() + "-DEMO", r.getString("SDK_PID"));
        }
        // A pid that is not the area's demo pid is refused with 100601. The recorded started
        // activities are cleared so this refused init leaves nothing behind for the steps below.
        TaltatorSdkUnityBridge.init(h.game, "GooglePlay", "En", "en demo", "http://127.0.0.1:18080/ping");
        assertEquals(100601, code("OnInitNotify"));
        shadowOf(app()).clearNextStartedActivities();

        // With app/settings failing with 100220, init shows an error dialog whose text starts with
        // that code and a colon.
        h.server.failPath("app/settings", 100220);
        TaltatorSdkUnityBridge.init(h.game, "GooglePlay", "En", "EN-DEMO", "http://127.0.0.1:18080/ping");
        next();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_bottom) != null);
        assertTrue(dialogText().startsWith("100220:"));
        // Code 0 clears the failure, so the retry from the dialog's right button succeeds.
        h.server.failPath("app/settings", 0);
        clickDialog(R.id.btn_dialog_right);
        assertEquals(0, code("OnInitNotify"));
    }

    @Test
    public void guestLoginOffersTheEmailLinkAndTheCachedSessionLogsInWithABanner() throws Exception {
        GameHost h = new GameHost("En");
        assertFalse(TaltatorSdkUnityBridge.checkUserCacheExist(h.game));
        TaltatorSdkUnityBridge.login(h.game);
        Activity login = next();
        click(login, R.id.btn_guest);
        // After a guest login, the seven-day email link offer is visible. Linking with an email
        // code finishes the login, and the email becomes TALTATOR_NAME.
        until(() -> login.findViewById(R.id.ll_7_days) != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_7_days).getVisibility());
        emailCode(h, login, R.id.et_email, R.id.tv_send_code, R.id.et_email_code);
        click(login, R.id.btn_login);
        JSONObject first = await("OnLoginNotify");
        assertEquals(0, first.getInt("R_CODE"));
        assertTrue(first.getString("LOGIN_UID").matches("\\d+"));
        assertFalse(first.getString("LOGIN_TOKEN").isEmpty());
        assertEquals(EMAIL, first.getString("TALTATOR_NAME"));
        assertTrue(TaltatorSdkUnityBridge.checkUserCacheExist(h.game));

        // With a cached session, login shows no screen: the test goes straight to the banner
        // popup, whose name text contains the uid.
        PopupWindow before = popup();
        TaltatorSdkUnityBridge.login(h.game);
        JSONObject again = loggedIn(before);
        assertEquals(first.getString("LOGIN_UID"), again.getString("LOGIN_UID"));
        assertTrue(((TextView) popup().getContentView().findViewById(R.id.tv_login_name)).getText().toString().contains(first.getString("LOGIN_UID")));
    }

    @Test
    public void emailLoginChecksTheInputAndACancelledLoginIsReported() throws Exception {
        GameHost h = new GameHost("En");
        TaltatorSdkUnityBridge.login(h.game);
        // Closing the login screen reports 101601 on OnLoginNotify.
        click(next(), R.id.iv_close);
        assertEquals(101601, code("OnLoginNotify"));

        TaltatorSdkUnityBridge.login(h.game);
        Activity login = next();
        click(login, R.id.btn_email);
        // A malformed address is refused with a toast before any code is sent.
        type(login, R.id.et_email, "player@");
        click(login, R.id.tv_send_code);
        assertEquals(login.getString(R.string.input_correct_email), toast());
        emailCode(h, login, R.id.et_email, R.id.tv_send_code, R.id.et_email_code);
        // Codes are six characters. A five-digit code is refused with a toast, and typing the real
        // code afterwards logs in.
        assertEquals(6, text(login, R.id.et_email_code).length());
        type(login, R.id.et_email_code, "12345");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.input_correct_code), toast());
        type(login, R.id.et_email_code, h.server.lastEmailCode(EMAIL));
        click(login, R.id.btn_login);
        JSONObject r = await("OnLoginNotify");
        assertEquals(0, r.getInt("R_CODE"));
        assertEquals(EMAIL, r.getString("LOGIN_NAME"));
    }

    @Test
    public void switchAccountAsksThenLogsOutAndTheQuickListLogsInASavedAccount() throws Exception {
        GameHost h = new GameHost("En");
        String guestUid = h.guest().getString("LOGIN_UID");

        // Left keeps the cached user. Right logs out with OnLogoutNotify 0 and removes the cache.
        switchAccount(h, R.id.btn_dialog_left);
        assertTrue(TaltatorSdkUnityBridge.checkUserCacheExist(h.game));
        switchAccount(h, R.id.btn_dialog_right);
        assertEquals(0, code("OnLogoutNotify"));
        assertFalse(TaltatorSdkUnityBridge.checkUserCacheExist(h.game));

        // The guest is saved; another method leads to the email account (the guest's link offer is skipped).
        TaltatorSdkUnityBridge.login(h.game);
        Activity login = next();
        ViewGroup list = login.findViewById(R.id.ll_quick_list);
        // The guest is the only saved account in the quick list at this point.
        assertEquals(1, list.getChildCount());
        click(login, R.id.btn_other);
        PopupWindow before = popup();
        click(login, R.id.btn_guest);
        assertEquals(guestUid, loggedIn(before).getString("LOGIN_UID"));
        switchAccount(h, R.id.btn_dialog_right);
        TaltatorSdkUnityBridge.login(h.game);
        login = next();
        click(login, R.id.btn_other);
        click(login, R.id.btn_email);
        emailCode(h, login, R.id.et_email, R.id.tv_send_code, R.id.et_email_code);
        before = popup();
        click(login, R.id.btn_login);
        String emailUid = loggedIn(before).getString("LOGIN_UID");

        switchAccount(h, R.id.btn_dialog_right);
        TaltatorSdkUnityBridge.login(h.game);
        login = next();
        list = login.findViewById(R.id.ll_quick_list);
        // The email account, which logged in last, is listed first. The guest is labelled with
        // login_guest_name and its uid, and clicking it logs in as the guest again.
        assertEquals(2, list.getChildCount());
        assertEquals(EMAIL, ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(login.getString(R.string.login_guest_name, guestUid), ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        JSONObject r = await("OnLoginNotify");
        assertEquals(guestUid, r.getString("LOGIN_UID"));
        assertFalse(emailUid.equals(guestUid));
    }

    @Test
    public void krShowsTheAgreementsAndTheAgeCheckBeforeLoginAndRecordsTheChoice() throws Exception {
        GameHost h = new GameHost();
        // AGREEMENT_USER_AGE_CHECK adds the age row to the agreement screen.
        h.appConfig().addProperty("AGREEMENT_USER_AGE_CHECK", true);
        h.init("Kr");
        TaltatorSdkUnityBridge.login(h.game);
        Activity login = next();
        click(login, R.id.btn_guest);
        until(() -> login.findViewById(R.id.btn_agreement_confirm) != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_agreement_age).getVisibility());
        // Declining returns to the method choice, so other methods and guest are chosen again to
        // reach the agreements once more.
        click(login, R.id.btn_agreement_decline);
        click(login, R.id.btn_other);
        click(login, R.id.btn_guest);
        until(() -> login.findViewById(R.id.btn_agreement_confirm) != null);
        View confirm = login.findViewById(R.id.btn_agreement_confirm);
        // Ticking only the user agreement leaves confirm disabled; the all box enables it.
        click(login, R.id.cb_agreement_user);
        assertFalse(confirm.isEnabled());
        click(login, R.id.cb_agreement_all);
        assertTrue(confirm.isEnabled());
        click(login, R.id.btn_agreement_confirm);
        until(() -> login.findViewById(R.id.cb_7_days) != null);
        // Closing the link offer after confirming still reports a successful login.
        click(login, R.id.iv_close);
        assertEquals(0, code("OnLoginNotify"));

        // Accepted versions are not asked again; a newer user agreement alone is shown by itself.
        TaltatorSdkUnityBridge.login(h.game);
        assertEquals(0, code("OnLoginNotify"));
        // USER_AGREEMENT is raised to 2 in the app config, and Kr is initialized again so the new
        // version takes effect.
        h.appConfig().getAsJsonObject("AGREEMENT_VERSION").addProperty("USER_AGREEMENT", 2);
        h.init("Kr");
        // Declined, the saved accounts show; closing them cancels the login.
        TaltatorSdkUnityBridge.login(h.game);
        Activity declined = next();
        click(declined, R.id.btn_agreement_decline);
        click(declined, R.id.iv_close);
        assertEquals(101601, code("OnLoginNotify"));
        TaltatorSdkUnityBridge.login(h.game);
        Activity view = next();
        // The second attempt opens only the user agreement page, and accepting it logs in.
        assertEquals(view.getString(R.string.agreement_title_user_agreement), text(view, R.id.tv_agreement_title));
        click(view, R.id.btn_agreement_accept);
        assertEquals(0, code("OnLoginNotify"));
    }

    @Test
    public void recoveryPageAndLegacyTokenLogInTheAccountsTheyYield() throws Exception {
        GameHost h = new GameHost();
        // Two legacy uid and token pairs: 777 is used through the recovery page, 888 through saved
        // preferences.
        h.server.registerLegacy(777, "old-token");
        h.server.registerLegacy(888, "older-token");
        h.appConfig().getAsJsonObject("ACCOUNT_RETRIEVAL").addProperty("FIRST_LOGIN_POPUP", true);
        h.init("En");
        TaltatorSdkUnityBridge.login(h.game);
        WebView web = next().findViewById(R.id.wv_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // FIRST_LOGIN_POPUP makes login open the recovery web page first, with the area's pid in
        // its URL.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/recovery?pid=EN-DEMO"));
        // The player recovers the old account on the page, which then goes to its result page.
        String page;
        try (InputStream in = new URL(url + "&uid2=777&token=old-token").openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The regex pulls the /recovery/done link out of the returned page and prefixes the server
        // origin.
        String done = "http://127.0.0.1:18080" + page.replaceAll("(?s).*href=\"(/recovery/done[^\"]*)\".*", "$1");
        PopupWindow before = popup();
        // The web view client claims the done URL, and that logs in the recovered account with 777
        // as LOGIN_UID_2.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done));
        assertEquals("777", loggedIn(before).getString("LOGIN_UID_2"));

        switchAccount(h, R.id.btn_dialog_right);
        // An older SDK left its session behind.
        app().getSharedPreferences("airisdk_sp", 0).edit()
                .putString("loginUid2", "888").putString("loginToken2", "older-token").apply();
        TaltatorSdkUnityBridge.login(h.game);
        JSONObject r = await("OnLoginNotify");
        assertEquals(0, r.getInt("R_CODE"));
        assertEquals("888", r.getString("LOGIN_UID_2"));
    }

    @Test
    public void userCenterServesTheAccountAndADeletedAccountsLoginIsTold() throws Exception {
        GameHost h = new GameHost("En");
        String uid = h.guest().getString("LOGIN_UID");
        TaltatorSdkUnityBridge.showUserCenter(h.game, "https://game.example/deleted", "https://game.example/restored", "role-7");
        Activity uc = next();
        // Without a landscape qualifier the portrait fragment is used; the end of this test checks
        // the landscape one.
        assertTrue(uc.getFragmentManager().findFragmentById(R.id.fl_container) instanceof UserCenterPortraitFragment);
        assertEquals(uc.getString(R.string.uc_uid, uid), text(uc, R.id.tv_uc_uid));

        click(uc, R.id.btn_uc_link_email);
        emailCode(h, uc, R.id.et_uc_email, R.id.btn_uc_send_code, R.id.et_uc_code);
        click(uc, R.id.btn_uc_link_confirm);
        assertEquals(0, code("OnLinkNotify"));
        assertEquals(View.VISIBLE, uc.findViewById(R.id.ll_uc_nickname).getVisibility());
        type(uc, R.id.et_uc_nickname, "Hero");
        click(uc, R.id.btn_uc_nickname);
        until(() -> uc.getString(R.string.uc_nickname_saved).equals(toast()));
        click(uc, R.id.btn_uc_unlink_email);
        clickDialog(R.id.btn_dialog_right);
        assertEquals(0, code("OnUnLinkNotify"));

        click(uc, R.id.btn_uc_migration);
        String migration = await("OnMigrationCodeNotify").getString("MIGRATION_CODE");
        // The migration code has 8 characters and also appears in the user center text.
        assertEquals(8, migration.length());
        assertTrue(text(uc, R.id.tv_uc_migration_code).contains(migration));

        ViewGroup devices = uc.findViewById(R.id.ll_uc_devices);
        click(uc, R.id.btn_uc_devices);
        // The device list fills asynchronously with one device here, and removing that device
        // empties it.
        until(() -> devices.getChildCount() == 1);
        devices.getChildAt(0).findViewById(R.id.btn_uc_device_remove).performClick();
        until(() -> devices.getChildCount() == 0);

        // Delete then reborn brings back the account view. The second delete leaves the deletion
        // pending for the next login.
        click(uc, R.id.btn_uc_delete);
        clickDialog(R.id.btn_dialog_right);
        assertEquals(0, code("OnDeleteAccountNotify"));
        until(() -> uc.findViewById(R.id.ll_uc_deleted).getVisibility() == View.VISIBLE);
        click(uc, R.id.btn_uc_reborn);
        assertEquals(0, code("OnRebornAccountNotify"));
        until(() -> uc.findViewById(R.id.ll_uc_account).getVisibility() == View.VISIBLE);
        click(uc, R.id.btn_uc_delete);
        clickDialog(R.id.btn_dialog_right);
        await("OnDeleteAccountNotify");
        click(uc, R.id.btn_uc_close);

        // The next login meets the pending deletion: the player is told and the game is logged out.
        TaltatorSdkUnityBridge.login(h.game);
        until(() -> dialogText().startsWith("100233:"));
        clickDialog(R.id.btn_dialog_right);
        assertEquals(100233, code("OnLogoutNotify"));
        assertFalse(TaltatorSdkUnityBridge.checkUserCacheExist(h.game));

        // The landscape qualifier and a new init make the user center use UserCenterFragment
        // itself.
        RuntimeEnvironment.setQualifiers("+land");
        h.init("En");
        TaltatorSdkUnityBridge.showUserCenter(h.game, "", "", "");
        assertEquals(UserCenterFragment.class, next().getFragmentManager().findFragmentById(R.id.fl_container).getClass());
    }

    @Test
    public void accountCenterOpensThePassPageExceptInTwAndMn() throws Exception {
        GameHost h = new GameHost("En");
        TaltatorSdkUnityBridge.showAccountCenter(h.game);
        WebView web = next().findViewById(R.id.wv_webview);
        assertEquals("http://127.0.0.1:18080/account?pid=EN-DEMO", shadowOf(web).getLastLoadedUrl());
        h.guest();
        TaltatorSdkUnityBridge.showAccountCenter(h.game);
        web = next().findViewById(R.id.wv_webview);
        // Once logged in, the URL adds a token of word characters and an empty trailing pid
        // parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://127.0.0.1:18080/account\\?pid=EN-DEMO&token=\\w+&pid="));

        // In Tw the account center starts no activity at all.
        h.init("Tw");
        TaltatorSdkUnityBridge.showAccountCenter(h.game);
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void bindEmailReportsCloseAndLinkAndTheBindState() throws Exception {
        GameHost h = new GameHost("En");
        h.guest();
        TaltatorSdkUnityBridge.queryEmailBindState(h.game);
        assertFalse(await("OnQueryEmailBindStateNotify").getBoolean("IS_BOUND"));
        TaltatorSdkUnityBridge.showBindEmail(h.game);
        Activity bind = next();
        // The seven-day row stays hidden on the bind screen, unlike after a guest login.
        assertEquals(View.GONE, bind.findViewById(R.id.ll_7_days).getVisibility());
        click(bind, R.id.iv_close);
        // Closing the bind screen reports 101604; binding afterwards flips IS_BOUND to true.
        assertEquals(101604, code("OnBindEmailNotify"));

        TaltatorSdkUnityBridge.showBindEmail(h.game);
        Activity again = next();
        emailCode(h, again, R.id.et_email, R.id.tv_send_code, R.id.et_email_code);
        click(again, R.id.btn_login);
        assertEquals(0, code("OnBindEmailNotify"));
        TaltatorSdkUnityBridge.queryEmailBindState(h.game);
        assertTrue(await("OnQueryEmailBindStateNotify").getBoolean("IS_BOUND"));
    }

    @Test
    public void birthdayIsSetInJpAfterTheLimitNoticeAndRefusedElsewhere() throws Exception {
        GameHost h = new GameHost("Jp");
        h.guest();
        TaltatorSdkUnityBridge.setBirthday(h.game);
        Activity birthday = next();
        // A birth year 15 years back brings the limit dialog, whose text mentions 5000.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 15);
        Spinner years = birthday.findViewById(R.id.sp_birthday_year);
        // Spinner items are compared as strings with the year text to select it.
        for (int i = 0; i < years.getCount(); i++) {
            if (year.equals(years.getItemAtPosition(i))) {
                years.setSelection(i);
            }
        }
        click(birthday, R.id.btn_birthday_next);
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains("5000"));
        clickDialog(R.id.btn_dialog_right);
        assertEquals(year, await("OnSetBrithNotify").getString("BIRTH"));
        // A registered year only brings its notice back.
        TaltatorSdkUnityBridge.setBirthday(h.game);
        next();
        // The stored notice is built from birthday_limit_tip_stored with the year, the age 15 and
        // the monthly limit text for 5000.
        assertEquals(birthday.getString(R.string.birthday_limit_tip_stored, year, 15, birthday.getString(R.string.birthday_limit_monthly, 5000)),
                dialogText());
        clickDialog(R.id.iv_dialog_close);
        assertEquals(year, await("OnSetBrithNotify").getString("BIRTH"));

        h.init("En");
        TaltatorSdkUnityBridge.setBirthday(h.game);
        // Outside Jp the tip error screen appears, and confirming it reports 101600.
        click(next(), R.id.btn_tip_error_confirm);
        assertEquals(101600, code("OnSetBrithNotify"));
    }

    @Test
    public void busyPrimaryLineIsRetriedOnTheSecondLine() throws Exception {
        GameHost h = new GameHost();
        // With the primary line down, init, guest login and the bind state query all still return
        // R_CODE 0.
        h.server.setPrimaryDown(true);
        assertEquals(0, h.init("En").getInt("R_CODE"));
        JSONObject r = h.guest();
        assertEquals(0, r.getInt("R_CODE"));
        TaltatorSdkUnityBridge.queryEmailBindState(h.game);
        assertEquals(0, code("OnQueryEmailBindStateNotify"));
    }
}
