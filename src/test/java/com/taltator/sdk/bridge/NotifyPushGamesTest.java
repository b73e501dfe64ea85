/*
 * Robolectric tests that drive the SDK's Unity bridge through GameHost and check what reaches
 * Unity's message list and Android's shadowed services. Most tests build a GameHost inited for
 * "En", call one bridge method, then await the named callback or inspect alarms, notifications,
 * the Play Games clients, Firebase or the server's log store. Callbacks are taken off the list by
 * await, so a test expecting the same method twice reads them in arrival order. Private helpers
 * build FCM messages, register a launcher activity, start the Firebase init provider and search
 * Robolectric's log for Firebase event lines.
 */
package com.taltator.sdk.bridge;

import static com.taltator.sdk.bridge.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.fragment.NotiTransActivity;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.plugins.analytics.MyFirebaseInitProvider;
import com.taltator.airisdk.core.receiver.NotificationReceiver;
import com.taltator.airisdk.core.service.MyFirebaseMessagingService;
import com.google.gson.JsonObject;

import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Notifications, push, analytics, Play Games, crash test and failure logs. */
@RunWith(RobolectricTestRunner.class)
public class NotifyPushGamesTest {
    /**
     * JUnit makes a new test instance per test method, so this field is read once per test and is
     * the same Application GameHost.app() returns.
     */
    private final Application app = app();

    @Test
    public void getAreaServerListsTheConfiguredAreas() throws Exception {
        GameHost host = new GameHost();
        // The host here is not inited, so the bridge reports "En" as current; the init("Jp") below
        // changes the current server.
        JSONObject areas = new JSONObject(TaltatorSdkUnityBridge.getAreaServer(host.game));
        assertEquals("[\"En\",\"Kr\",\"Jp\",\"Tw\",\"Mn\"]", areas.getJSONArray("SUPPORT_SERVERS").toString());
        assertEquals("En", areas.getString("CURRENT_SERVER"));
        host.init("Jp");
        assertEquals("Jp", new JSONObject(TaltatorSdkUnityBridge.getAreaServer(host.game)).getString("CURRENT_SERVER"));
    }

