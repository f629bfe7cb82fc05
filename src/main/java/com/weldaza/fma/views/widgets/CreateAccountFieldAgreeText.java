/*
 * Create-account field that shows an agreement as HTML in a web view next to a button that
 * launches signing. The field value is a string that, when it reads true, disables the button and
 * labels it as signed; the click action comes from the caller through setSignatureOnClickListener.
 */
package com.weldaza.fma.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weldaza.fma.R;
import com.weldaza.fma.util.FMAButtonHelper;

import java.util.Locale;

public class CreateAccountFieldAgreeText extends CreateAccountFieldView<LinearLayout> {

    private WebView webView;
    private Button launchSignature;

    public CreateAccountFieldAgreeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldAgreeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldAgreeText(Context context) {
        super(context);
    }

    @Override
    protected void setWidgetHint(String hint) {
        // this does not have a hint.
    }

    @Override
    protected void doSetupWidget() {
        // Looks both views up among this view's descendants, so the inflated layout must already
        // be attached when setup runs.
        webView = (WebView) findViewById(R.id.webView);
        launchSignature = (Button) findViewById(R.id.launch_signature);
        FMAButtonHelper.setButtonBackgroundColor(launchSignature, ContextCompat.getColor(getContext(), R.color.neutralAction));
    }

    @SuppressLint("InflateParams")
    @Override
    protected LinearLayout createWidget() {
        // Inflated without a parent, so layout parameters on the layout's root are not applied.
        return (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.create_account_agree_text, null);
    }

    @Override
    public void setWidgetValue(String value) {
        // The value is reported before the button is updated; true in any case counts as signed,
        // anything else including null as unsigned.
        onWidgetValueChanged(value);
        if (value != null && "true".equals(value.toLowerCase(Locale.US))) {
            launchSignature.setEnabled(false);
            launchSignature.setText(R.string.waiver_signed);
        } else {
            launchSignature.setEnabled(true);
            launchSignature.setText(R.string.sign_waiver);
        }
    }

    public void setAgreementText(String agreementData) {
        // Renders the string as UTF-8 HTML with no base or history URL.
        webView.loadDataWithBaseURL(null, agreementData, "text/html", "UTF-8", null);
    }

    public void setSignatureOnClickListener(View.OnClickListener listener) {
        launchSignature.setOnClickListener(listener);
    }

    @Override
    public void setFieldViewAsInvalid(boolean isInvalid) {
        // An empty message puts the error marker on the button without text; null removes it.
        launchSignature.setError(isInvalid ? "" : null);
    }
}
