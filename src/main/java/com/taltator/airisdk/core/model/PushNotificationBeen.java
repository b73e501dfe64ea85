package com.taltator.airisdk.core.model;

/**
 * One notification kept by id: its texts and the extra data handed to the game when tapped.
 */
public class PushNotificationBeen {
    public int id;
    public String title;
    public String content;
    public String extra;
}
