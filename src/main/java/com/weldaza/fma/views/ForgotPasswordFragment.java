/*
 * Collects an email address, checks its form, and asks ClientViewDomain to send a new password,
 * with a modal progress dialog shown while the request runs. The domain object is created in
 * onCreateView. The fragment is its reset listener only between onResume and onPause, so results
 * are handled only while it is resumed. Success shows a dialog whose button pops this screen off
 * the back stack; a failure shows either the error itself or a connection error.
 */
package com.weldaza.fma.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.views.fragments.FMAFragment;

/**
 * Sends a password reset email to the given address (to the studio's own system when Connect does not know it).
 */
public class ForgotPasswordFragment extends FMAFragment implements ClientViewDomain.ResetPasswordListener {

    private ClientViewDomain clientViewDomain;
    private EditText email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        clientViewDomain = new ClientViewDomain(getFMAApplication().getCredentialsManager(), this, null);
        email = (EditText) v.findViewById(R.id.forgot_password_email);
        v.findViewById(R.id.forgot_password_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                // Input that fails the platform email pattern, including an empty field, gets an
                // inline error and sends no request.
                if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                    email.setError(getString(R.string.forgot_password_invalid_email));
                } else {
                    hideKeyboard();
                    getDialogHelper().showModalProgressDialog();
                    clientViewDomain.requestNewPassword(address, true);
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        clientViewDomain.onResume();
        clientViewDomain.setResetPasswordListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        clientViewDomain.onPause();
        clientViewDomain.setResetPasswordListener(null);
        // With the listener removed, no completion callback would hide the dialog later, so it is
        // hidden here.
        getDialogHelper().hideModalProgressDialog();
    }

    @Override
    public void onSendNewPasswordComplete() {
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showSuccessDialog(getString(R.string.forgot_password_success), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onSendNewPasswordError(Exception error) {
        getDialogHelper().hideModalProgressDialog();
        // ApplicationException errors are shown through the error dialog as they are; any other
        // exception gets the generic connection error dialog.
        if (error instanceof ApplicationException) {
            getDialogHelper().showErrorDialog(error);
        } else {
            getDialogHelper().showConnectionErrorDialog();
        }
    }
}
