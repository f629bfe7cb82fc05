/*
 * Runs the login screen: it checks the typed credentials, passes them to a ClientViewDomain, and
 * answers the domain's callbacks with progress, error and prompt dialogs. The domain is created in
 * onCreate. It receives the fragment's create, resume, pause, destroy, save-state and
 * activity-result events so its state follows the fragment. A login starts from the button or the
 * keyboard's done action and goes through onLoginButtonClick to the domain. The domain then calls
 * validationWillStart and validationConnectFinished, and validationSubscriberFinished closes the
 * activity with RESULT_OK on success. An attempt counter is shared by the click handler, the
 * username watcher and the new-password callback; after three sent requests it turns the login
 * button into a new-password prompt.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.exception.ConnectLoginFailureException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.fragments.FMAFragment;
import com.weldaza.fma.views.fragments.dialogs.UpdatePasswordFragmentDialog;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment that contains the login column.
 */
public class LoginFragment extends FMAFragment implements ClientViewDomain.ClientViewDomainListener,
        ClientViewDomain.ResetPasswordListener {

	/**
	 * Sends the login, Facebook, conversion and new-password requests; this fragment is registered
	 * as both its client listener and its reset-password listener.
	 */
	private ClientViewDomain mValidateDomain;

    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private EditText usernameText;
    private EditText passwordText;
    private Button buttonLogin;
    private Button forgotPassword;
    private IconButton facebookLogin;
    /**
     * Counts login requests sent since the last reset, starting at -1. Each request that passes
     * validation adds one, and requests are only sent while the count is below 2. So the values
     * -1, 0 and 1 allow three requests, and the fourth press shows the new-password prompt.
     * onCreate, any username edit and a completed new-password request set it back to -1.
     */
    private int loginAttempt = -1;

    /**
     * Argument key under which newInstance stores the email that onViewCreated copies into the
     * username field.
     */
    public static final String ARG_PREPOPULATED_EMAIL = "LoginFragment.ARG_PREPOPULATED_EMAIL";

    /**
     * Creates a new instance with the given pre-populated email
     * 
     * @param prePopulatedEmail The {@link String} containing an email that will pre-populate the UI (Optional - Can be null)
     * @return The {@link LoginFragment}
     */
    public static LoginFragment newInstance(@Nullable String prePopulatedEmail) {
        LoginFragment fragment = new LoginFragment();

        // Set the pre-populated email as an argument
        if (!StringUtil.isEmpty(prePopulatedEmail)) {
            Bundle args = new Bundle();
            args.putString(ARG_PREPOPULATED_EMAIL, prePopulatedEmail);
            fragment.setArguments(args);
        }

        return fragment;
    }
    
    // ************************************************************************
    // Activity methods
    // ************************************************************************
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the Credentials Manager
		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		
		// Create and initialize the domain
		mValidateDomain = new ClientViewDomain(credentialsManager, this, this);
		// The account-exists and conversion callbacks switch this setting off again.
		mValidateDomain.setValidateSubscriberAfterUserLoginAttempt(true);
		// Lets the domain restore its own state from the bundle it wrote in onSaveInstanceState.
		mValidateDomain.onCreate(savedInstanceState);

        // Resets the attempt counter each time the fragment is created, including after
        // recreation.
        loginAttempt = -1;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are only looked up here; styling, listeners and pre-population happen in
		// onViewCreated once these fields are set.
		View v = inflater.inflate(R.layout.fragment_login, container, false);
		buttonLogin = (Button) v.findViewById(R.id.login);
		forgotPassword = (Button) v.findViewById(R.id.forgot_password);
		usernameText = (TextInputEditText) v.findViewById(R.id.username);
		passwordText = (TextInputEditText) v.findViewById(R.id.password);
        usernameLayout = (TextInputLayout) v.findViewById(R.id.emailInputLayout);
        passwordLayout = (TextInputLayout) v.findViewById(R.id.passwordInputLayout);
        facebookLogin = (IconButton) v.findViewById(R.id.fb_login);

		return v;
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read the fragment arguments
        Bundle args = getArguments();
        if (args != null) {

            // This is a pre-population of the username
            String prePopulatedEmailAddress = args.getString(ARG_PREPOPULATED_EMAIL);
            usernameText.setText(prePopulatedEmailAddress);
        }

        // Get the gym settings set (if any)
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        // Gym info may be absent; settings then stay null and both switches below keep their false
        // defaults, so Facebook login and forgot password stay visible.
        GymSettings settings = null;
        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }

        boolean hideFacebookLogin = false;
        if (settings != null) {
            hideFacebookLogin = settings.getHideFacebookLogin();
        }

        boolean disableForgotPassword = false;
        if (settings != null) {
            disableForgotPassword = settings.getDisableForgotPassword();
        }

        // Styling
        FMAButtonHelper.setButtonBackgroundColor(buttonLogin, ContextCompat.getColor(getContext(), R.color.successAction));
        FMAButtonHelper.setButtonBackgroundColor(facebookLogin , ContextCompat.getColor(getContext(), R.color.facebook));
        FMAButtonHelper.setButtonBackgroundColor(forgotPassword , ContextCompat.getColor(getContext(), R.color.neutralAction));

        // Hide the forgot password?
        forgotPassword.setVisibility(disableForgotPassword ? View.GONE : View.VISIBLE);
 		// Prefixes the button's own label with the Facebook icon key in braces and two spaces;
 		// IconButton draws the braced key as an icon.
 		facebookLogin.setText(String.format("{%s}  %s", FontAwesomeIcons.fa_facebook.key(), facebookLogin.getText()));


        // Hide the Facebook login?
        facebookLogin.setVisibility(hideFacebookLogin ? View.GONE : View.VISIBLE);

        // Must follow the view lookups, because the shared listener tells the buttons apart by
        // comparing the clicked view with these fields.
        createButtonsListener();

        Drawable icon =
                new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o)
                        .colorRes(R.color.menuPrimaryText)
                        .sizeDp(18);
        usernameText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // Any username edit restarts the attempt count, so the new-password prompt only follows
        // three requests made without changing the username.
        usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                loginAttempt = -1;
            }
        });

        icon =
                new IconDrawable(getActivity(), FontAwesomeIcons.fa_lock)
                        .colorRes(R.color.menuPrimaryText)
                        .sizeDp(18);
        passwordText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        // The keyboard's done action in the password field takes the same path as the login
        // button. Returning false leaves the event unconsumed, so the editor's default handling
        // still runs.
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onLoginButtonClick();
            }
            return false;
        }
    });

    }
    
	@Override
	public void onResume() {
		super.onResume();
		mValidateDomain.onResume();
        // The reset-password listener is registered again on every resume, after the domain's own
        // resume.
        mValidateDomain.setResetPasswordListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mValidateDomain.onPause();
        // Hides any modal progress dialog left by a pending request so it does not stay up while
        // the fragment is paused.
        getDialogHelper().hideModalProgressDialog();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mValidateDomain.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The domain writes its state into the same bundle that onCreate later passes back to it.
		mValidateDomain.onSaveInstanceState(outState);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are handed to the domain unchanged after the superclass has seen them.
        mValidateDomain.onActivityResult(requestCode, resultCode, data);
    }

    private void createButtonsListener() {
        // One listener serves all three buttons and chooses the action by identity. The
        // forgot-password branch casts the host activity to FMAActivity and pushes the
        // forgot-password fragment onto its stack.
        View.OnClickListener onButtonsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
					if (v == forgotPassword) {
						((FMAActivity)getActivity()).addFragmentToStack(NavigationActivityHelper.getForgotPasswordFragment());
					}
					else if (v == buttonLogin) {
						onLoginButtonClick();
					}
					else if (v == facebookLogin) {
						onFacebookButtonClick();
					}
            }
        };
			facebookLogin.setOnClickListener(onButtonsClick);
			forgotPassword.setOnClickListener(onButtonsClick);
			buttonLogin.setOnClickListener(onButtonsClick);
    }
    
    // ************************************************************************
    // Facebook
    // ************************************************************************

    protected void onFacebookButtonClick() {
        // The domain runs the Facebook flow and reports back through facebookLoginWillStart and
        // the facebook callbacks below.
        mValidateDomain.loginWithFacebook();
    }

    // ************************************************************************
    // Login / Signup with username
    // ************************************************************************
    
    protected void onLoginButtonClick() {
        // The username is trimmed but the password is sent exactly as typed, so spaces around a
        // password are kept.
        String username = usernameText.getText().toString().trim();
        String password = passwordText.getText().toString();

        // Worked example: the first press sends with the count at -1 and leaves 0, the second
        // leaves 1, the third leaves 2, and the fourth fails this test and shows the new-password
        // dialog.
        if (loginAttempt < 2) {
            try {
                validateUsername(username);
                usernameLayout.setError(null);

                validatePassword(password);
                passwordLayout.setError(null);

                // The count rises only after both fields pass validation, so presses with an empty
                // field do not use up an attempt.
                loginAttempt++;
                mValidateDomain.login(username, password);
            }
            catch (ApplicationException e) {
                // The validation error is already shown on the input layout
            }
        }
        else {
            // After three sent requests, the button offers to send a new password for the typed
            // username instead of logging in again.
            SparseArray<CharSequence> buttonsLabelsArray =
                    DialogHelper.createDialogsButtonsLabelsArray(getString(android.R.string.no),
                            getString(android.R.string.yes), null);
            getDialogHelper().showAlertDialog(getString(R.string.dialog_account_create_new_password_title),
                    getString(R.string.dialog_account_create_new_password_message, username), buttonsLabelsArray,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                // Only the positive button requests a new password; any other
                                // choice just closes the dialog. onSendNewPasswordComplete or
                                // onSendNewPasswordError hides the progress dialog again.
                                case DialogInterface.BUTTON_POSITIVE:
                                    getDialogHelper().showModalProgressDialog();
                                    mValidateDomain.requestNewPassword(username, false);
                                    break;
                            }
                        }
                    });
        }


    }

    /**
     * Null, empty and whitespace-only strings count as empty; for example "  " is empty but " a "
     * is not.
     */
    private static boolean isEmpty(String string) {
        return string == null || "".equals(string.trim());
    }

    /**
     * Sets the error on the username layout and throws, so onLoginButtonClick stops before the
     * password check. The caller clears the error once the value passes.
     */
    private void validateUsername(String username) throws ApplicationException {
        if (isEmpty(username)) {
            usernameLayout.setError(getString(R.string.dialog_invalid_username_message));
            throw new ApplicationException(getString(R.string.dialog_invalid_username_message));
        }
    }

    /**
     * Same rule for the password, except that its error appears on the password layout.
     */
    private void validatePassword(String password) throws ApplicationException {
        if (isEmpty(password)) {
            passwordLayout.setError(getString(R.string.dialog_invalid_password_message));
            throw new ApplicationException(getString(R.string.dialog_invalid_password_message));
        }
    }

	@Override
	public void validationSubscriberFinished(Client mboClient, Exception exception) {
		// Ends the subscriber step and always hides the progress dialog first. Success sets
		// RESULT_OK and finishes the host activity; with no exception and no attached activity,
		// nothing else happens.
		getDialogHelper().hideModalProgressDialog();
		if (exception == null && getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
		else if (exception != null) {
            // Login failures appear inline under the password field; every other exception gets an
            // error dialog.
            if (exception instanceof ConnectLoginFailureException) {
                passwordLayout.setError(exception.getMessage());
            }
			else {
                getDialogHelper().showErrorDialog(exception);
            }
		}
	}
	
	@Override
	public void validationUsernameChangeRequest(User user, String password) {

		// Shown only while attached. Once the user acknowledges the created username, login is
		// retried with that username and the original password.
		if (isAdded()) {
            getDialogHelper().showAlertDialog(getString(R.string.conversion_success_title),
                    getString(R.string.conversion_username_created_email, user.getUsername()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Completed email, continue login
                            mValidateDomain.login(user.getUsername(), password);
                        }
                    });
		}
	}

	@Override
	public void validationEmailDoesntExist(String username, String password) {
		// The progress dialog is hidden even when the fragment is detached; the Continue button
		// then runs continueAsAnonymous.
		getDialogHelper().hideModalProgressDialog();
		if (isAdded()) {
			SparseArray<CharSequence> buttonsLabelsArray = DialogHelper.createDialogsButtonsLabelsArray(
					getString(R.string.button_continue), null, null);
			getDialogHelper().showAlertDialog(
					getString(R.string.username_email_address_donotexist_title),
					getString(R.string.username_email_address_donotexist), buttonsLabelsArray,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							continueAsAnonymous();
						}
					});
		}
	}

	@Override
	public void validationAccountAlreadyExists(String email) {
		if(isAdded()){
			getDialogHelper().hideModalProgressDialog();
			// A null email shows the generic username-exists alert; otherwise the shared
			// already-exists dialog appears. Either way, validating the subscriber after login is
			// switched off for later attempts.
			if(email==null){
				getDialogHelper().showAlertDialog(R.string.dialog_account_already_exists_username_title, R.string.dialog_account_already_exists_username_message);
			}
			else{
				DialogHelper.showUserAlreadyExistsDialog(getActivity(), null, true);
			}
			mValidateDomain.setValidateSubscriberAfterUserLoginAttempt(false);	
		}
	}

	@Override
	public void validationConnectFinished(User user, Exception exception) {
    // Errors are shown the same way as in validationSubscriberFinished, and the method returns
    // before the subscriber fetch.
    if (exception != null) {
			getDialogHelper().hideModalProgressDialog();
			if (exception instanceof ConnectLoginFailureException) {
				passwordLayout.setError(exception.getMessage());
			} else {
				getDialogHelper().showErrorDialog(exception);
			}
      return;
    }

    // We are logged in
    mValidateDomain.fetchSubscriberClient();
	}

	@Override
	public void validationWillStart() {
		// Domain-started validations show the modal progress dialog, and the finishing and error
		// callbacks hide it.
		getDialogHelper().showModalProgressDialog();
	}

	@Override
	public void validationAnonymous() {
		// An anonymous result counts as a failed login. It goes through
		// validationSubscriberFinished, and since it is not a ConnectLoginFailureException it
		// appears in an error dialog.
		Exception exception = new ApplicationException(getString(R.string.dialog_invalid_login_message));
		validationSubscriberFinished(null, exception);
	}

	@Override
	public void prepareForConversion(final String username, final String password, final EngageUser model) {
		// The upgrade prompt is shown only while the fragment is attached and not detached; the
		// progress dialog is hidden only in that case.
		if (!isDetached()) {
			if (isAdded()) {
				getDialogHelper().hideModalProgressDialog();
				// Two-step prompt: accepting the first dialog converts at once, any other choice
				// asks again, and only a second decline records the cancellation and continues
				// anonymously.
				DialogHelper.showUpgradeAccountDialog(getActivity(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								getDialogHelper().showModalProgressDialog();
								// Validating the subscriber after login is switched off before the
								// conversion request is sent.
								mValidateDomain.setValidateSubscriberAfterUserLoginAttempt(false);
								mValidateDomain.convertUserFromSubscriber(username, password, model);
								break;

							default:

								SparseArray<CharSequence> buttonsLabels = DialogHelper
										.createDialogsButtonsLabelsArray(
												getString(R.string.account_upgrade_decline_title),
												getString(R.string.account_upgrade_accept_title), null);

								getDialogHelper().showAlertYesNoDialog(
										getString(R.string.dialog_are_you_sure_title),
										getString(R.string.account_upgrade_prompt_second_time),
										buttonsLabels, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();

												switch (which) {
													case DialogInterface.BUTTON_POSITIVE:
														getDialogHelper().showModalProgressDialog();
														mValidateDomain.convertUserFromSubscriber(username, password, model);
														mValidateDomain.setValidateSubscriberAfterUserLoginAttempt(false);
														break;

													default:
														// Records the declined conversion, with the username
														// in the action text, before falling back to
														// anonymous access.
														Map<String, String> params = new HashMap<String, String>();
														params.put("Action", "User " + username + " canceled conversion to MB Login");
														AnalyticsManager.getInstance().trackEvent("ConversionCanceled", params);
														continueAsAnonymous();
														break;
												}
											}
										});
								break;
						}
					}
				});
			}
		}
	}
	
	@Override
	public void facebookLoginFinishedWithNotLinkedResult(final String facebookToken) {
		getDialogHelper().hideModalProgressDialog();
		
		// Labels are keyed by DialogInterface button ids, so the click handler below switches on
		// the same ids.
		final SparseArray<CharSequence> buttons = new SparseArray<CharSequence>();
		buttons.put(DialogInterface.BUTTON_NEUTRAL, (getString(R.string.account_create_from_facebook_button_cancel)));
		buttons.put(DialogInterface.BUTTON_POSITIVE, (getString(R.string.account_create_from_facebook_button_signup)));
		getDialogHelper().showAlertYesNoDialog(
				getString(R.string.account_create_from_facebook_title),
				getString(R.string.account_create_from_facebook), buttons, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case DialogInterface.BUTTON_NEUTRAL:
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_POSITIVE:
							// Sign-up reuses the token from the unlinked Facebook login; sign-up
							// errors come back through facebookSignUpFinishedWithError.
							getDialogHelper().showModalProgressDialog();
							mValidateDomain.signUpWithFacebookToken(facebookToken);
							break;
						default:
							// Do nothing
						}
					}
					
				});
	}

	@Override
	public void facebookSignUpFinishedWithError(Exception exception) {
		getDialogHelper().hideModalProgressDialog();
		// Titled like the Facebook sign-up prompt, so the user can tell which step failed.
		getDialogHelper().showErrorDialog(getString(R.string.account_create_from_facebook_title), exception);
	}
    
    // ************************************************************************
    // Helper methods
    // ************************************************************************
	
	@Override
	public void facebookLoginWillStart() {
		getDialogHelper().showModalProgressDialog();
	}
	
	private void continueAsAnonymous() {
		getDialogHelper().showModalProgressDialog();
        // Clears the signed-in user, then fetches an access token through Volley and stores it in
        // MBAuth when it arrives.
        MBAuth.setUser(null);
		MbDataService.getServiceInstance()
                .loadTokenService()
                .getAccessToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                // The progress dialog from continueAsAnonymous is hidden on both the success and
                // the error path.
                MBAuth.setAccessToken(response);
                getDialogHelper().hideModalProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismiss loading dialogHelper and show error
                getDialogHelper().hideModalProgressDialog();
                getDialogHelper().showErrorDialog(error);
            }
        });
	}

    @Override
    public void weakPasswordDetected(final String username, String password, final EngageUser model) {
        getDialogHelper().hideModalProgressDialog();
        // The progress dialog is hidden even when detached, but the password dialog needs the
        // fragment manager and so is shown only while attached.
        if (isAdded()) {
            UpdatePasswordFragmentDialog dialog = new UpdatePasswordFragmentDialog();
            dialog.setOnButtonClickListener(new UpdatePasswordFragmentDialog.EngageDialogFragment() {
                @Override
                public void onClick(DialogFragment dialogFragment, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            UpdatePasswordFragmentDialog fDialog = (UpdatePasswordFragmentDialog) dialogFragment;

                            // The new password is read from the dialog before it is dismissed, and
                            // the same value goes into the model and the conversion call.
                            String newPassword = fDialog.getPassword().toString();
                            getDialogHelper().showModalProgressDialog();
                            model.setPassword(newPassword);
                            mValidateDomain.convertUserFromSubscriber(username, newPassword, model);
                            dialogFragment.dismiss();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialogFragment.dismiss();
                            break;

                        default:
                            dialogFragment.dismiss();
                            break;

                    }
                }
            });
            dialog.show(getFragmentManager(), "UpdatePasswordFragmentDialog");
        }
    }

    @Override
    public void onSendNewPasswordComplete() {
        getDialogHelper().hideModalProgressDialog();

        String message = getString(R.string.forgot_password_success);
        getDialogHelper().showSuccessDialog(message, null);
        // Once a new password has been sent, the attempt counter restarts, giving the user three
        // more login requests.
        loginAttempt = -1;
    }

    @Override
    public void onSendNewPasswordError(Exception error) {

        getDialogHelper().hideModalProgressDialog();

        // ApplicationException messages appear in an error dialog; any other error is reported as
        // a connection problem.
        if (error instanceof ApplicationException) {
            getDialogHelper().showErrorDialog(error);
        }
        else {
            getDialogHelper().showConnectionErrorDialog();
        }
    }

}
