// Stands in for Samsung IAP's com.samsung.android.sdk.iap.lib.vo.ErrorVo (getErrorCode, dump).
package com.samsung.android.sdk.iap.lib.vo;

/** Outcome of one IAP request: code 0 is success, 1 the user cancelled, negative codes errors. */
public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String dump() {
        return "ErrorCode: " + errorCode + ", ErrorString: " + errorString;
    }
}