    @Test
    public void localNotificationIsScheduledPostedAndTapped() throws Exception {
        GameHost host = new GameHost("En");
        // Granted so the receiver and the messaging service can post; the alarm test below grants
        // nothing and checks only alarms, plus the disabled case.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Gives the package manager a MAIN/LAUNCHER activity for the notification's tap to
        // resolve.
        registerLauncher();
        // One hour ahead; the first build goes to one minute earlier, so a trigger time equal to
        // when proves the second build replaced the first alarm.
        long when = System.currentTimeMillis() + 3600_000;
        // Scheduled again, the alarm moves and fires with the new title and text.
        TaltatorSdkUnityBridge.buildLocalNotification(host.game, 7, "Old", "Old text", when - 60_000);
        // The first build's callback is taken here so the next await reads the second build's
        // result.
        await("OnLocalNotificationBuildNotify");
        TaltatorSdkUnityBridge.buildLocalNotification(host.game, 7, "Energy", "Your energy is full", when);
        JSONObject built = await("OnLocalNotificationBuildNotify");
        assertEquals(0, built.getInt("R_CODE"));
        assertEquals(7, built.getInt("IDENTIFIER"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());
        // Handing the alarm's saved intent straight to NotificationReceiver plays the alarm
        // firing; the receiver posts under the identifier 7.
        new NotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification posted = notifications().getNotification(7);
        assertEquals("LOCAL_NOTIFICATION", posted.getChannelId());
        assertEquals("Energy", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The content intent goes to onNewIntent as a running game would get it; the tap reaches
        // Unity with the id as a string and the title inside the EXTRA JSON string.
        TaltatorSdkUnityBridge.onNewIntent(host.game, shadowOf(posted.contentIntent).getSavedIntent());
        JSONObject tapped = await("OnPushMsgReceivedNotify");
        assertEquals("7", tapped.getString("NOTIFICATION_ID"));
        assertEquals("Energy", new JSONObject(tapped.getString("EXTRA")).getString("NOTIFICATION_TITLE"));
    }

    /** One alarm per identifier: a repeated id replaces its alarm, deleting cancels only the ids given. */
    @Test
    public void localNotificationAlarmsFollowTheirIdentifiers() throws Exception {
        GameHost host = new GameHost("En");
        long when = System.currentTimeMillis() + 60_000;
        // Ids 1, 2, 1 with trigger times when+1, when+2, when+1; the third build reuses id 1, so
        // two alarms remain rather than three.
        for (int id : new int[]{1, 2, 1}) {
            TaltatorSdkUnityBridge.buildLocalNotification(host.game, id, "t" + id, "c", when + id);
            await("OnLocalNotificationBuildNotify");
        }
        assertEquals(2, alarms().getScheduledAlarms().size());
        // Id 5 has no alarm and is ignored; only id 1's alarm goes. There is no callback to await,
        // so the looper is run before counting.
        TaltatorSdkUnityBridge.deleteLocalNotification(host.game, "[1, 5]");
        idle();
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        // The receiver's NOTIFICATION_ID extra (0 if absent) shows the remaining alarm is id 2's.
        assertEquals(2, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra(NotificationReceiver.NOTIFICATION_ID, 0));

        // With notifications disabled the build answers 301000 with its identifier and schedules
        // nothing, so the count stays at one.
        notifications().setNotificationsEnabled(false);
        TaltatorSdkUnityBridge.buildLocalNotification(host.game, 3, "t", "c", when);
        JSONObject off = await("OnLocalNotificationBuildNotify");
        assertEquals(301000, off.getInt("R_CODE"));
        assertEquals(3, off.getInt("IDENTIFIER"));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void pushMessageReachesTheGameAndItsTapToo() throws Exception {
        GameHost host = new GameHost("En");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Message 41 has front_show "1" and the gcm.n block, so it reaches the game and is also
        // posted under id 41.
        fcm().onMessageReceived(push("41", "1", true));
        pushed("41");

        Notification posted = notifications().getNotification(41);
        assertEquals("Gift", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A gift waits", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotiTransActivity.class.getName(), tap.getComponent().getClassName());
        // Running NotiTransActivity with the tap intent forwards the tap, which reaches Unity as a
        // second callback for 41.
        Robolectric.buildActivity(NotiTransActivity.class, tap).setup();
        pushed("41");

        // Only front_show "1" with a notification block posts; the game hears of every message.
        fcm().onMessageReceived(push("43", "0", true));
        fcm().onMessageReceived(push("44", "1", false));
        assertEquals("43", await("OnPushMsgReceivedNotify").getString("NOTIFICATION_ID"));
        assertEquals("44", await("OnPushMsgReceivedNotify").getString("NOTIFICATION_ID"));
        // Only 41 was posted: 43 has front_show "0" and 44 has no notification block, yet both
        // reached the game in the order sent.
        assertEquals(1, notifications().size());
    }

    /**
     * With no game running, the tap starts the game, whose onCreate hands the data on; a new
     * process has no callback until init sets it, which then gets the tap.
     */
    @Test
    public void tappedPushStartsTheGameWithItsData() throws Exception {
        GameHost host = new GameHost("En");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        registerLauncher();
        // With the game activity destroyed, nothing is running when the push arrives.
        host.controller.pause().stop().destroy();
        fcm().onMessageReceived(push("42", "1", true));
        await("OnPushMsgReceivedNotify");

        Intent tap = shadowOf(notifications().getNotification(42).contentIntent).getSavedIntent();
        // Clearing the callback makes this like a new process; the tap must wait for init to set a
        // callback.
        SdkCallBackManager.setCallBack(null);
        // The new game activity is created with the tap as its launch intent; onCreate hands it to
        // the SDK, and pushed only sees it after init.
        Activity game = Robolectric.buildActivity(Activity.class, tap).create().get();
        TaltatorSdkUnityBridge.onCreate(game, null);
        idle();
        TaltatorSdkUnityBridge.init(game, "GooglePlay", "En", "EN-DEMO", "http://127.0.0.1:18080/ping");
        pushed("42");
    }

    @Test
    public void newPushTokenIsStoredAndHandedToCustomerService() throws Exception {
        new GameHost();
        // A fresh service gets the token; it is stored in SdkConfig and handed to AIHelp with the
        // FIREBASE platform.
        fcm().onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", SdkConfig.getFirebaseToken());
        assertEquals("fcm-token-1", AIHelpSupport.pushToken);
        assertEquals(PushPlatform.FIREBASE, AIHelpSupport.pushPlatform);
    }

    @Test
    public void appStartInitialisesFirebaseFromAssets() throws Exception {
        // The asserted options come from the Firebase config in the test assets; the provider also
        // sets GameApplication's application.
        appStart();
        FirebaseOptions options = FirebaseApp.getInstance().getOptions();
        assertEquals("sdk-sample-12345", options.getProjectId());
        assertEquals("1:123456789012:android:0123456789abcdef", options.getApplicationId());
        assertEquals("123456789012", options.getGcmSenderId());
        assertEquals(app, GameApplication.getApplication());
    }

    @Test
    public void eventsReachFirebaseAnalytics() throws Exception {
        GameHost host = new GameHost("En");
        // Parameters come as a JSON object; firebaseLogged later finds them as key=value pairs in
        // one log line.
        TaltatorSdkUnityBridge.userEventUpload(host.game, "stage_clear", "{\"stage\":\"3\",\"score\":120}");
        TaltatorSdkUnityBridge.roleInfoUpload(host.game, "s1", "r9", "Knight", "[\"pvp\"]", "{\"lv\":5}");
        TaltatorSdkUnityBridge.requestStoreReview(host.game);
        idle();
        assertTrue(firebaseLogged("stage=3", "score=120"));
        assertTrue(firebaseLogged("event_type=role_info_upload", "game_role_id=r9"));
        assertTrue(firebaseLogged("event_type=yostarsdk_user_open_review"));
        UserConfig user = UserConfig.getCurrentUser();
        assertEquals("s1", user.serverId);
        assertEquals("Knight", user.roleName);
        assertEquals("[\"pvp\"]", user.tags);
        // The custom field's number 5 comes back as the string "5".
        assertEquals("{\"lv\":\"5\"}", user.customField);
    }

    @Test
    public void fetchDeviceTrackingIdGivesTheDeviceId() throws Exception {
        GameHost host = new GameHost("En");
        TaltatorSdkUnityBridge.fetchDeviceTrackingID(host.game);
        // The id's value depends on the device, so only a non-empty DATA is checked.
        assertFalse(await("OnFetchDeviceTrackingIDNotify").getString("DATA").isEmpty());
    }

    @Test
    public void queryRemoteConfigGivesTheRemoteConfigValue() throws Exception {
        // appStart comes first so FirebaseRemoteConfig has a FirebaseApp; an unknown key gives ""
        // until defaults are set.
        appStart();
        GameHost host = new GameHost();
        assertEquals("", TaltatorSdkUnityBridge.queryRemoteConfig(host.game, "welcome_text"));
        Task<Void> defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("welcome_text", "Hello"));
        // setDefaultsAsync completes off the caller, so the looper is run until the task is done.
        until(defaults::isComplete);
        assertEquals("Hello", TaltatorSdkUnityBridge.queryRemoteConfig(host.game, "welcome_text"));
    }

    @Test
    public void achievementsGoThroughPlayGames() throws Exception {
        GameHost host = new GameHost("En");
        // code() awaits the callback and returns its R_CODE; 0 means success for each achievement
        // call.
        TaltatorSdkUnityBridge.unlockAchievement(host.game, "CgkIdemo_first_login");
        assertEquals(0, code("OnAchievementUnlockNotify"));
        TaltatorSdkUnityBridge.incrementAchievement(host.game, "CgkIdemo_win_10", 3);
        assertEquals(0, code("OnAchievementIncrementNotify"));
        assertEquals(3, achievements().getState("CgkIdemo_win_10").steps);
        // Setting 10 steps after incrementing by 3 unlocks win_10, as asserted below.
        TaltatorSdkUnityBridge.setAchievementSteps(host.game, "CgkIdemo_win_10", 10);
        assertEquals(0, code("OnAchievementSetStepsNotify"));
        TaltatorSdkUnityBridge.revealAchievement(host.game, "CgkIdemo_secret_room");
        assertEquals(0, code("OnAchievementRevealNotify"));
        assertTrue(achievements().getState("CgkIdemo_first_login").unlocked);
        assertTrue(achievements().getState("CgkIdemo_win_10").unlocked);
        assertTrue(achievements().getState("CgkIdemo_secret_room").revealed);

        // Failures: 26561 (unknown achievement) gives 101607, SIGN_IN_REQUIRED 101608, others 101606.
        TaltatorSdkUnityBridge.unlockAchievement(host.game, "CgkIdemo_no_such");
        JSONObject unknown = await("OnAchievementUnlockNotify");
        assertEquals(101607, unknown.getInt("R_CODE"));
        assertTrue(unknown.getString("R_MSG").contains("26561"));
        // first_login was unlocked above; this increment fails with neither 26561 nor sign-in, so
        // it gets 101606.
        TaltatorSdkUnityBridge.incrementAchievement(host.game, "CgkIdemo_first_login", 1);
        assertEquals(101606, code("OnAchievementIncrementNotify"));
        // Only the next call is made to fail as signed out, giving 101608.
        achievements().signOutNextForTest();
        TaltatorSdkUnityBridge.revealAchievement(host.game, "CgkIdemo_secret_room");
        assertEquals(101608, code("OnAchievementRevealNotify"));
    }

    /** Booleans stay booleans, whole numbers become long, decimals double, anything else text. */
    @Test
    public void gameStatsEventIsUploadedWithTypedProperties() throws Exception {
        GameHost host = new GameHost("En");
        // Five property types; the nested loot object is kept as its JSON text, as the last assert
        // shows.
        TaltatorSdkUnityBridge.recordGameStatsEvent(host.game, "boss_defeated",
                "{\"first\":true,\"turns\":12,\"hp\":0.5,\"boss\":\"dragon\",\"loot\":{\"gold\":3}}");
        // No callback exists for stats, so the looper runs and the newest entry in uploaded is
        // taken as this event.
        idle();
        List<PlayerGameEvent> uploaded = PlayGames.getGameStatsClient(host.game).uploaded;
        PlayerGameEvent event = uploaded.get(uploaded.size() - 1);
        assertEquals("boss_defeated", event.name);
        Map<String, Object> p = event.properties;
        assertEquals(Boolean.TRUE, p.get("first"));
        assertEquals(12L, p.get("turns"));
        assertEquals(0.5, p.get("hp"));
        assertEquals("dragon", p.get("boss"));
        assertEquals("{\"gold\":3}", p.get("loot"));
    }

    @Test
    public void crashTestThrowsOnTheMainThread() throws Exception {
        GameHost host = new GameHost();
        // The exception surfaces only when the main looper runs, showing crashTest throws on the
        // main thread.
        TaltatorSdkUnityBridge.crashTest(host.game);
        assertThrows(ArithmeticException.class, GameHost::idle);
    }

    @Test
    public void failedLoginIsLoggedToTheLogStore() throws Exception {
        GameHost host = new GameHost("En");
        // The server answers user/login with 100133; the guest click sends that login, and the SDK
        // then posts a log entry whose pid is init's "EN-DEMO".
        host.server.failPath("user/login", 100133);
        TaltatorSdkUnityBridge.login(host.game);
        click(next(), R.id.btn_guest);
        until(() -> !host.server.logs().isEmpty());
        JsonObject log = host.server.logs().get(0);
        assertEquals("100133", log.get("code").getAsString());
        assertEquals("/user/login", log.get("path").getAsString());
        assertEquals("EN-DEMO", log.get("pid").getAsString());
    }

    /** Android creating the manifest's MyFirebaseInitProvider at app start. */
    private static void appStart() {
        // Clearing instances lets the provider initialise afresh instead of finding the app an
        // earlier test left.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(MyFirebaseInitProvider.class);
    }

    /** The game's launcher activity, as its manifest would declare it. */
    private void registerLauncher() {
        // Plain Activity is the class GameHost builds the game from.
        ComponentName launcher = new ComponentName(app, Activity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static MyFirebaseMessagingService fcm() {
        // Each call creates a new service through its lifecycle; no state is kept between messages
        // here.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** An FCM message as it arrives: data, and optionally the notification block (gcm.n.*). */
    private static RemoteMessage push(String id, String frontShow, boolean notification) {
        // The data keys are what the SDK reads; event "gift" is what pushed checks in EXTRA.
        RemoteMessage.Builder b = new RemoteMessage.Builder("123456789012@fcm.googleapis.com")
                .addData("notification_id", id).addData("front_show", frontShow).addData("event", "gift");
        if (notification) {
            b.addData("gcm.n.e", "1").addData("gcm.n.title", "Gift").addData("gcm.n.body", "A gift waits");
        }
        return b.build();
    }

    /** The game heard of the message with this id and its data. */
    private static void pushed(String id) throws Exception {
        // EXTRA holds the message's data as a JSON string, so it is parsed again.
        JSONObject r = await("OnPushMsgReceivedNotify");
        assertEquals(id, r.getString("NOTIFICATION_ID"));
        assertEquals("gift", new JSONObject(r.getString("EXTRA")).getString("event"));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private static AchievementsClient achievements() {
        // The achievement state is read after the calls; its unlocked, revealed and steps fields
        // are asserted.
        return PlayGames.getAchievementsClient(null);
    }

    /** FirebaseAnalyticsService logs each event's parameters right after handing it to Firebase. */
    private static boolean firebaseLogged(String... parts) {
        // An item matches when it starts with the prefix and contains every part; e.g. parts
        // "stage=3" and "score=120" must both be in one line. The first match returns true.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AiriSDK")) {
            boolean all = item.msg.startsWith("LOG_POINTS_FIREBASE:");
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
