// Stands in for AIHelp's net.aihelp.config.ConversationConfig and its Builder (the setters the SDK calls).
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

/** How a support conversation opens: with the bot or a person, and whether the person button shows. */
public class ConversationConfig {
    public final boolean alwaysShowHumanSupportButtonInBotPage;
    public final ConversationIntent conversationIntent;

    private ConversationConfig(Builder b) {
        alwaysShowHumanSupportButtonInBotPage = b.alwaysShowHumanSupportButtonInBotPage;
        conversationIntent = b.conversationIntent;
    }

    @Override
    public String toString() {
        return "ConversationConfig{intent=" + conversationIntent + ", humanButton=" + alwaysShowHumanSupportButtonInBotPage + "}";
    }

    public static class Builder {
        private boolean alwaysShowHumanSupportButtonInBotPage;
        private ConversationIntent conversationIntent;

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            this.alwaysShowHumanSupportButtonInBotPage = show;
            return this;
        }

        public Builder setConversationIntent(ConversationIntent intent) {
            this.conversationIntent = intent;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
