package com.taltator.sdk.androidlib;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int taltator_icon_notification = 2131165572;
  }

  public static final class string {
    private string() {}

    public static final int com_crashlytics_android_build_id = 2131689611;
    public static final int com_google_firebase_crashlytics_unity_version = 2131689612;
    public static final int default_web_client_id = 2131689677;
    public static final int fcm_fallback_notification_channel_label = 2131689712;
    public static final int firebase_database_url = 2131689713;
    public static final int game_services_project_id = 2131689715;
    public static final int gcm_defaultSenderId = 2131689718;
    public static final int google_api_key = 2131689721;
    public static final int google_app_id = 2131689722;
    public static final int google_crash_reporting_api_key = 2131689723;
    public static final int google_storage_bucket = 2131689726;
    public static final int project_id = 2131689832;
  }
}
