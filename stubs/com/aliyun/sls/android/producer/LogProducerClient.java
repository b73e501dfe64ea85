// Stands in for the Aliyun SLS Android producer's com.aliyun.sls.android.producer.LogProducerClient.
package com.aliyun.sls.android.producer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each log at once, in order, on one background thread: an HTTP POST of
 * {"__tags__": {config tags}, "__logs__": [{contents, "__time__"}]} to
 * {endpoint}/logstores/{logstore}/track, then reports the outcome through the callback.
 */
public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "log-producer");
        t.setDaemon(true);
        return t;
    });

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    /** flush is ignored: nothing is batched. */
    public void addLog(Log log, int flush) {
        // Each log goes out once with no retry, and both byte counts given to the callback are the
        // size of the raw JSON because nothing is compressed; the real producer compresses its
        // batches and retries failed sends.
        sender.execute(() -> send(log));
    }

    private void send(Log log) {
        byte[] body;
        try {
            JSONObject entry = new JSONObject(log.contents).put("__time__", String.valueOf(log.time));
            body = new JSONObject().put("__tags__", new JSONObject(config.tags))
                    .put("__logs__", new JSONArray().put(entry)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        LogProducerResult result;
        String requestId = "";
        String error = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(config.endpoint + "/logstores/" + config.logstore + "/track").openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("x-log-apiversion", "0.6.0");
            conn.setRequestProperty("x-log-bodyrawsize", String.valueOf(body.length));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            String id = conn.getHeaderField("x-log-requestid");
            requestId = id == null ? "" : id;
            if (status / 100 == 2) {
                result = LogProducerResult.LOG_PRODUCER_OK;
            } else {
                result = LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR;
                error = "HTTP " + status + " " + conn.getResponseMessage();
            }
            conn.disconnect();
        } catch (IOException e) {
            result = LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR;
            error = e.toString();
        }
        callback.onCall(result.ordinal(), requestId, error, body.length, body.length);
    }
}
