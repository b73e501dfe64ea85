// Stands in for the Aliyun SLS Android producer's com.aliyun.sls.android.producer.Log.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

/** One log entry: its key/value contents and the time it was made (seconds). */
public class Log {
    final Map<String, String> contents = new LinkedHashMap<>();
    final long time = System.currentTimeMillis() / 1000;

    public void putContents(Map<String, String> values) {
        contents.putAll(values);
    }
}
