package com.taltator.airisdk.core.config;

import android.text.TextUtils;

import com.taltator.airisdk.core.model.LoginQuickItem;
import com.taltator.airisdk.core.model.PGSOauthEntity;
import com.taltator.airisdk.core.model.SettingEntity;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.SPUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user, persisted as JSON in SPUtils: session, linked account names, role, and the
 * quick-login list of cached accounts (loginQuick). Separately stored: this device's guest account
 * and the Play Games token. getCurrentUser() reads a fresh copy; save() writes it back.
 */
public class UserConfig {
    private static final String KEY_USER = "current_user";
    private static final String KEY_GUEST = "local_guest";
    private static final String KEY_PGS = "pgs_oauth";

    public String loginUid;
    public String loginToken;
    public int loginPlatform;
    public String loginUid2;
    public String loginUserName;
    /** JSON of the quick-login list, LinkedHashMap uid → LoginQuickItem, newest first. */
    public String loginQuick;
    public String taltatorPassName;
    public String taltatorPassID;
    public String birth;
    public String serverId;
    public String roleUid;
    public String roleName;
    /** JSON array of role tags. */
    public String tags;
    /** JSON object of custom role fields. */
    public String customField;
    public String amazon_username;
    public String steam_username;
    public String taltator_username;
    public String google_username;
    public String apple_username;
    public String apple_username_hk;
    public String apple_username_jp;
    public String twitter_username;
    public String facebook_username;

    /**
     * The stored user; an empty one when none is stored.
     */
    public static UserConfig getCurrentUser() {
        UserConfig user = GsonUtils.gsonToBean(SPUtils.getInstance().getString(KEY_USER), UserConfig.class);
        return user != null ? user : new UserConfig();
    }

    /**
     * True when the store settings put the guest ("device") login first.
     */
    public static boolean isGuestDefaultLogin() {
        SettingEntity.Login login = SdkConfig.getStoreConfig().LOGIN;
        List<String> sort = login != null ? login.SORT : null;
        return sort != null && !sort.isEmpty() && TextUtils.equals(sort.get(0), "device");
    }

    /** Records this device's guest account. */
    public static void saveGuest(String uid, String token) {
        LoginQuickItem guest = new LoginQuickItem();
        guest.platform = 0;
        guest.uid = uid;
        guest.name = uid;
        guest.token = token;
        SPUtils.getInstance().put(KEY_GUEST, GsonUtils.gsonToString(guest));
    }

    /** This device's guest account, or null. */
    public static LoginQuickItem getGuest() {
        return GsonUtils.gsonToBean(SPUtils.getInstance().getString(KEY_GUEST), LoginQuickItem.class);
    }

    public static void savePGS(PGSOauthEntity pgsOauthEntity) {
        SPUtils.getInstance().put(KEY_PGS, GsonUtils.gsonToString(pgsOauthEntity));
    }

    public static void removePGS() {
        SPUtils.getInstance().remove(KEY_PGS);
    }

    public String getLoginUid() {
        return loginUid;
    }

    public int getLoginPlatform() {
        return loginPlatform;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    /** The quick-login list, uid → account, newest first. */
    public LinkedHashMap<String, LoginQuickItem> getLoginQuick() {
        return GsonUtils.gsonToLinkedHashMaps(loginQuick);
    }

    /**
     * The quick-login list JSON with this account first (replacing its older entry); the caller
     * assigns it to loginQuick.
     */
    public String addUserToQuick(int platform, String uid, String name, String token) {
        LoginQuickItem item = new LoginQuickItem();
        item.platform = platform;
        item.uid = uid;
        item.name = name;
        item.token = token;
        LinkedHashMap<String, LoginQuickItem> quick = new LinkedHashMap<>();
        quick.put(uid, item);
        for (Map.Entry<String, LoginQuickItem> old : getLoginQuick().entrySet()) {
            if (!TextUtils.equals(old.getKey(), uid)) {
                quick.put(old.getKey(), old.getValue());
            }
        }
        return GsonUtils.gsonToString(quick);
    }

    public void save() {
        SPUtils.getInstance().put(KEY_USER, GsonUtils.gsonToString(this));
    }

    /** The current session is a guest account. */
    public boolean isGuestUser() {
        return loginPlatform == 0;
    }

    /** The current session is this device's guest account. */
    public boolean isLoginLocalGuest() {
        LoginQuickItem guest = getGuest();
        return guest != null && !TextUtils.isEmpty(loginUid) && TextUtils.equals(loginUid, guest.uid);
    }

    public void removeGuestAndCurrentUser() {
        removeGuestUser();
        removeCurrentUser();
    }

    /**
     * Ends the session and forgets the account's data; the quick-login list and the role stay.
     */
    public void removeCurrentUser() {
        loginUid = null;
        loginToken = null;
        loginPlatform = 0;
        loginUid2 = null;
        loginUserName = null;
        taltatorPassName = null;
        taltatorPassID = null;
        birth = null;
        amazon_username = null;
        steam_username = null;
        taltator_username = null;
        google_username = null;
        apple_username = null;
        apple_username_hk = null;
        apple_username_jp = null;
        twitter_username = null;
        facebook_username = null;
        save();
    }

    /**
     * Forgets this device's guest account and drops it from the quick-login list.
     */
    public void removeGuestUser() {
        LoginQuickItem guest = getGuest();
        SPUtils.getInstance().remove(KEY_GUEST);
        if (guest != null) {
            LinkedHashMap<String, LoginQuickItem> quick = getLoginQuick();
            quick.remove(guest.uid);
            loginQuick = GsonUtils.gsonToString(quick);
            save();
        }
    }

    public void removeRole() {
        serverId = null;
        roleUid = null;
        roleName = null;
        tags = null;
        customField = null;
        save();
    }
}
