package com.taltator.airisdk.core.model;

import android.text.TextUtils;

import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.utils.AiRiUtils;
import com.taltator.airisdk.core.utils.LogUtil;

import java.util.List;

/**
 * The account details from the server: session, pass account, pending deletions, linked third
 * accounts (Keys) and the server time. saveUser stores them as the current user.
 */
public class UserDetailEntity {
    private UserInfoBean UserInfo;
    private TaltatorPass Taltator;
    private DestroyBean Destroy;
    private DestroyBean TaltatorDestroy;
    private long ServerNowAt;
    private List<KeysBean> Keys;
    private boolean TestAccount;

    public UserInfoBean getUserInfo() {
        return UserInfo;
    }

    public TaltatorPass getTaltator() {
        return Taltator;
    }

    public DestroyBean getDestroy() {
        return Destroy;
    }

    public DestroyBean getTaltatorDestroy() {
        return TaltatorDestroy;
    }

    public long getServerNowAt() {
        return ServerNowAt;
    }

    public List<KeysBean> getKeys() {
        return Keys;
    }

    public boolean isTestAccount() {
        return TestAccount;
    }

    /**
     * Writes the account into the current user and its quick-login entry, then saves. A reply
     * without a token keeps the stored one. The name of each linked account comes from Keys; the
     * login name is the one of the key matching the platform.
     */
    public void saveUser(int platform, UserInfoBean userInfo, TaltatorPass taltatorPass, boolean testAccount) {
        LogUtil.d("saveUser uid:" + userInfo.ID + " platform:" + platform + " testAccount:" + testAccount);
        UserConfig user = UserConfig.getCurrentUser();
        user.loginUid = userInfo.ID;
        if (!TextUtils.isEmpty(userInfo.Token)) {
            user.loginToken = userInfo.Token;
        }
        user.loginUid2 = String.valueOf(userInfo.UID2);
        user.loginPlatform = platform;
        user.birth = userInfo.Birth;
        user.taltatorPassID = taltatorPass == null ? "" : taltatorPass.ID;
        user.taltatorPassName = taltatorPass == null ? "" : taltatorPass.Name;
        user.amazon_username = keyName("amazon");
        user.steam_username = keyName("steam");
        user.taltator_username = keyName("taltator");
        user.google_username = keyName("google");
        user.apple_username = keyName("apple");
        user.apple_username_hk = keyName("apple_hk");
        user.apple_username_jp = keyName("apple_jp");
        user.twitter_username = keyName("twitter");
        user.facebook_username = keyName("facebook");
        user.loginUserName = keyName(AiRiUtils.transPlatform(platform));
        String name = user.loginUid;
        if (platform != 0) {
            name = !TextUtils.isEmpty(user.taltatorPassName) ? user.taltatorPassName
                    : !TextUtils.isEmpty(user.loginUserName) ? user.loginUserName : user.loginUid;
        }
        user.loginQuick = user.addUserToQuick(platform, user.loginUid, name, user.loginToken);
        user.save();
    }

    /**
     * The name of the linked account of that type, "" when none is linked.
     */
    private String keyName(String type) {
        if (Keys != null) {
            for (KeysBean key : Keys) {
                if (TextUtils.equals(type, key.Type)) {
                    return key.Name;
                }
            }
        }
        return "";
    }

    /**
     * The uid (and legacy uid2), session token, migration code, birth year and nickname.
     */
    public static class UserInfoBean {
        private String ID;
        private long UID2;
        private String Token;
        private String TransCode;
        private String Birth;
        private String Nickname;

        public String getID() {
            return ID;
        }

        public long getUID2() {
            return UID2;
        }

        public String getToken() {
            return Token;
        }

        public String getTransCode() {
            return TransCode;
        }

        public String getBirth() {
            return Birth;
        }

        public String getNickname() {
            return Nickname;
        }
    }

    /**
     * The pass (email) account of the user.
     */
    public static class TaltatorPass {
        private String ID;
        private String Name;

        public String getID() {
            return ID;
        }
    }

    /**
     * A pending deletion: when it takes effect (compared with ServerNowAt).
     */
    public static class DestroyBean {
        private long DestroyAt;

        public long getDestroyAt() {
            return DestroyAt;
        }
    }

    /**
     * A linked account: its type ("taltator", "google", ...) and name.
     */
    public static class KeysBean {
        private String Type;
        private String Name;

        public String getType() {
            return Type;
        }
    }
}
