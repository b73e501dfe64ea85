// Stands in for AIHelp's net.aihelp.config.enums.PushPlatform (the values the SDK uses).
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE
}
