/*
 * Signs a client in for one screen and reports each step and outcome through
 * ClientViewDomainListener. A credentialed login first gets an app access token, then checks
 * whether the username exists as a user. Existing users are logged in, their current site is
 * linked to the account if needed, and their data is fetched; unknown usernames are tried as
 * subscriber credentials so the account can be converted through convertUserFromSubscriber.
 * Facebook login needs onCreate to register facebookCallback and onActivityResult to feed
 * callbackManager. MBAuth holds the token and user, CredentialsManager holds the site id and
 * cached client, and most failure paths clear that client.
 */
package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.exception.ConnectLoginFailureException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncSendNewPasswordRequest;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.StringUtil;
import com.galrelor.connect.utils.MBVolleyUtils;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.UserSite;
import com.galrelor.domain.apiModels.ErrorCodeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ClientViewDomain extends ViewDomain {

    /**
     * Supplies the site id through getGymCredentials and stores the cached client; if null after
     * construction, onResume loads the shared instance.
     */
    private CredentialsManager mCredentialsManager;
    /**
     * Set only by the fragment constructor; it is the context and Facebook login host when no
     * activity was given.
     */
    private Fragment mFragment;
    /**
     * Set only by the activity constructor; getContext and loginWithFacebook prefer it over the
     * fragment.
     */
    private Activity mActivity;
    /**
     * Receives every validation outcome; each call site null-checks it, so a null listener
     * silently drops results.
     */
    private ClientViewDomainListener mValidateClientListener;
    /**
     * Target of password reset results; onPause sets it to null, so replies arriving after a pause
     * are dropped.
     */
    private ResetPasswordListener resetPasswordListener;
    /**
     * When true, a 401 from the user login in validateLogin retries the same credentials as a
     * subscriber login and reports the account as already existing; false unless the setter
     * changes it.
     */
    private boolean validateSubscriberAfterUserLoginAttempt;
    /**
     * The subscriber client request in flight, if any; a new fetch cancels and replaces it, and
     * both callbacks reset it to null.
     */
    private AsyncGetClientsRequest asyncGetClientsRequest;
    /**
     * Holds the subscriber password request while it runs; only its error callback sets it back to
     * null.
     */
    private AsyncSendNewPasswordRequest asyncSendNewPasswordRequest;
    /**
     * Collects Facebook login activity results; it reaches facebookCallback only because
     * onActivityResult forwards to it.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Registered with LoginManager in onCreate; a success continues with the returned token, a
     * cancel is ignored and no listener is told.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            loginWithFacebookToken(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            // A FacebookException is not a VolleyError, so onSubscriberLoginError wraps it in an
            // ApplicationException carrying the invalid-login message.
            onSubscriberLoginError(null, error);
        }
    };

    /**
     * Shared setup for the public constructors, each of which then sets exactly one host, activity
     * or fragment.
     */
    private ClientViewDomain(CredentialsManager pCredentialsManager,
                             ClientViewDomainListener pListener) {
        mCredentialsManager = pCredentialsManager;
        mValidateClientListener = pListener;
        validateSubscriberAfterUserLoginAttempt = false;
    }

    public ClientViewDomain(CredentialsManager pCredentialsManager,
                            Fragment pFragment,
                            ClientViewDomainListener pListener) {
        this(pCredentialsManager, pListener);
        mFragment = pFragment;
    }

    public ClientViewDomain(CredentialsManager pCredentialsManager,
                            Activity pActivity,
                            ClientViewDomainListener pListener) {
        this(pCredentialsManager, pListener);
        mActivity = pActivity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The credentials manager may not have been set at construction
        if (mCredentialsManager == null) {
            // getContext falls back to the fragment's activity or the Application, so a context is
            // available here even without a host.
            mCredentialsManager = CredentialsManager.getInstance(getContext());
        }
    }

    // Re-request Client with previous credentials
    public void reValidateClient() {
        // An existing session skips the login and fetches the user directly; otherwise the stored
        // credentials are replayed, and if either is empty, login reports an anonymous result.
        if (MBAuth.isLoggedIn()) {
            fetchClient();
        } else {
            final String username = mCredentialsManager.getClientUsername();
            final String password = mCredentialsManager.getClientPassword();

            login(username, password);
        }
    }

    /**
     * Tells the listener validation is starting, then chains token fetch, user lookup and
     * validateLogin; every branch ends in a listener callback.
     */
    public void login(final String username, final String password) {
        if (mValidateClientListener != null) {
            mValidateClientListener.validationWillStart();
        }

        MbDataService.getServiceInstance().loadTokenService().getAccessToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(final Token accessToken) {
                // The app token is stored before branching, and it is also passed to the
                // doesUserExist call below.
                MBAuth.setAccessToken(accessToken);

                // Anonymous login
                if (StringUtil.isEmpty(username) || StringUtil.isEmpty(password)) {
                    mCredentialsManager.setClient(null);
                    onAnonymousResult();
                } else {
                    //Check to see if username exists
                    MbDataService.getServiceInstance().loadUserService().doesUserExist(username, accessToken, new Response.Listener<User>() {
                        @Override
                        public void onResponse(User response) {
                            // The looked-up user is stored before validateLogin checks the
                            // password.
                            MBAuth.setUser(response);
                            validateLogin(username, password);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //if username doesn't exist (404) AND we need to login
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                                validateSubscriberLogin(username, password, false);
                            } else {
                                mCredentialsManager.setClient(null);
                                MBAuth.setUser(null);
                                onConnectUserLoginError(null, error);
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error detail is dropped and the listener gets the generic network error
                // message.
                mCredentialsManager.setClient(null);
                onTokenError(null);
            }
        });
    }

    /**
     * Logs the user in, then makes sure the current site is linked to the account before fetching;
     * every path after a successful login ends in fetchClient, even when the site lookup,
     * subscriber login or sync fails.
     */
    private void validateLogin(final String username, final String password) {
        MBAuth.login(username, password, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                MbDataService.getServiceInstance().loadUserService().getUserSites(new Response.Listener<UserSite[]>() {
                    @Override
                    public void onResponse(UserSite[] response) {
                        final String subscriberID = mCredentialsManager.getGymCredentials().getSiteid();
                        // A site id that is not numeric leaves this at 0, so it only matches a
                        // site whose id is 0.
                        int subscriberIDInt = 0;
                        try {
                            subscriberIDInt = Integer.parseInt(subscriberID);
                        } catch (NumberFormatException e) {
                        }
                        boolean isUserSynced = false;

                        // Example: site id "123" parses to 123; sites with ids 45 and 123 give a
                        // match, so fetchClient runs at once, while sites 45 and 67, or an empty
                        // or null array, take the linking path.
                        if (response != null && response.length > 0) {
                            for (UserSite userSite : response) {
                                if (userSite.getSiteId() == subscriberIDInt) {
                                    isUserSynced = true;
                                    break;
                                }
                            }
                        }

                        if (!isUserSynced) {
                            // The site is not linked: the same username and password are tried as
                            // a subscriber login, and the returned token is used to sync that
                            // subscriber account with the user.
                            MBAuth.subscriberLogin(username, password, subscriberID, new Response.Listener<Token>() {
                                @Override
                                public void onResponse(Token subscriberToken) {
                                    MbDataService.getServiceInstance().loadUserService().syncSubscriberAccountWithUser(subscriberID, subscriberToken, new Response.Listener<Void>() {
                                        @Override
                                        public void onResponse(Void response) {
                                            fetchClient();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            //Still fetch client on failure
                                            fetchClient();
                                        }
                                    });
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    //Still fetch client on failure
                                    fetchClient();
                                }
                            });
                        } else {
                            fetchClient();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Still fetch client on failure
                        fetchClient();
                        //TODO failure listener?
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With the flag set, a 401 routes to validateSubscriberLogin with hasMBLogin true,
                // ending in validationAccountAlreadyExists(username); any other failure is wrapped
                // in ConnectLoginFailureException and reported as a connect login error.
                if (validateSubscriberAfterUserLoginAttempt && error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    validateSubscriberLogin(username, password, true);
                } else {
                    // TODO connect login failure is no longer only a user unauthorized error, so name of this is now misleading. Rename.
                    Exception loginException = new ConnectLoginFailureException(error);
                    onConnectUserLoginError(null, loginException);
                }
            }
        });
    }

    /**
     * Creates an EngageUser account for the current site from the model built in
     * validateSubscriberLogin, records a conversion analytics event, then either logs in or asks
     * the listener to change the username.
     */
    public void convertUserFromSubscriber(final String username, final String password, final EngageUser model) {
        // Read before any request, so a missing site configuration fails here rather than inside a
        // callback.
        final String subscriberID = mCredentialsManager.getGymCredentials().getSiteid();
        MbDataService.getServiceInstance().loadTokenService().getEngageAccessToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(final Token engageAccessToken) {
                MbDataService.getServiceInstance().loadUserService().createEngageUser(subscriberID, engageAccessToken, model, new Response.Listener<User>() {
                    public void onResponse(User user) {
                        int userId = user.getId();

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Action", "User Converted to Connect");
                        // The boxed id is turned into text, for example 42 becomes "42".
                        params.put("UserID", ((Integer) userId).toString());

                        AnalyticsManager.getInstance().trackEvent("Conversion", params);

                        if (Pattern.matches("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?", username)) {
                            validateLogin(username, password);
                        } else {
                            if (mValidateClientListener != null) {
                                mValidateClientListener.validationUsernameChangeRequest(user, password);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null result means the error body could not be read as an error code,
                        // which takes the generic network error below.
                        ErrorCodeResponse errorCodeResponse = MBVolleyUtils.getErrorResponseFromVolleyError(error);
                        if (errorCodeResponse != null) {
                            // Each known code maps to its own listener callback; any other code
                            // gets the generic network error.
                            switch (errorCodeResponse.ErrorCode) {
                                case 329:
                                    // Account Already exists
                                    // TODO: Have engage expose the user ID instead of this null
                                    if (mValidateClientListener != null) {
                                        mValidateClientListener.validationAccountAlreadyExists(null);
                                    }
                                    break;
                                case 618:
                                    // Weak Password
                                    if (mValidateClientListener != null) {
                                        mValidateClientListener.weakPasswordDetected(username, password, model);
                                    }
                                    break;
                                case 354:
                                    // Create Account w/Email
                                    if (mValidateClientListener != null) {
                                        mValidateClientListener.validationEmailDoesntExist(username, password);
                                    }
                                    break;
                                default:
                                    onTokenError(null); // TODO what should be default case from convert flow?
                                    break;
                            }
                        } else {
                            // TODO: Figure out what to do on unknown error
                            onTokenError(null);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onTokenError(null);
            }
        });
    }

    //Attempt to log the user into the subscriber account to validate their credentials and then convert them to an Engage user
    private void validateSubscriberLogin(final String username, final String password, final boolean hasMBLogin) {
        // Validates the credentials against the current site's subscriber account. Success builds
        // the conversion model, and hasMBLogin picks which listener callback gets it; failure
        // clears the cached client and reports a subscriber login error.
        final String subscriberID = mCredentialsManager.getGymCredentials().getSiteid();
        MBAuth.subscriberLogin(username, password, subscriberID, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token subscriberToken) {
                // Holds the subscriber token and password; prepareForConversion passes it on, and
                // convertUserFromSubscriber sends it to create the account.
                final EngageUser model = new EngageUser(subscriberToken, password);

                if (mValidateClientListener != null) {
                    // True only from the 401 path in validateLogin, where the user login already
                    // failed, so the account is reported as existing instead of offered for
                    // conversion.
                    if (hasMBLogin) {
                        mValidateClientListener.validationAccountAlreadyExists(username);
                    } else {
                        mValidateClientListener.prepareForConversion(username, password, model);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This could fail because they have bogus Subscriber credentials or because of network issues
                mCredentialsManager.setClient(null);
                // The error is a VolleyError, so it reaches the listener wrapped in
                // ConnectLoginFailureException.
                onSubscriberLoginError(null, error);
            }
        });
    }

    private Context getContext() {
        // Prefers the activity, then the fragment's activity, then the Application; the fragment's
        // getActivity can be null when it is detached.
        return mActivity != null ? mActivity : mFragment != null ? mFragment.getActivity() : Application.getInstance();
    }

    private void onAnonymousResult() {
        if (mValidateClientListener != null) {
            mValidateClientListener.validationAnonymous();
        }
    }

    private void onConnectUserFetchComplete(User user) {
        if (mValidateClientListener != null) {
            // A null exception marks success for validationConnectFinished.
            mValidateClientListener.validationConnectFinished(user, null);
        }
    }


    private void onSubscriberClientFetchComplete(Client mboClient) {
        // The client is cached before the listener runs, so the listener can read it back from
        // CredentialsManager.
        mCredentialsManager.setClient(mboClient);
        if (mValidateClientListener != null) {
            mValidateClientListener.validationSubscriberFinished(mboClient, null);
        }
    }


    private void onSubscriberLoginError(Client client, Exception exception) {
        final Exception loginException;
        // Network errors keep their detail in ConnectLoginFailureException; anything else,
        // including a FacebookException or null, becomes the invalid-login message with the
        // original as cause.
        if (exception instanceof VolleyError) {
            loginException = new ConnectLoginFailureException((VolleyError) exception);
        } else {
            loginException = new ApplicationException(getContext().getString(R.string.dialog_invalid_login_message), exception);
        }
        if (mValidateClientListener != null) {
            mValidateClientListener.validationSubscriberFinished(client, loginException);
        }
    }

    private void onConnectUserLoginError(User user, Exception exception) {

        // A null exception is replaced with the invalid-login message, so the listener never gets
        // a failure without an exception.
        if (exception == null) {
            exception = new ApplicationException(getContext().getString(R.string.dialog_invalid_login_message));
        }
        if (mValidateClientListener != null) {
            mValidateClientListener.validationConnectFinished(user, exception);
        }
    }

    private void onTokenError(User user) {
        // The generic network message is used whatever went wrong; every call in this class passes
        // a null user.
        final Exception exception = new Exception(getContext().getString(R.string.network_operation_error));
        if (mValidateClientListener != null) {
            mValidateClientListener.validationConnectFinished(user, exception);
        }
    }

    /**
     * Reuses a cached, unexpired Facebook token directly; otherwise starts the SDK login with an
     * empty permission list, whose result returns through onActivityResult, callbackManager and
     * facebookCallback.
     */
    public void loginWithFacebook() {
        final AccessToken facebookAccessToken = AccessToken.getCurrentAccessToken();
        if (facebookAccessToken != null && !facebookAccessToken.isExpired()) {
            loginWithFacebookToken(facebookAccessToken.getToken());
        } else {
            if (mActivity != null) {
                //noinspection unchecked
                LoginManager.getInstance().logInWithPublishPermissions(mActivity, new ArrayList());
            } else {
                //noinspection unchecked
                LoginManager.getInstance().logInWithPublishPermissions(mFragment, new ArrayList());
            }

        }
    }

    private void loginWithFacebookToken(final String facebookToken) {
        // The listener is told before the token exchange, whether the token was cached or came
        // from the SDK callback.
        if (mValidateClientListener != null) {
            mValidateClientListener.facebookLoginWillStart();
        }
        MBAuth.loginWithFacebook(facebookToken, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                //Once you successfully fetch your MB tokens, victoriously return to facebook to log out
                LoginManager.getInstance().logOut();
                fetchClient();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //We need to log out therefore, it wouldn't hurt to be thorough, although it may not be necessary.
                LoginManager.getInstance().logOut();
                // A 401 means no account is linked to this Facebook identity; the token goes back
                // to the listener, and signUpWithFacebookToken accepts it. Other failures clear
                // state and report a connect login error.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    //If we get this response, the login failed, so we need to convert their facebook login
                    if (mValidateClientListener != null) {
                        mValidateClientListener.facebookLoginFinishedWithNotLinkedResult(facebookToken);
                    }
                } else {
                    //They had some type of unknown error, so no go!
                    ApplicationException exception = new ApplicationException(error.getMessage(), error);
                    mCredentialsManager.setClient(null);
                    MBAuth.setUser(null);
                    onConnectUserLoginError(null, exception);
                }
            }
        });
    }

    /**
     * Fetch the client based on the current credentials. Only fetches if logged in;
     * otherwise reports an anonymous result.
     */
    public void fetchClient() {
        // On success the user is stored, the cached subscriber client is cleared, a background
        // data sync starts, and the listener is told right away without waiting for that sync.
        if (MBAuth.isLoggedIn()) {
            MbDataService.getServiceInstance().loadUserService().getUserData(new Response.Listener<User>() {
                @Override
                public void onResponse(User user) {
                    // Successfully got user
                    MBAuth.setUser(user);
                    mCredentialsManager.setClient(null);

                    // Sync the user's data with the subscriber accounts.
                    MbDataService.getServiceInstance().loadUserService().syncUserData(new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            //do nothing
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //do nothing
                        }
                    });

                    onConnectUserFetchComplete(user);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // TODO: What error handling do we need to do here?
                    mCredentialsManager.setClient(null);
                    MBAuth.setUser(null);
                    // The raw VolleyError is passed, so onConnectUserLoginError keeps it rather
                    // than using the default message.
                    onConnectUserLoginError(null, error);
                }
            });
        } else {
            onAnonymousResult();
        }
    }

    //fetchSubscriberClient() pulls subscriber data without card info and without adding the user
    public void fetchSubscriberClient() {
        // Both flags are false, matching the comment above.
        fetchSubscriberClient(false, false);
    }

    /**
     * requestCCInfo and sendAddUser go straight to AsyncGetClientsRequest; without a session the
     * anonymous result is reported instead.
     */
    public void fetchSubscriberClient(boolean requestCCInfo, boolean sendAddUser) {
        if (MBAuth.isLoggedIn()) {
            // The previous request is cancelled before the field is replaced, so only the newest
            // request is tracked.
            if (asyncGetClientsRequest != null) {
                asyncGetClientsRequest.cancel();
            }

            asyncGetClientsRequest = new AsyncGetClientsRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    asyncGetClientsRequest = null;
                    mCredentialsManager.setClient(null);

                    //1xx responses are treated as a success with a null client.
                    if (error.networkResponse != null && error.networkResponse.statusCode >= 100 && error.networkResponse.statusCode < 200) {
                        //TODO: Do we seriously not want to mark this as a failure?
                        onSubscriberClientFetchComplete(null);
                    } else {
                        ApplicationException appException = new ApplicationException(getContext().getString(R.string.server_data_error), error);
                        if (mValidateClientListener != null) {
                            mValidateClientListener.validationSubscriberFinished(null, appException);
                        }
                    }
                }
            }, new Response.Listener<GetClientsResponse>() {
                @Override
                public void onResponse(GetClientsResponse response) {
                    asyncGetClientsRequest = null;
                    // The client from the response is cached and reported with no exception.
                    onSubscriberClientFetchComplete(response.getClient());
                }
            }, requestCCInfo, sendAddUser);

            asyncGetClientsRequest.execute();
        } else {
            onAnonymousResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any Facebook login result arrives, or facebookCallback is never invoked.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded; the callback manager handles only the Facebook login
        // ones.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Only the reset listener is cleared; validation callbacks can still arrive after a pause.
        setResetPasswordListener(null);
    }

    /**
     * Gets an app token, creates a user for the current site from the Facebook token, then logs in
     * with the same token through loginWithFacebookToken.
     */
    public void signUpWithFacebookToken(final String facebookToken) {
        final MbDataService serviceInstance = MbDataService.getServiceInstance();
        serviceInstance.loadTokenService().getAccessToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                //create user
                final String subscriberID = mCredentialsManager.getGymCredentials().getSiteid();
                serviceInstance.loadUserService().createUserViaThirdPartyProvider(subscriberID, response, "0", facebookToken, new Response.Listener<ThirdPartyProviderSignUpModel>() {
                    @Override
                    public void onResponse(ThirdPartyProviderSignUpModel response) {
                        loginWithFacebookToken(facebookToken);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // A 409 means the Facebook identity is already linked to an account; any
                        // other error, including a missing network response, is reported as a
                        // subscriber login error.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 409) {
                            onSignupWithFacebookFailedWithExistingAccount(error);
                        } else {
                            onSubscriberLoginError(null, error);
                        }

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onSubscriberLoginError(null, error);
            }
        });
    }

    private void onSignupWithFacebookFailedWithExistingAccount(Exception exception) {
        // The Facebook SDK session is ended before the error goes to the listener.
        LoginManager.getInstance().logOut();

        ApplicationException appException = new ApplicationException(getContext().getString(R.string.account_create_from_facebook_signup_already_linked), exception);
        if (mValidateClientListener != null) {
            mValidateClientListener.facebookSignUpFinishedWithError(appException);
        }
    }

    //Resend an activation email for the active account.
    public void resendActivationLink(final ClientActivationLinkListener mClientActivationLinkListener) {
        // The site id is read first, but the request runs only when a user is stored; with no user
        // nothing is sent and the listener is never called.
        final String subscriberID = mCredentialsManager.getGymCredentials().getSiteid();
        if (MBAuth.getUser() != null) {
            MbDataService.getServiceInstance().loadUserService().resendUserVerificationEmail(subscriberID, new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    // The address comes from the user stored when the reply arrives, not when the
                    // request was sent.
                    String email = MBAuth.getUser().getUsername();
                    if (mClientActivationLinkListener != null) {
                        mClientActivationLinkListener.activationLinkSent(email);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the error message is kept; the VolleyError is not attached as a cause.
                    ApplicationException resendError = new ApplicationException(error.getMessage());
                    if (mClientActivationLinkListener != null) {
                        mClientActivationLinkListener.activationLinkFinishedWithError(resendError);
                    }
                }
            });
        }
    }

    public void setValidateSubscriberAfterUserLoginAttempt(
            boolean validateSubscriberAfterUserLoginAttempt) {
        // Read inside validateLogin's error callback, so the value in effect when the 401 arrives
        // is what counts.
        this.validateSubscriberAfterUserLoginAttempt = validateSubscriberAfterUserLoginAttempt;
    }

    public ResetPasswordListener getResetPasswordListener() {
        return resetPasswordListener;
    }

    public void setResetPasswordListener(ResetPasswordListener resetPasswordListener) {
        this.resetPasswordListener = resetPasswordListener;
    }

    /**
     * Send a password reset request based on the logged in user, or on the given email if no user is logged in
     * @param tryWithSubscriber if true, and the user does not exist, sends the request to the subscriber
     *                          info name.
     */
    public void requestNewPassword(final String email, final boolean tryWithSubscriber) {
        // A stored user's id is used directly; otherwise the email is looked up with the stored
        // user token to find the id.
        if (MBAuth.getUser() != null) {
            long userId = MBAuth.getUser().getId();
            requestNewMBPassword(userId);
        } else {
            MbDataService.getServiceInstance().loadUserService().doesUserExist(email, MBAuth.getUserToken(), new Response.Listener<User>() {
                @Override
                public void onResponse(User response) {
                    long userId = response.getId();
                    requestNewMBPassword(userId);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // if the user doesn't exist in the list of users for our subdomain, try sending
                    // a legacy request to the subscriber.
                    if (tryWithSubscriber && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        requestPasswordInSubscriber(email);
                    } else {
                        if (resetPasswordListener != null) {
                            resetPasswordListener.onSendNewPasswordError(error);
                        }
                    }
                }
            });

        }
    }

    /**
     * Send a reset password request to a subscriber, and use the callbacks on the reset password listener.
     */
    private void requestPasswordInSubscriber(String email) {
        // The error callback clears the field and the success callback does not, so a completed
        // request can stay referenced.
        asyncSendNewPasswordRequest = new AsyncSendNewPasswordRequest(email, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                asyncSendNewPasswordRequest = null;
                if (resetPasswordListener != null) {
                    resetPasswordListener.onSendNewPasswordError(error);
                }
            }
        }, new Response.Listener<BaseMindBodyResponse>() {
            @Override
            public void onResponse(BaseMindBodyResponse response) {

                // A reply can arrive without a network error and still report failure; that case
                // gets the invalid-email message.
                if (response.isSuccess()) {
                    if (resetPasswordListener != null) {
                        resetPasswordListener.onSendNewPasswordComplete();
                    }
                } else {
                    if (resetPasswordListener != null) {
                        // Uses the Application's strings, not getContext, so this works without a
                        // live host.
                        ApplicationException appException = new ApplicationException(Application.getInstance().getString(R.string.forgot_password_invalid_email));
                        resetPasswordListener.onSendNewPasswordError(appException);
                    }
                }

            }
        });

        asyncSendNewPasswordRequest.execute();
    }

    /**
     * This sends a reset password link to the User, based on their MBO user.
     */
    private void requestNewMBPassword(long userId) {
        // Read before the request, so a missing site configuration fails before anything is sent.
        String subscriberID = mCredentialsManager.getGymCredentials().getSiteid();

        // Sends the site id, user id and stored user token; both outcomes go to the reset listener
        // if one is set.
        MbDataService.getServiceInstance().loadUserService().requestPasswordChangeOld(subscriberID, userId, MBAuth.getUserToken(), new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                if (resetPasswordListener != null) {
                    resetPasswordListener.onSendNewPasswordComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resetPasswordListener != null) {
                    resetPasswordListener.onSendNewPasswordError(error);
                }
            }
        });
    }

    /**
     * Callbacks for the login, conversion and Facebook flows; all calls arrive from Volley or
     * Facebook SDK callbacks.
     */
    public interface ClientViewDomainListener {

        void validationWillStart();

        /**
         * A null exception means success; on failure the user is null in every call from this
         * class.
         */
        void validationConnectFinished(User mboUser, Exception exception);

        /**
         * Success caches the client before this call, and the client may be null after a 1xx
         * reply; failures pass a null client with an exception.
         */
        void validationSubscriberFinished(Client client, Exception exception);

        void validationAnonymous();

        void facebookLoginWillStart();

        /**
         * Gets the Facebook token that had no linked account, for use with
         * signUpWithFacebookToken.
         */
        void facebookLoginFinishedWithNotLinkedResult(String facebookToken);

        void facebookSignUpFinishedWithError(Exception error);

        void validationEmailDoesntExist(String username, String password);

        /**
         * The conversion path passes null here; the subscriber login path passes the username.
         */
        void validationAccountAlreadyExists(String username);

        void validationUsernameChangeRequest(User mboUser, String password);

        /**
         * Hands over what convertUserFromSubscriber needs to finish the conversion.
         */
        void prepareForConversion(String username, String password, EngageUser model);

        /**
         * Passes the same inputs back so the conversion can be retried with a stronger password.
         */
        void weakPasswordDetected(String username, String password, EngageUser model);

    }

    /**
     * Results of resendActivationLink; neither method is called when no user is stored.
     */
    public interface ClientActivationLinkListener {
        void activationLinkSent(String email);

        void activationLinkFinishedWithError(Exception error);
    }

    /**
     * Results of requestNewPassword; the error can be a VolleyError or an ApplicationException.
     */
    public interface ResetPasswordListener {
        void onSendNewPasswordComplete();

        void onSendNewPasswordError(Exception error);
    }
}
