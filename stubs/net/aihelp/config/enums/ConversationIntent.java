// Stands in for AIHelp's net.aihelp.config.enums.ConversationIntent (the values the SDK uses).
package net.aihelp.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT, HUMAN_SUPPORT
}
