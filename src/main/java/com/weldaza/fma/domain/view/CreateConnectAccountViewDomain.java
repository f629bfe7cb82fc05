/*
 * Backs the create-or-connect account screen: it tracks whether the screen is at the email check
 * or the account form, validates emails, supplies gender and country choices, and runs the remote
 * calls. Every remote action first obtains an access token from MbDataService and then chains
 * further Volley requests, each reporting its outcome to the single listener given at
 * construction. Account creation chains token, user creation, login, storing the token and user in
 * MBAuth, and a background sync. The state is written to the saved-instance Bundle by name and
 * restored in onCreate, so setState must have been called before the state is saved.
 */
package com.weldaza.fma.domain.view;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.createaccount.ValidateTextEmail;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.Gender;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionCountry;

import java.net.HttpURLConnection;
import java.util.Locale;

public class CreateConnectAccountViewDomain extends ViewDomain {

    /**
     * Listener interface
     */
    public interface CreateConnectAccountViewDomainListener {
        /**
         * Called with the user returned when the username lookup succeeds.
         */
        public abstract void userExists(User user);

        /**
         * Called only when the lookup fails with HTTP 404.
         */
        public abstract void userDoesNotExists();

        public abstract void createConnectAccountRequestFinished();

        /**
         * Receives errors from the token, lookup, creation, login and user-data requests alike.
         */
        public abstract void createConnectAccountRequestFinishedWithErrors(Exception error);

        /**
         * selectedPosition is the index of the device locale's country in the array, or 0 when it
         * is absent.
         */
        public abstract void countriesRetrieved(WorldRegionCountry[] countries, int selectedPosition);

        public abstract void countriesRetrievedWithError(Exception error);
    }

    @SuppressWarnings("unused")
    public static final String TAG = CreateConnectAccountViewDomain.class.getSimpleName();

    /**
     * Bundle key that onSaveInstanceState writes the state's name under and onCreate reads it back
     * from.
     */
    public static final String SAVED_INSTANCE_STATE_FRAGMENT_STATE = TAG
            + ".SAVED_INSTANCE_STATE_FRAGMENT_STATE";

    public enum CreateConnectFragmentState {
        EMAIL_CHECK,
        CREATE_ACCOUNT
    }

    /**
     * Stays null until setState is called; onSaveInstanceState calls name() on it, so it must be
     * set before the state is saved.
     */
    private CreateConnectFragmentState state;

    /**
     * Created on the first validateEmail call and reused afterwards, as is emailFieldInfo.
     */
    private ValidateTextEmail emailValidator;

    private CreateAccountFieldInfo emailFieldInfo;

    private CreateConnectAccountViewDomainListener listener;

