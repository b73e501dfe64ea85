// Stands in for AIHelp's net.aihelp.config.UserConfig and its Builder (the setters the SDK calls).
package net.aihelp.config;

import net.aihelp.config.enums.PushPlatform;

/** The player as the support service sees them. */
public class UserConfig {
    public final String userId, userName, serverId, userTags, customData, pushToken;
    public final PushPlatform pushPlatform;

    private UserConfig(Builder b) {
        userId = b.userId;
        userName = b.userName;
        serverId = b.serverId;
        userTags = b.userTags;
        customData = b.customData;
        pushToken = b.pushToken;
        pushPlatform = b.pushPlatform;
    }

    @Override
    public String toString() {
        return "UserConfig{userId=" + userId + ", userName=" + userName + ", serverId=" + serverId
                + ", userTags=" + userTags + ", customData=" + customData + ", pushPlatform=" + pushPlatform + "}";
    }

    public static class Builder {
        private String userId, userName, serverId, userTags, customData, pushToken;
        private PushPlatform pushPlatform;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setPushToken(String pushToken) {
            this.pushToken = pushToken;
            return this;
        }

        public Builder setPushPlatform(PushPlatform pushPlatform) {
            this.pushPlatform = pushPlatform;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
