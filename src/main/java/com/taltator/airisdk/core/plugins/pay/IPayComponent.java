package com.taltator.airisdk.core.plugins.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * Contract that each payment backend implements. The host forwards onActivityResult and onResume
 * to it.
 */
abstract public class IPayComponent {

    /**
     * Agreement type codes. The values skip 2.
     */
    public static final int AGREEMENT_FUND_SETTLEMENT = 0;// Fund Settlement
    public static final int AGREEMENT_SPECIFIC_COMMERCIAL = 1;// Specific Commercial Transactions
    public static final int AGREEMENT_REFUND = 3;// Refund Agreement

    abstract public void pay(Activity activity, String productId, String gameOrder, String extraData);


    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);


    /**
     * Query SKU
     *
     * @param activity
     * @param productIds SkuList
     */
    abstract public void querySkuDetails(Activity activity, String productIds);

    /**
     * Gets the list of discounts
     *
     * @param activity
     * @param productId
     */
    abstract public void querySkuDetailsWithDiscount(Activity activity, String productId);

      /**
     * display agreement
     *
     * @param activity
     */
    abstract public void showAgreement(Activity activity, String[] agreementTypes);

    abstract public void onResume(Activity activity);
}
