/*
 * Sends key/value log records to an Aliyun SLS logstore through one process-wide LogProducerClient
 * that is created lazily. getInstance builds the singleton with double-checked locking. init reads
 * the endpoint, project and logstore from the current asset config and takes the credentials from
 * SdkConfig, falling back to the asset config and decrypting them. It also tags each record with
 * SDK version, OS version, device id, channel and package name, and creates the client once.
 * sendLog calls init on demand, so callers need not call it first, and drops records while no
 * client exists.
 */
package com.taltator.airisdk.core.plugins.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.model.AssetConfigEntity;
import com.taltator.airisdk.core.utils.AESUtils;
import com.taltator.airisdk.core.utils.DeviceUtils;

import java.util.Map;

/**
 * 数据上报阿里使用
 */
public class LogUploadComponent {

    /**
     * Set only by an init call that gets through without a LogProducerException. It stays null
     * until then, and sendLog silently drops records while it is null.
     */
    private LogProducerClient client;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile LogUploadComponent instance;
    /**
     * Static flag that guards client creation: a later init still rebuilds the config and tags but
     * keeps the first client. It stays false after a config error or a LogProducerException, so a
     * later sendLog tries init again.
     */
    public static boolean isInit = false;
    private static String TAG = "LogUploadComponent";


    public static LogUploadComponent getInstance() {
        if (instance == null) {
            synchronized (LogUploadComponent.class) {
                if (instance == null) {
                    instance = new LogUploadComponent();
                }
            }
        }

        return instance;

    }

    /**
     * initialization
     *
     * @param application Need to pass the global Application context
     */
    public synchronized void init(Context application) {
        AssetConfigEntity.RegionsBean.AreaBean config = SdkConfig.getCurrentAssetConfig();
        // A missing level anywhere in the asset config leaves the component uninitialised, and
        // each later send repeats the attempt.
        if (config == null || config.getAli() == null || config.getAli().getLog() == null) {
            Log.e("AiriSDK", "SDKConfigSetting.json Log is error！");
            return;
        }
        AssetConfigEntity.RegionsBean.AreaBean.Ali.Log logConfig = config.getAli().getLog();
        String endpoint = logConfig.getEndpoint();
        String project = logConfig.getProject();
        String logstore = logConfig.getLogstore();
        String accessKeyId = SdkConfig.getAccessKeyId();
        // SdkConfig credentials win, and the asset config values are only a fallback when those
        // are empty. A value from either source is decrypted, and an empty value is passed on as
        // is.
        if (TextUtils.isEmpty(accessKeyId)) {
            accessKeyId = logConfig.getAccess_Key_Id();
        }
        if (!TextUtils.isEmpty(accessKeyId)) {
            accessKeyId = AESUtils.aliyunDecrypt(TAG + " accesskeyid ", accessKeyId);
        }
        String accessKeySecret = SdkConfig.getAccessKeySecret();
        if (TextUtils.isEmpty(accessKeySecret)) {
            accessKeySecret = logConfig.getAccess_Key_Secret();
        }
        if (!TextUtils.isEmpty(accessKeySecret)) {
            accessKeySecret = AESUtils.aliyunDecrypt(TAG + " accesskeysecret ", accessKeySecret);
        }
        try {
            LogProducerConfig logProducerConfig = new LogProducerConfig(endpoint, project, logstore, accessKeyId, accessKeySecret);
            logProducerConfig.addTag("sdk_version", TaltaTorSDK.VERSION);
            logProducerConfig.addTag("os_version", Build.VERSION.RELEASE);
            logProducerConfig.addTag("device_id", DeviceUtils.getDeviceId());
            logProducerConfig.addTag("channel", "android_official");
            logProducerConfig.addTag("bundle_id", GameApplication.getApplication().getPackageName());
            if (!isInit) {
                client = new LogProducerClient(logProducerConfig, new LogProducerCallback() {
                    @Override
                    public void onCall(int responseCode, String requestId, String errorMessage,
                                       int sentBytes, int rawBytes) {
                        // Only logs each send outcome (result enum, request id, error text, sent
                        // and raw byte counts); nothing is retried or reported to the caller.
                        Log.d("LogProducerCallback", String.format("%s %s %s %s %s",
                                LogProducerResult.fromInt(responseCode), requestId, errorMessage, sentBytes, rawBytes));
                    }
                });
                isInit = true;
            }
        } catch (LogProducerException e) {
            e.printStackTrace();
        }
    }

    public void sendLog(Map<String, String> fieldsmap) {
        // Lazy init waits until a device id is available, because init tags records with it. Until
        // then the client stays null and records are dropped.
        if (!LogUploadComponent.isInit && !TextUtils.isEmpty(DeviceUtils.getDeviceId())) {
            init(GameApplication.getApplication());
        }
        if (this.client != null) {
            // A null or empty map is ignored; otherwise each call becomes one log record whose
            // contents are the map's entries.
            if (fieldsmap != null && fieldsmap.size() != 0) {
                com.aliyun.sls.android.producer.Log fast_log = new com.aliyun.sls.android.producer.Log();
                fast_log.putContents(fieldsmap);
                this.client.addLog(fast_log, 0);
            }
        }
    }

}
