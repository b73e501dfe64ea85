package com.taltator.airisdk.core.fragment;

import com.taltator.airisdk.core.R;

/**
 * Base of the agreement screens: left = decline, right = accept, both reported to the caller.
 */
public abstract class AgreementBaseFragment extends AbsFragment {

    protected OnLRClickCallBack onLRClickCallBack;

    public void setOnLRClickCallBack(OnLRClickCallBack onLRClickCallBack) {
        this.onLRClickCallBack = onLRClickCallBack;
    }

    /**
     * The title of an agreement type (the login, minors and pay agreement types).
     */
    protected String agreementTitle(String type) {
        switch (type) {
            case "user_agreement":
                return getString(R.string.agreement_title_user_agreement);
            case "credit_investigation":
                return getString(R.string.agreement_title_credit_investigation);
            case "minors_shop_agreement":
                return getString(R.string.agreement_title_minors_shop_agreement);
            case "fund_settlement":
                return getString(R.string.agreement_title_fund_settlement);
            case "specific_commercial":
                return getString(R.string.agreement_title_specific_commercial);
            default:
                return getString(R.string.agreement_title_refund);
        }
    }
}
