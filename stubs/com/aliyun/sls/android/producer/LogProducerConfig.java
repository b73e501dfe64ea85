// Stands in for the Aliyun SLS Android producer's com.aliyun.sls.android.producer.LogProducerConfig.
package com.aliyun.sls.android.producer;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where logs go and the tags sent with each. Logs are posted to the logstore's anonymous track
 * endpoint, so the access keys are taken but not used.
 */
public class LogProducerConfig {
    final String endpoint;
    final String logstore;
    final Map<String, String> tags = new LinkedHashMap<>();

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId, String accessKeySecret)
            throws LogProducerException {
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(project) || TextUtils.isEmpty(logstore)) {
            throw new LogProducerException("endpoint, project and logstore are required");
        }
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.logstore = logstore;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }
}
