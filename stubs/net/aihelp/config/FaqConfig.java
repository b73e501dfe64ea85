// Stands in for AIHelp's net.aihelp.config.FaqConfig and its Builder (the setters the SDK calls).
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

/** How the FAQ page opens: when it offers a conversation, and how that conversation starts. */
public class FaqConfig {
    public final ShowConversationMoment showConversationMoment;
    public final ConversationConfig conversationConfig;

    private FaqConfig(Builder b) {
        showConversationMoment = b.showConversationMoment;
        conversationConfig = b.conversationConfig;
    }

    @Override
    public String toString() {
        return "FaqConfig{moment=" + showConversationMoment + ", " + conversationConfig + "}";
    }

    public static class Builder {
        private ShowConversationMoment showConversationMoment;
        private ConversationConfig conversationConfig;

        public Builder setShowConversationMoment(ShowConversationMoment moment) {
            this.showConversationMoment = moment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig config) {
            this.conversationConfig = config;
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(this);
        }
    }
}
