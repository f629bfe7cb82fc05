/*
 * A two-step sign-up form. In the first step only the email is shown; Next validates it and asks
 * CreateConnectAccountViewDomain whether a client with that username exists. If the client exists,
 * a dialog offers the login screen with the email filled in. If not, the domain's state becomes
 * CREATE_ACCOUNT, the hidden fields appear and the email is locked. The second Next validates the
 * passwords and names and sends createAccount. The step lives in the domain object, which receives
 * the saved-state bundle and answers through the listener callbacks below; updateFragmentWithState
 * turns its state into field visibility.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.CreateConnectAccountViewDomain;
import com.weldaza.fma.exception.PasswordDontMatchException;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.FormHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.PasswordUtil;
import com.weldaza.fma.views.AuthenticationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionCountry;

import java.util.Locale;

public class CreateConnectAccountFragment extends FMAFragment implements View.OnClickListener, TextView.OnEditorActionListener, CreateConnectAccountViewDomain.CreateConnectAccountViewDomainListener {

    /**
     * Holds the current step and performs the server calls; it is created in onCreateView, so
     * onResume and onSaveInstanceState check it for null before using it.
     */
    private CreateConnectAccountViewDomain mCreateConnectAccountViewDomain;

    private TextInputLayout emailContainer, firstNameContainer, lastNameContainer, passwordContainer, passwordConfirmationContainer;
    private TextInputEditText email, firstName, lastName, password, passwordConfirmation;
    private Spinner genderField, countries;
    /**
     * Wraps the second-step fields; it is hidden while the state is EMAIL_CHECK.
     */
    private View accountFields;

    private DialogHelper mDialogHelper;
    private Button buttonNext;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_connect_account, container, false);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.create_account);

        // In right-to-left locales the back chevron points right, so it still points toward the
        // start edge.
        boolean isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                ViewCompat.LAYOUT_DIRECTION_RTL;
        Drawable menuIconDrawable = new IconDrawable(getContext(), isRTL ?
                FontAwesomeIcons.fa_chevron_right : FontAwesomeIcons.fa_chevron_left)
                .colorRes(R.color.navigationBarItems).actionBarSize();
        toolbar.setNavigationIcon(menuIconDrawable);
        // Back navigation asks the hosting activity to pop its fragment stack, so this fragment
        // must be hosted by an AuthenticationActivity or the cast fails.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthenticationActivity) getActivity()).popFragmentStack();
            }
        });

        emailContainer = (TextInputLayout)v.findViewById(R.id.container_email);
        email = (TextInputEditText)v.findViewById(R.id.email);
        Drawable emailIconDrawable = new IconDrawable(getContext(), FontAwesomeIcons.fa_envelope_o)
                .colorRes(R.color.menuPrimaryText).sizeDp(24);
        // The relative variant puts the icon at the start side: left in left-to-right layouts,
        // right in right-to-left ones.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(email,
                emailIconDrawable, null, null, null);

        firstNameContainer = (TextInputLayout)v.findViewById(R.id.container_first_name);
        firstName = (TextInputEditText)v.findViewById(R.id.first_name);
        Drawable firstNameIconDrawable = new IconDrawable(getContext(), FontAwesomeIcons.fa_user)
                .colorRes(R.color.menuPrimaryText).sizeDp(24);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(firstName,
                firstNameIconDrawable, null, null, null);

        lastNameContainer = (TextInputLayout)v.findViewById(R.id.container_last_name);
        lastName = (TextInputEditText)v.findViewById(R.id.last_name);

        accountFields = v.findViewById(R.id.create_account_fields);

        genderField = (Spinner)v.findViewById(R.id.gender);
        countries = (Spinner)v.findViewById(R.id.country);

        passwordContainer = (TextInputLayout)v.findViewById(R.id.container_password);
        passwordConfirmation = (TextInputEditText)v.findViewById(R.id.verify_password);
        passwordConfirmationContainer = (TextInputLayout)v.findViewById(R.id.container_password_confirmation);
        password = (TextInputEditText)v.findViewById(R.id.password);

        Drawable passwordDrawable = new IconDrawable(getContext(), FontAwesomeIcons.fa_lock)
                .colorRes(R.color.menuPrimaryText).sizeDp(24);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(password,
                passwordDrawable, null, null, null);
        // The same Drawable instance is set on both password fields.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(passwordConfirmation,
                passwordDrawable, null, null, null);

        buttonNext = (Button)v.findViewById(R.id.button_next);
        FMAButtonHelper.setButtonBackgroundColor(buttonNext,ContextCompat.getColor(getContext(),R.color.successAction));
        buttonNext.setOnClickListener(this);

        lastName.setOnEditorActionListener(this);

        mDialogHelper = new DialogHelper(getActivity());

        mCreateConnectAccountViewDomain = new CreateConnectAccountViewDomain(this);
        // The default step is set before the saved bundle is handed over, so anything the domain
        // restores is applied on top of it; a fresh screen stays at EMAIL_CHECK.
        mCreateConnectAccountViewDomain.setState(CreateConnectAccountViewDomain.CreateConnectFragmentState.EMAIL_CHECK);
        if (savedInstanceState != null) {
            mCreateConnectAccountViewDomain.onCreate(savedInstanceState);
        }

        // create the adapter for the gender selection spinner with the given list of values
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.create_account_spinner_selected_row, mCreateConnectAccountViewDomain.getGenderList(getActivity()));
        // The closed spinner uses the app's own row layout, while the open list uses the platform
        // drop-down row.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderField.setAdapter(adapter);

        // set the hint color to partial transparency
        final float HINT_COLOR_ALPHA = 0.7f;
        // Each hint color comes from that field's own default text color with the alpha factor
        // 0.7, so hints follow the theme's text color.
        firstName.setHintTextColor(ColorHelper.adjustAlpha(firstName.getTextColors().getDefaultColor(), HINT_COLOR_ALPHA));
        lastName.setHintTextColor(ColorHelper.adjustAlpha(lastName.getTextColors().getDefaultColor(), HINT_COLOR_ALPHA));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCreateConnectAccountViewDomain != null) {
            mCreateConnectAccountViewDomain.onResume();
            // Countries are requested only while the spinner has no adapter; countriesRetrieved
            // installs one, so resuming after a successful load does not fetch again, while
            // resuming after a failed load does.
            if (countries.getAdapter() == null) {
                mCreateConnectAccountViewDomain.retrieveCountries();
            }
        }

        // Re-applies the step on every resume, so after re-creation with a restored CREATE_ACCOUNT
        // state the account fields are shown again and the email stays locked.
        updateFragmentWithState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mCreateConnectAccountViewDomain != null) {
            mCreateConnectAccountViewDomain.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == buttonNext) {
            // Validation runs before the switch, so errors are shown in either step; which fields
            // are checked depends on whether the email field is enabled, which
            // updateFragmentWithState ties to the step.
            boolean state = verifyFields();
            switch (mCreateConnectAccountViewDomain.getState()) {
                case EMAIL_CHECK:
                    // verify the email field before sending it to server
                    if (state) {
                        // The progress dialog is hidden by the userExists, userDoesNotExists and
                        // error callbacks.
                        mDialogHelper.showModalProgressDialog();
                        String username = email.getText().toString().trim();
                        mCreateConnectAccountViewDomain.doesClientExists(username);
                    }
                    break;

                case CREATE_ACCOUNT:
                    if (state) {
                        mDialogHelper.showModalProgressDialog();
                        // The site ID comes from the stored gym credentials, not from the form.
                        String siteID = Application.getInstance().getCredentialsManager().getGymCredentials().getSiteid();
                        String email = this.email.getText().toString().trim();
                        String first = this.firstName.getText().toString().trim();
                        String last = this.lastName.getText().toString().trim();
                        String password = this.password.getText().toString().trim();
                        // The domain turns the spinner position into the gender string sent to the
                        // server.
                        String gender = mCreateConnectAccountViewDomain.getGenderAPIStringAtPosition(genderField.getSelectedItemPosition());
                        WorldRegionCountry selectedItem = (WorldRegionCountry) countries.getSelectedItem();
                        // With no country selected, for example when the countries never loaded,
                        // an empty country name is sent.
                        String country = (selectedItem != null ? selectedItem.getName() : "");

                        mCreateConnectAccountViewDomain.createAccount(siteID, first, last, email, password, gender, country);

                    } break;

                    default:break;
            }
        }
    }



    // clear all the error messages associated to the fields
    private void clearErrors() {
        // All five layouts are cleared before each validation, so errors from an earlier press
        // disappear.
        FormHelper.clearTextLayout(emailContainer, email);
        FormHelper.clearTextLayout(passwordContainer, password);
        FormHelper.clearTextLayout(passwordConfirmationContainer, passwordConfirmation);
        FormHelper.clearTextLayout(firstNameContainer, firstName);
        FormHelper.clearTextLayout(lastNameContainer, lastName);
    }

    // Verify if all the form fields are filled up correctly
    private boolean verifyFields() {
        clearErrors();

        boolean error = false;

        // check email field
        if (email.isEnabled()){
            if (TextUtils.isEmpty(email.getText())) {
                error = true;
                emailContainer.setError(getString(R.string.generic_validation_error));
            }
            else if(!mCreateConnectAccountViewDomain.validateEmail(email.getText().toString())){
                error = true;
                emailContainer.setError(getString(R.string.create_account_email_validation_error));
            }
        }else {

            /*
            * Check the passwords fields
            */
            try {
                // A mismatch marks only the confirmation field; any other validation exception
                // marks both password fields with its message.
                PasswordUtil.validatePasswords(getContext(), password.getText().toString(), passwordConfirmation.getText().toString());
            } catch (PasswordDontMatchException e) {
                error = true;
                passwordConfirmationContainer.setError(e.getMessage());
            } catch (Exception e) {
                error = true;
                passwordContainer.setError(e.getMessage());
                passwordConfirmationContainer.setError(e.getMessage());
            }

            // check first name
            if (TextUtils.isEmpty(firstName.getText())) {
                error = true;
                firstNameContainer.setError(getString(R.string.generic_validation_error));
            }

            // check last name
            if (TextUtils.isEmpty(lastName.getText())){
                error = true;
                lastNameContainer.setError(getString(R.string.generic_validation_error));
            }

        }
        // Returns true only when no check above set an error.
        return !error;
    }

    @Override
    public void userDoesNotExists() {
        mDialogHelper.hideModalProgressDialog();
        // update state
        mCreateConnectAccountViewDomain.setState(CreateConnectAccountViewDomain.CreateConnectFragmentState.CREATE_ACCOUNT);

        // configure the view to collect user data
        updateFragmentWithState();
    }

    @Override
    public void userExists(User response) {
        // hide loading dialog
        mDialogHelper.hideModalProgressDialog();

        // show the user already exists dialog
        DialogHelper.showUserAlreadyExistsDialog(getActivity(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case AlertDialog.BUTTON_POSITIVE:
                        // present the log in screen
                        ((AuthenticationActivity) getActivity()).addFragmentToStack(NavigationActivityHelper.getLoginFragment(email.getText().toString()));
                        break;

                    default:
                        break;
                }
            }
        }, false);
    }


    @Override
    public void createConnectAccountRequestFinishedWithErrors(Exception exception) {
        // The step is left unchanged, so the user can press Next again after the connection error.
        mDialogHelper.hideModalProgressDialog();

        //  something went wrong. Show the user a connection error
        mDialogHelper.showConnectionErrorDialog();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done from a non-empty email field is handled; buttonNext is passed so the key
        // follows the same path as a tap, and passing null when the button is disabled makes
        // onClick do nothing.
        if ((v == email) && (actionId == EditorInfo.IME_ACTION_DONE)){
            if (email.getText().length() > 0){
                View next = buttonNext.isEnabled() ? buttonNext : null;
                onClick(next);
            }
        }

        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs.
        return false;
    }

    private void updateFragmentWithState(){

        // Any state other than the two listed leaves the views unchanged.
        switch (mCreateConnectAccountViewDomain.getState()) {
            case CREATE_ACCOUNT:
                accountFields.setVisibility(View.VISIBLE);
                email.setEnabled(false);
                break;
            case EMAIL_CHECK:
                accountFields.setVisibility(View.GONE);
                email.setEnabled(true);
                break;
            default:
                break;
        }
    }


    @Override
    public void countriesRetrieved(WorldRegionCountry[] countries, int currentCountryIndex) {
        // hide loading dialog
        mDialogHelper.hideModalProgressDialog();

        ArrayAdapter<WorldRegionCountry> adapter = new ArrayAdapter<>(getActivity(), R.layout.create_account_spinner_selected_row, countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.countries.setAdapter(adapter);
        // currentCountryIndex comes from the domain and preselects that country; setting the
        // adapter here is what stops onResume from requesting countries again.
        this.countries.setSelection(currentCountryIndex);
    }

    @Override
    public void countriesRetrievedWithError(Exception exception) {
        // hide loading dialog
        mDialogHelper.hideModalProgressDialog();

        //  something went wrong. Show the user a connection error
        mDialogHelper.showConnectionErrorDialog();
    }

    @Override
    public void createConnectAccountRequestFinished() {
        // show success.
        mDialogHelper.showSuccessDialog(getString(R.string.profile_create_account_success), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming success sets RESULT_OK on the hosting activity and finishes it,
                // returning that result to the activity that started it.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }
}
