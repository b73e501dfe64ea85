// Stands in for Samsung IAP's com.samsung.android.sdk.iap.lib.constants.HelperDefine (OperationMode only).
package com.samsung.android.sdk.iap.lib.constants;

public class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_TEST,
        OPERATION_MODE_PRODUCTION
    }
}
