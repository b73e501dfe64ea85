// Stands in for the Aliyun SLS Android producer's com.aliyun.sls.android.producer.LogProducerCallback.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    /** resultCode is a LogProducerResult ordinal; called on the producer's send thread. */
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
