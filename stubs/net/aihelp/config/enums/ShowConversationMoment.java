// Stands in for AIHelp's net.aihelp.config.enums.ShowConversationMoment (the values the SDK uses).
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    ALWAYS
}
