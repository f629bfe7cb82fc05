/*
 * Runs the checks a user must pass before a booking goes ahead, reporting each outcome to a
 * listener. startFetchingInfo either fetches the client for an unverified user or, for a verified
 * one, creates a one-count latch and starts both the subscriber-client and required-fields
 * requests. The client result lands in validationSubscriberFinished, which waits on a background
 * thread for the latch (released by either required-fields callback, or after 10 seconds) and then
 * posts its decision to the handler. It then checks required fields and billing info and either
 * calls the subclass's proceedWithBooking or notifies the listener. requestPending is set when
 * work starts and cleared on each failure path here.
 */
package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.User;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base for booking screens; L is the callback type and is dropped on pause, so every notification
 * first checks it for null.
 */
public abstract class AbstractBookingViewDomain<T, L extends AbstractBookingViewDomain.BookingViewDomainListener> extends
        ViewDomain implements ClientViewDomain.ClientViewDomainListener, CreateAccountViewDomain.CreateAccountViewListener  {

    private L mListener;
    private ClientViewDomain mClientViewDomain;
    protected CreateAccountViewDomain mCreateAccountViewDomain;
    private CredentialsManager mCredentialsManager;
    /**
     * Created on the constructing thread, so it is bound to that thread's Looper; posted work
     * returns there from the latch-waiting thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced on each subscriber fetch; the required-fields callbacks count it down.
     */
    private CountDownLatch countdown;

    private boolean requestPending;

    /**
     * The two constructors differ only in whether the client domain is bound to an Activity or a
     * Fragment.
     */
    public AbstractBookingViewDomain(Activity pActivity, CredentialsManager credMgr, L listener) {
        super();
        this.mListener = listener;
        mClientViewDomain = new ClientViewDomain(credMgr, pActivity, this);
        mCreateAccountViewDomain = new CreateAccountViewDomain(credMgr, this);
        mCredentialsManager = credMgr;
    }

    public AbstractBookingViewDomain(Fragment pFragment, CredentialsManager credMgr, L listener) {
        super();
        this.mListener = listener;
        mClientViewDomain = new ClientViewDomain(credMgr, pFragment, this);
        mCreateAccountViewDomain = new CreateAccountViewDomain(credMgr, this);
        mCredentialsManager = credMgr;
    }

    /**
     * Restores the credentials manager from the application singleton if it was lost, then resumes
     * both child domains.
     */
    public void onResume() {
        super.onResume();
        if (mClientViewDomain != null)
            mClientViewDomain.onResume();
        if (mCredentialsManager == null) {
            mCredentialsManager = CredentialsManager.getInstance(Application.getInstance());
        }
        if (mCreateAccountViewDomain != null) {
            mCreateAccountViewDomain.onResume();
        }
    }

    public void onPause() {
        super.onPause();
        // Results arriving while paused reach no listener until setListener is called again.
        setListener(null);
    }

    public L getListener() {
        return mListener;
    }

    public void setListener(L pListener) {
        this.mListener = pListener;
    }

    /**
     * Marks a request pending before either branch, so failure callbacks can clear it.
     */
    protected void startFetchingInfo() {

        User user = MBAuth.getUser();

        setRequestPending(true);

        if (!user.isVerified()) {
            mClientViewDomain.fetchClient();
        } else {
            fetchSubscriberInfo();
        }
    }

    private void fetchSubscriberInfo() {
        // Released once the required fields request has finished
        countdown = new CountDownLatch(1);
        // The latch must exist before the requests start, otherwise a required-fields callback
        // could count down a stale latch or none.
        fetchClientFromSubscriber();
        fetchSubscriberRequiredFields();
    }

    private void fetchClientFromSubscriber() {
        GymSettings gymSettings = null;
        if (mCredentialsManager.getGymInfo() != null) {
            gymSettings = mCredentialsManager.getGymInfo().getSettings();
        }
        // Falls back to false when there is no gym info or no settings.
        boolean canCreateAnAccount = (gymSettings != null) ? gymSettings.getEnableCreateAccount() : false;

        // The second argument is true only when the gym allows account creation and the user is
        // not already a subscriber.
        mClientViewDomain.fetchSubscriberClient(true, canCreateAnAccount && !mCredentialsManager.isSubscriberUser());
    }

    private void fetchSubscriberRequiredFields() {
        mCreateAccountViewDomain.fetchCreateAccountInfo();
    }

    private boolean hasAllRequiredFields() {
        // Copies the client's values into the form fields first, so validation reflects the
        // current client rather than stale input.
        mCreateAccountViewDomain.updateFieldValuesWithClient();
        return mCreateAccountViewDomain.validateFields();
    }

    /**
     * True when billing is not required or a card is on file; for example required with no card
     * gives false.
     */
    private boolean hasBillingInfo() {
        return (!mCredentialsManager.isBillingInformationRequired()
                || mCredentialsManager.isClientCreditCardOnFile());
    }

    private void promptForUpdateMissingRequiredFields() {
        setRequestPending(false);
        if (mListener != null) {
            mListener.userHasMissingRequiredFields();
        }
    }

    protected CredentialsManager getCredentialsManager() {
        return mCredentialsManager;
    }

    abstract protected void proceedWithBooking();

    public void validationWillStart(){}

    public void validationUsernameChangeRequest(User user, String email){}

    public void validationEmailDoesntExist(String user, String password){}

    public void prepareForConversion(String user, String password, EngageUser folderCredentialsResult) {}

    /**
     * An unverified user ends the request here; a verified one continues with the subscriber
     * fetch.
     */
    public void validationConnectFinished(User user, Exception exception) {
        if (!MBAuth.getUser().isVerified()) {
            setRequestPending(false);
            if (mListener != null) {
                mListener.userIsNotVerified();
            }
        } else {
            //The user credentials are valid so lets use them for the booking...
            fetchSubscriberInfo();
        }
    }

    public void facebookLoginWillStart(){}

    /**
     * These three outcomes end the booking attempt with no listener notification, only clearing
     * the pending flag.
     */
    public void facebookLoginFinishedWithNotLinkedResult(String email){
        setRequestPending(false);
    }

    public void facebookSignUpFinishedWithError(Exception ex){
        setRequestPending(false);
    }

    public void validationAccountAlreadyExists(String anyObject){
        setRequestPending(false);
    }

    public void weakPasswordDetected(String username, String password, EngageUser anyObject) {
    }

    /**
     * Feeds a null client and a credentials-expired error into the normal path, which therefore
     * ends in the error branch.
     */
    public void validationAnonymous() {
        final ApplicationException anonymousException = new ApplicationException(Application.getInstance().getString(R.string.user_credentials_expired));
        validationSubscriberFinished(null, anonymousException);
    }

    public void validationSubscriberFinished(final Client mboClient, final Exception exception) {

        // Stores the client, possibly null, before waiting for the required fields.
        Application.getInstance().getCredentialsManager().setClient(mboClient);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // The await result is ignored, so after a timeout the checks still run with
                    // whatever fields have loaded.
                    countdown.await(10, TimeUnit.SECONDS); //Wait no more than 10 seconds
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Code for the UiThread
                mHandler.post(new Runnable(){
                    // Reads gym settings again here, after the wait, so any update made while
                    // waiting is used.
                    public void run(){
                        GymSettings gymSettings = null;
                        if (mCredentialsManager.getGymInfo() != null) {
                            gymSettings = mCredentialsManager.getGymInfo().getSettings();
                        }
                        boolean canCreateAnAccount = (gymSettings != null) ? gymSettings.getEnableCreateAccount() : false;
                        boolean gymAllowsProfileEdit = (gymSettings != null) ? gymSettings.getAllowEditProfile() : false;

                        // A client is not needed when accounts can be created; for example
                        // exception null, client null and creation enabled still reaches the field
                        // check.
                        if (exception == null && (mboClient != null || canCreateAnAccount)){
                            if (hasAllRequiredFields()) {
                                if (hasBillingInfo()) {
                                    proceedWithBooking();
                                } else {
                                    setRequestPending(false);
                                    // Missing billing info can only be fixed by the user when
                                    // profile editing is allowed; otherwise it is reported as an
                                    // error.
                                    if (!gymAllowsProfileEdit) {
                                        String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                        final ApplicationException subscriberException = new ApplicationException(message);
                                        if (mListener != null) {
                                            mListener.bookingFinishedWithErrors(subscriberException);
                                        }
                                    } else {
                                        if (mListener != null) {
                                            mListener.userHasMissingBillingInfo();
                                        }
                                    }
                                }
                            } else {
                                // Same rule for missing required fields: without profile editing
                                // they become an error instead of a prompt.
                                if (!gymAllowsProfileEdit) {
                                    String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                    final ApplicationException subscriberException = new ApplicationException(message);
                                    setRequestPending(false);
                                    if (mListener != null) {
                                        mListener.bookingFinishedWithErrors(subscriberException);
                                    }
                                } else {
                                    promptForUpdateMissingRequiredFields();
                                }
                            }
                        } else {
                            ApplicationException subscriberException;
                            // Reached on an error, or on a null client when creation is disabled;
                            // the latter gets the creation-disabled message.
                            if (!canCreateAnAccount) {
                                String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                subscriberException = new ApplicationException(message, exception);
                            } else {
                                // Here creation is enabled, so the condition above failed because
                                // exception is non-null, making getMessage callable.
                                subscriberException = new ApplicationException(exception.getMessage(), exception);
                            }
                            setRequestPending(false);
                            if (mListener != null) {
                                mListener.bookingFinishedWithErrors(subscriberException);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    public void setRequestPending(boolean requestPending) {
        this.requestPending = requestPending;
    }

    @Override
    public void asyncAddOrUpdateClientsRequestFinished(AddOrUpdateClientResponse pResponse) {
        // No Impl for AbstractBookingViewDomain
    }

    @Override
    public void asyncAddOrUpdateClientsRequestFinishedWithErrors(Exception pException) {
        // No Impl for AbstractBookingViewDomain
    }

    @Override
    public void requiredFieldsFetched(
            List<CreateAccountViewDomain.CreateAccountFields> fields) {
        // Either outcome of the required-fields request releases the waiting thread, so a failure
        // does not hold it for the full timeout.
        countdown.countDown();
    }

    @Override
    public void requiredFieldsEndedWithErrors(Exception e) {
        countdown.countDown();
    }

    public void resendActivationLink(ClientViewDomain.ClientActivationLinkListener mClientActivationLinkListener) {
        // Marks the request pending before handing the resend to the client domain.
        setRequestPending(true);
        mClientViewDomain.resendActivationLink(mClientActivationLinkListener);
    }

    /**
     * Interface for listening events of this viewDomain
     *
     */
    public interface BookingViewDomainListener {

        /**
         * Reports a failed booking attempt with the exception to show.
         */
        void bookingFinishedWithErrors(final Exception exception);

        /**
         * Called when the user's account is still unverified after validation.
         */
        void userIsNotVerified();

        /**
         * Called when required fields are missing and the gym lets the user edit the profile.
         */
        void userHasMissingRequiredFields();

        /**
         * Called when billing info is required but missing and profile editing is allowed.
         */
        void userHasMissingBillingInfo();

    }
}
