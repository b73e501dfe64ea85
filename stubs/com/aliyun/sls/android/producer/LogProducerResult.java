// Stands in for the Aliyun SLS Android producer's com.aliyun.sls.android.producer.LogProducerResult.
package com.aliyun.sls.android.producer;

/** The outcome of one send; the callback gets its ordinal as the result code. */
public enum LogProducerResult {
    LOG_PRODUCER_OK,
    /** No HTTP answer (connection refused, timeout, unknown host). */
    LOG_PRODUCER_SEND_NETWORK_ERROR,
    /** The log service answered with a non-2xx status. */
    LOG_PRODUCER_SEND_SERVER_ERROR;

    public static LogProducerResult fromInt(int code) {
        return values()[code];
    }
}
