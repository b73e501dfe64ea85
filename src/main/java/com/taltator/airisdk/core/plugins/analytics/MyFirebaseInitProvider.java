/*
 * Starts the default FirebaseApp when the app's process creates this provider, taking the place of
 * Firebase's own init provider. onCreate first registers the application with GameApplication.
 * init then checks for an existing default app, and if there is none it builds FirebaseOptions
 * from assets/google-services.json through getFromAssets and initWithJson. When that file is
 * missing or unreadable, or has no client for this package, it falls back to
 * FirebaseApp.initializeApp(context), which reads the options from the app's resources.
 */
package com.taltator.airisdk.core.plugins.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.internal.StringResourceValueReader;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.provider.FirebaseInitProvider;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.utils.LogUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseInitProvider extends FirebaseInitProvider {
    @Override
    public boolean onCreate() {
        // Runs before Firebase is set up, so GameApplication already holds the application when
        // code such as the analytics service reads it.
        GameApplication.setApplicationLifecycle((Application) getContext().getApplicationContext());
        init(getContext());
        return false;
    }

    private void init(Context context) {
        LogUtil.i("FirebaseApp initialization init");
        boolean defaultAppExists = false;
        try {
            // getInstance throws IllegalStateException when no default app exists, which is how
            // its absence is detected here.
            FirebaseApp.getInstance();
            defaultAppExists = true;
        } catch (IllegalStateException e) {
            defaultAppExists = false;
        }
        if (!defaultAppExists) {
            // A null builder means the JSON path failed, and initializeApp(context) then uses the
            // resource-based options; it returns null if those are missing too.
            FirebaseOptions.Builder builder = initWithJson();
            if (builder == null) {
                if (FirebaseApp.initializeApp(getContext()) == null) {
                    LogUtil.i("FirebaseApp initialization unsuccessful");
                } else {
                    LogUtil.i("FirebaseApp initialization successful");
                }
            } else {
                FirebaseOptions options = builder.build();
                if (options == null) {
                    LogUtil.i("FirebaseApp Default FirebaseApp failed to initialize because no default options were found. This usually means that com.google.gms:google-services was not applied to your gradle project.");
                } else {
                    if (FirebaseApp.initializeApp(context, options) == null) {
                        LogUtil.i("FirebaseInitProvider FirebaseApp initialization unsuccessful");
                    } else {
                        LogUtil.i("FirebaseInitProvider FirebaseApp initialization successful");
                    }
                }
            }
        } else {
            LogUtil.i("FirebaseApp initialization successful already");
        }
    }

    private FirebaseOptions.Builder initWithJson() {
        //json
        String googleServiceConfig = getFromAssets("google-services.json");
        String apiKey = "";
        String storageBucket = "";
        String projectNumber = "";
        String firebaseUrl = "";
        String projectId = "";
        String mobileSdkAppId = "";
        if (TextUtils.isEmpty(googleServiceConfig))
            return null;
        else {
            try {
                JSONObject object = new JSONObject(googleServiceConfig);
                //project_info
                JSONObject projectInfoObj = object.getJSONObject("project_info");
                // project_id, storage_bucket and project_number are required, so a missing one
                // throws JSONException, which is caught below and sends init to the fallback.
                // firebase_url is optional.
                projectId = projectInfoObj.getString("project_id");
                storageBucket = projectInfoObj.getString("storage_bucket");
                projectNumber = projectInfoObj.getString("project_number");
                firebaseUrl = projectInfoObj.optString("firebase_url");
                JSONArray clientArray = object.getJSONArray("client");
                int size = clientArray.length();
                JSONObject client = null;
                JSONObject client_android = null;
                //client -> client_info
                for (int i = 0; i < size; i++) {
                    client = (JSONObject) clientArray.get(i);
                    JSONObject clientInfo = client.getJSONObject("client_info");
                    JSONObject androidClientInfo = clientInfo.getJSONObject("android_client_info");
                    if (androidClientInfo.getString("package_name").equalsIgnoreCase(getContext().getPackageName())) {
                        client_android = client;
                        break;
                    }
                }
                if (null == client_android)
                    return null;
                //api_key, client_info
                apiKey = client_android.getJSONArray("api_key").getJSONObject(0).getString("current_key");
                mobileSdkAppId = client.getJSONObject("client_info").getString("mobilesdk_app_id");
            } catch (Exception ex) {
                LogUtil.i(ex.toString());
                return null;
            }
        }

        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApplicationId(mobileSdkAppId);
        builder.setApiKey(apiKey);
        builder.setDatabaseUrl(firebaseUrl);
        builder.setGaTrackingId("");
        // project_number from the JSON becomes the GCM sender id.
        builder.setGcmSenderId(projectNumber);
        builder.setStorageBucket(storageBucket);
        builder.setProjectId(projectId);
        return builder;
    }

    private FirebaseOptions.Builder initWithXml() {
        Context context = getContext();
        StringResourceValueReader reader = new StringResourceValueReader(context);
        String mobileSdkAppId = reader.getString("google_app_id");
        String apiKey = reader.getString("google_api_key");
        String firebaseUrl = reader.getString("firebase_database_url");
        String gaTrackingId = reader.getString("ga_trackingId");
        String projectNumber = reader.getString("gcm_defaultSenderId");
        String storageBucket = reader.getString("google_storage_bucket");
        String projectId = reader.getString("project_id");

        if (TextUtils.isEmpty(projectId))
            return null;
        else {
            FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
            builder.setApplicationId(mobileSdkAppId);
            builder.setApiKey(apiKey);
            builder.setDatabaseUrl(firebaseUrl);
            builder.setGaTrackingId(gaTrackingId);
            builder.setGcmSenderId(projectNumber);
            builder.setStorageBucket(storageBucket);
            builder.setProjectId(projectId);
            return builder;
        }
    }

    private String getFromAssets(String fileName) {
        String result = "";
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(getContext().getResources().getAssets().open(fileName));
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token, while an empty file gives no token and the result stays empty.
            Scanner scanner = new Scanner(inputReader).useDelimiter("\\A");
            if (scanner.hasNext())
                result = scanner.next();
        } catch (Exception e) {
            e.printStackTrace();
            // A missing asset or a read error also yields an empty string, which initWithJson
            // treats as having no config.
            return "";
        } finally {
            // Closing the reader also closes the asset stream it wraps, on both the success and
            // failure paths.
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
        }
        return result;
    }
}
