/*
 * Shows one agreement by its type and reports the user's choice. The page comes from the SDK base
 * URL plus agreement/ and the type. Either the decision row or the close button is visible, never
 * both. Accepting records the minors flag for the minors shop agreement, or else the passed
 * version if there is one, then reports a right click. Declining reports a left click, and closing
 * pops this screen or finishes its host.
 */
package com.taltator.airisdk.core.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.model.AgreementVersion;

/**
 * One agreement: its title and the server's page for it. With AGREEMENT_BTN_ENABLE it asks for a
 * decision (decline/agree, agreeing is recorded); without, it is read-only with a close button.
 */
public class AgreementViewFragment extends AgreementBaseFragment {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_agreement_view;
    }

    @Override
    protected void initView(View view) {
        Bundle arguments = getArguments();
        String type = arguments.getString("agreement_type");
        boolean buttons = arguments.getBoolean("AGREEMENT_BTN_ENABLE", false);
        AgreementVersion version = (AgreementVersion) arguments.getSerializable("agreement_version");

        ((TextView) view.findViewById(R.id.tv_agreement_title)).setText(agreementTitle(type));
        WebView webView = view.findViewById(R.id.wv_agreement);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(SdkConfig.getSdkUrl() + "agreement/" + type);

        view.findViewById(R.id.ll_agreement_btns).setVisibility(buttons ? View.VISIBLE : View.GONE);
        View close = view.findViewById(R.id.btn_agreement_close);
        close.setVisibility(buttons ? View.GONE : View.VISIBLE);
        close.setOnClickListener(v -> finish());
        view.findViewById(R.id.btn_agreement_decline).setOnClickListener(v -> onLRClickCallBack.onLeftClick(this));
        view.findViewById(R.id.btn_agreement_accept).setOnClickListener(v -> {
            if (TextUtils.equals(type, "minors_shop_agreement")) {
                SdkConfig.setUnderAgeAgrement(true);
            } else if (version != null) {
                SdkConfig.setAgreementAccepted(version);
            }
            onLRClickCallBack.onRightClick(this);
        });
    }
}