    /**
     * Constructor
     *
     * @param listener ViewDomainListener callback
     */
    public CreateConnectAccountViewDomain(CreateConnectAccountViewDomainListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // valueOf needs the stored string to match a constant name exactly, so the bundle must
            // contain the key written by onSaveInstanceState.
            setState(CreateConnectFragmentState.valueOf(savedInstanceState
                    .getString(SAVED_INSTANCE_STATE_FRAGMENT_STATE)));

        }
    }

    public void cancelRequests() {
    }

    /**
     * Saves the current fragment state
     *
     * @param outState : Bundle the instance state is saved into
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SAVED_INSTANCE_STATE_FRAGMENT_STATE, state.name());
    }

    public void doesClientExists(final String username){
        MbDataService service = MbDataService.getServiceInstance();
        // When the token callback delivers null, no lookup is made and the listener is not called.
        service.loadTokenService().getAccessToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                if (token != null){
                    MbDataService service = MbDataService.getServiceInstance();
                    service.loadUserService().doesUserExist(username, token, new Response.Listener<User>() {
                        @Override
                        public void onResponse(User user) {
                            if (listener != null) {
                                listener.userExists(user);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Only a 404 status means the user is absent; an error with no network
                            // response, or any other status, is reported as a failure.
                            if(volleyError != null && volleyError.networkResponse != null &&
                                    volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                if (listener != null) {
                                    listener.userDoesNotExists();
                                }
                            } else {
                                if (listener != null){
                                    listener.createConnectAccountRequestFinishedWithErrors(volleyError);
                                }
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Get Token Error
                if (listener != null){
                    listener.createConnectAccountRequestFinishedWithErrors(volleyError);
                }
            }
        });
    }

    /**
     * Positions follow Gender.values() order, the same order getGenderList uses for display
     * labels, so a selected label's index maps to its API string; an index outside the enum's
     * range throws.
     */
    public String getGenderAPIStringAtPosition(int position){
        return getGenderValuesList()[position];
    }

    public String[] getGenderValuesList(){
        Gender[] genders = Gender.values();
        String[] values = new String[genders.length];
        for (int i = 0; i < genders.length; i++){
            Gender gen = genders[i];
            values[i] = gen.getApiString();
        }
        return values;
    }

    public String[] getGenderList(Context ctx){
        Gender[] genders = Gender.values();
        String[] values = new String[genders.length];
        for (int i = 0; i < genders.length; i++){
            Gender gen = genders[i];
            // Display labels are resolved through the given Context, so they follow that Context's
            // resources.
            values[i] = ctx.getString(gen.getDisplayResource());
        }
        return values;
    }

    /**
     * Reset validator with text
     *
     * @param text : String
     * @return true if the text is a valid email
     */
    public boolean validateEmail(String text) {
        // Add Validate Email
        if (emailValidator == null) {
            emailValidator = new ValidateTextEmail();
        }
        // Add Field Email Info
        if (emailFieldInfo == null) {
            emailFieldInfo = new CreateAccountFieldInfo();
        }
        // Reset Email Field Text
        emailFieldInfo.setValue(text);

        // The same field info object is reused, so each call overwrites the previously validated
        // text.
        return emailValidator.validate(emailFieldInfo);
    }

    public CreateConnectFragmentState getState() {
        return state;
    }

    public void setState(CreateConnectFragmentState state) {
        this.state = state;
    }
    
    public void retrieveCountries(){
    	MbDataService service = MbDataService.getServiceInstance();
    	service.loadUserService().getCountryList(new Response.Listener<WorldRegionCountry[]>() {
			@Override
			public void onResponse(WorldRegionCountry[] countries) {
				if (listener != null){
                    // The country can be an empty string, in which case the search is skipped and
                    // index stays 0.
                    String currentCountryCode = Locale.getDefault().getCountry();
                    int index = 0;
                    if(!"".equals(currentCountryCode)) {
                    	boolean countryFound = false;
                    	for(WorldRegionCountry worldRegionCountry : countries) {
                    		// Example: locale country "GB" with countries [US, GB, CA] stops the
                    		// loop at index 1.
                    		if(currentCountryCode.equals(worldRegionCountry.getCode())) {
                    			countryFound = true;
                    			break;
                    		}
                    		index++;
                    	}
                    	// With no match the loop leaves index equal to the array length, for
                    	// example 3 for "FR", so it is reset to the first entry.
                    	if(!countryFound) {
                    		index = 0;
                    	}
                    }
    				listener.countriesRetrieved(countries, index);
                }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (listener != null) {
					listener.countriesRetrievedWithError(volleyError);
                }
			}
		});
    }
    
    public void createAccount(final String siteId, final String firstName, final String lastName, final String email, final String password,
    						  final String gender, final String country){
    	// The new user is built with id 0 and both boolean flags false; only the fields entered on
    	// the form are set.
    	final User connectUser = new User(0, email, password, firstName, lastName, null, null, null, null, gender, null, null,
    			country, false, false, null);
    	connectUser.setPassword(password);
    	
    	MbDataService service = MbDataService.getServiceInstance();
    	service.loadTokenService().getAccessToken(new Response.Listener<Token>() {
			@Override
			public void onResponse(Token token) {
				if (token != null){
                    MbDataService service = MbDataService.getServiceInstance();
                    // Creation runs only after a non-null token; a null token ends the chain
                    // without a listener call.
                    service.loadUserService().createUser(siteId, connectUser, token, new Response.Listener<Integer>() {
						@Override
						public void onResponse(Integer response) {
							// After creation, the new credentials are used to log in, and the
							// returned token must be stored in MBAuth before getUserData runs.
							MBAuth.login(email, password, new Response.Listener<Token>() {
								@Override
								public void onResponse(Token response) {
									MBAuth.setToken(response);
									MbDataService.getServiceInstance().loadUserService().getUserData(new Response.Listener<User>() {
										@Override
										public void onResponse(User response) {
											 MBAuth.setUser(response);
									            // The sync runs in the background: its result and
									            // errors are ignored, and success is reported
									            // without waiting for it.
									            MbDataService.getServiceInstance().loadUserService().syncUserData(new Response.Listener<Void>() {
									            	@Override
									            	public void onResponse(Void response) {
									            	}
									            },
									            new Response.ErrorListener() {
									            	@Override public void onErrorResponse(VolleyError error) { }
					            				});
									            // Success is reported only after the user data has
									            // been fetched and stored in MBAuth.
									            if (listener != null) {
					                                listener.createConnectAccountRequestFinished();
					                            }
											
											
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError volleyError) {
											if(listener != null) {
												listener.createConnectAccountRequestFinishedWithErrors(volleyError);
											}
										}
									});
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									if(listener != null) {
										listener.createConnectAccountRequestFinishedWithErrors(volleyError);
									}
								}
							});
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if(listener != null) {
								listener.createConnectAccountRequestFinishedWithErrors(volleyError);
							}
						}
					});
                }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Get Token Error
				if (listener != null){
	            	listener.createConnectAccountRequestFinishedWithErrors(volleyError);
	            }
				
			}
		});
    }
}
