/*
 * Lets the signed-in client replace the credit card stored on file. initialSetup either fills the
 * form from the cached client's name and address and then fetches the client to show a summary of
 * the stored card, or restores card input saved before the fragment was recreated. Expiration
 * picks pass through changeDate, which keeps expirationDateCal and the month and year strings
 * later copied into the request. updateCCOnFile checks the card number and expiration field and
 * then sends an add-or-update request holding the client id and the new card. The get and update
 * request fields are cleared in their callbacks and in onPause, so a null field means no request
 * of that kind is pending.
 */
package com.weldaza.fma.views.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.util.CreditCardHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.DateDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProfileUpdateCCFragment extends ProfileAbstractFragment {
    /**
     * The pattern is month then four-digit year, despite the field name; for example, month index
     * 0 formats as "01/" followed by the year.
     */
    private final SimpleDateFormat formatterYYYYMM = new SimpleDateFormat("MM/yyyy", Locale.getDefault());

    // edittext and text entry fields
    private EditText cardNumber;
    private EditText cardExpirationDate;
    private EditText cardHolderName;
    private EditText billingAddress;
    private EditText city;
    private EditText postalCode;
    /**
     * Shows the card currently stored on the server, apart from the editable form below it.
     */
    private TextView storedCCInfo;

    // async requests
    private AsyncGetClientsRequest asyncGetClientsRequest;
    /**
     * Each request field is null when no request of that kind is pending.
     */
    private AsyncAddOrUpdateClientRequest asyncAddOrUpdateClientsRequest;
    private AsyncValidateLoginRequest asyncValidateLoginRequest;

    // bundle key for instance states
    private static final String SAVED_UPDATED_CC = "SAVED_UPDATED_CC";

    // selected expiration date and restored card info
    private Calendar expirationDateCal;
    /**
     * Month holds "01" to "12" and year holds the decimal year; both stay null until changeDate
     * accepts a date that is not in the past, and they are what gets sent.
     */
    private String selectedExpDateMonth;
    private String selectedExpDateYear;
    /**
     * Snapshot of the form taken in onSaveInstanceState; when non-null, initialSetup restores it
     * instead of reading the profile.
     */
    private ClientCreditCard updatedClientCC;

    /**
     * The same listener serves the picker opened by a tap and a picker re-attached after
     * recreation.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // changeDate always moves to the last day of the month, so the picked day has no
            // effect.
            changeDate(dayOfMonth, monthOfYear, year);
        }
    };

    public ProfileUpdateCCFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only when the fragment is recreated, and it then holds the card
        // stored under SAVED_UPDATED_CC.
        if (savedInstanceState != null) { // user changed orientation
            updatedClientCC = savedInstanceState.getParcelable(SAVED_UPDATED_CC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile_update_cc, container, false);

        storedCCInfo = (TextView) v.findViewById(R.id.stored_cc_info);
        final Button updateButton = (Button) v.findViewById(R.id.update);
        cardNumber = (EditText) v.findViewById(R.id.card_number);
        cardHolderName = (EditText) v.findViewById(R.id.cardholder_name);
        cardExpirationDate = (EditText) v.findViewById(R.id.expiration_date);
        billingAddress = (EditText) v.findViewById(R.id.billing_address);
        city = (EditText) v.findViewById(R.id.city);
        postalCode = (EditText) v.findViewById(R.id.postal_code);

        // setTextDirection exists only from API 17, so older devices keep the default direction.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            storedCCInfo.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }

        CreditCardHelper.attachTextWatcher(cardNumber);

        // force LTR layout on the card number field
        ViewCompat.setLayoutDirection(cardNumber, ViewCompat.LAYOUT_DIRECTION_LTR);
        // With focus disabled, a tap fires the click listener and opens the picker instead of the
        // keyboard.
        cardExpirationDate.setFocusable(false);

        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateCCOnFile();
            }
        });

        cardExpirationDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first open with no date chosen yet starts the picker at the current month.
                if (expirationDateCal == null) {
                    expirationDateCal = Calendar.getInstance();
                }
                getDialogHelper().showExpDatePickerDialog(R.string.checkout_hint_cc_expiration, expirationDateCal, mDateSetListener);
            }
        });

        FMAButtonHelper.setButtonBackgroundColor(updateButton,
                ContextCompat.getColor(getContext(), R.color.successAction));

        // A picker still showing after recreation would hold the old fragment's listener, so it is
        // pointed at this instance to deliver picks here.
        DialogFragment df = getDialogHelper().getExpDatePickerDialog();
        if(df != null && df instanceof  DateDialogFragment) {
            // re-attach the date listener to an already shown date dialog
            ((DateDialogFragment) df).setDateChangeListener(mDateSetListener);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // store the credit card info so if user rotates device it can be recovered
        updatedClientCC = createClientCreditCardWithInputInfo();
        // The field is overwritten with the current input, so a later initialSetup on this same
        // instance takes the restore path.
        outState.putParcelable(SAVED_UPDATED_CC, updatedClientCC);
    }


    /**
     * Fills the form from a card; cardNumber receives the card's lastFour value, and null fields
     * leave their inputs blank.
     */
    private void updateFields(ClientCreditCard ccInfo) {


        cardHolderName.setText(ccInfo.getCardHolder());
        billingAddress.setText(ccInfo.getAddress());
        city.setText(ccInfo.getCity());
        postalCode.setText(ccInfo.getPostalCode());
        cardNumber.setText(ccInfo.getLastFour());

        int month, year;

        try {
            // The stored month is 1-based and Calendar months are 0-based, so "07" becomes 6; a
            // null or non-numeric value throws NumberFormatException and falls back to the current
            // month.
            month = Integer.parseInt(ccInfo.getExpMonth()) - 1;
            year = Integer.parseInt(ccInfo.getExpYear());

        } catch (NumberFormatException e) {
            // Default expiration date is the current month
            Calendar c = Calendar.getInstance();
            month = c.get(Calendar.MONTH);
            year = c.get(Calendar.YEAR);
        }
        // A past expiration makes changeDate show the invalid-date alert and leaves the expiration
        // field as it was.
        changeDate(1, month, year);
    }


    /**
     * The card built from the cached profile has no card number or expiry, so the form gets a
     * blank number and the current month.
     */
    private void updateFieldsWithMBOClientData() {
        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        final Client mboClient = credentialsManager.getClient();
        updateFields(createClientCreditCard(mboClient));
    }


    @Override
    public void initialSetup() {
        // A null snapshot means a fresh start: fill from the profile, then fetch the stored card.
        // Otherwise the input is restored and the summary comes from the cached client with no
        // network call.
        if (updatedClientCC == null) {
            updateFieldsWithMBOClientData();
            asyncGetClientStoredCard();
        } else {

            final Client storedClientData = getFMAApplication().getCredentialsManager().getClient();

            updateFields(updatedClientCC);

            updateStoredCCInfo(storedClientData.getClientCreditCard());
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        // Each pending request is cancelled and its field cleared, and the progress dialog that
        // the requests show is hidden.
        if (asyncGetClientsRequest != null) {
            asyncGetClientsRequest.cancel();
            asyncGetClientsRequest = null;
        }

        if (asyncValidateLoginRequest != null) {
            asyncValidateLoginRequest.cancel();
            asyncValidateLoginRequest = null;
        }

        if (asyncAddOrUpdateClientsRequest != null) {
            asyncAddOrUpdateClientsRequest.cancel();
            asyncAddOrUpdateClientsRequest = null;
        }
        getDialogHelper().hideModalProgressDialog();

    }

    /**
     * Converts the month/year to a calendar set to the last day of that month.
     */
    private static Calendar expirationToCal(int month, int year) {
        // GregorianCalendar takes a 0-based month and sets time fields to zero; day 1 is then
        // raised to the month's actual maximum, e.g. month index 1 gives 29 in a leap year and 28
        // otherwise.
        Calendar calendar = new GregorianCalendar(year, month, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        return calendar;
    }

    private void changeDate(int day, int month, int year) {
        expirationDateCal = expirationToCal(month, year);

        // The result is midnight at the start of the last day, compared with the current time; a
        // rejected date still replaces expirationDateCal, so the picker reopens there, while the
        // text and strings keep their previous values.
        if (expirationDateCal.before(Calendar.getInstance())) {
            // Invalid expiration date: already in the past
            getDialogHelper().showAlertDialog(android.R.string.dialog_alert_title, R.string.dialog_expiration_date_invalid);
        } else {
            String formattedDate = formatterYYYYMM.format(expirationDateCal.getTime());
            cardExpirationDate.setText(formattedDate);
            // Locale.US keeps the digits ASCII, and month index 8 becomes "09".
            selectedExpDateMonth = String.format(Locale.US, "%02d", month+1);
            selectedExpDateYear = Integer.toString(year);
        }
    }



    /**
     * Update the cc on file
     */
    protected void updateCCOnFile() {
        hideKeyboard();

        // Messages are joined by newlines so every problem appears in a single error dialog.
        StringBuilder errorStringBuilder = new StringBuilder();

        // Spaces are stripped before both checks, and the else-if runs the Luhn test only on a
        // non-empty number.
        if (cardNumber.getText().toString().replace(" ", "").length() == 0) {
            if (errorStringBuilder.length() > 0) errorStringBuilder.append("\n");
            errorStringBuilder.append(getString(R.string.profile_update_cc_card_error));
        } else if (!CreditCardHelper.luhnTest(cardNumber.getText().toString().replace(" ", ""))) {
            if (errorStringBuilder.length() > 0) errorStringBuilder.append("\n");
            errorStringBuilder.append(getString(R.string.checkout_cc_number_invalid));
        }


        // The text is set only by changeDate, so a non-empty field means a date that was not in
        // the past when accepted.
        if (cardExpirationDate.getText().toString().trim().length() == 0) {
            if (errorStringBuilder.length() > 0) errorStringBuilder.append("\n");
            errorStringBuilder.append(getString(R.string.dialog_expiration_date_invalid));
        }

        if (errorStringBuilder.length() > 0) {
            // show error dialog
            ApplicationException e = new ApplicationException(errorStringBuilder.toString());
            getDialogHelper().showErrorDialog(e);
        } else {
            // success, process input

            execAsyncAddOrUpdateClientRequest();
        }
    }


    /**
     * Fetch the client and show the credit card stored on file.
     */

    private void asyncGetClientStoredCard() {

        // Any earlier fetch is cancelled before the field is replaced, so only the newest
        // callbacks update the screen.
        if (asyncGetClientsRequest != null) {
            asyncGetClientsRequest.cancel();
        }

        asyncGetClientsRequest = new AsyncGetClientsRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed fetch shows the no-card text before the error dialog.
                updateStoredCCInfo(null);

                asyncGetClientsRequest = null;
                getDialogHelper().hideModalProgressDialog();
                getDialogHelper().showErrorDialog(error);
            }
        }, new Response.Listener<GetClientsResponse>() {
            @Override
            public void onResponse(GetClientsResponse response) {
                getDialogHelper().hideModalProgressDialog();
                asyncGetClientsRequest = null;


                ClientCreditCard clientCC = null;
                // On success the returned client replaces the cached one, which initialSetup's
                // restore path and later profile fills read; an unsuccessful response leaves the
                // cache alone and shows the no-card text.
                if (response.isSuccess()) {

                    getFMAApplication().getCredentialsManager().setClient(response.getClient());

                    clientCC = response.getClient().getClientCreditCard();
                }

                updateStoredCCInfo(clientCC);

            }
        }, true);
        // The progress dialog opens before execute, and both callbacks close it.
        getDialogHelper().showModalProgressDialog(R.string.checkout_retrieving_user_info);
        asyncGetClientsRequest.execute();
    }

    /**
     * update stored cc info
     */
    protected void updateStoredCCInfo(ClientCreditCard clientCC) {

        // The summary needs a non-null card that passes hasValidFields; it shows the holder name
        // on one line, then type, last four and expiry, with the card symbol placed at the end.
        if (clientCC != null && clientCC.hasValidFields()) {

            StringBuilder ccInfo = new StringBuilder();
            ccInfo.append(getString(R.string.stored_cc_info_name_on_card, clientCC.getCardHolder()));
            ccInfo.append("\n");
            ccInfo.append(getString(R.string.stored_cc_info, clientCC.getCardType(), clientCC.getLastFour(), clientCC.getExpMonth(), clientCC.getExpYear()));


            storedCCInfo.setText(ccInfo.toString());

            CreditCardHelper.setCardSymbol(storedCCInfo, clientCC.getCardType(), Gravity.END);
        } else {
            storedCCInfo.setText(R.string.profile_update_cc_no_card);
        }

    }


    /* ================== HELPER METHODS FOR CREATING VALUE OBJECTS ==================== */

    /**
     * Create a ClientCreditCard object from the Client object
     */
    private ClientCreditCard createClientCreditCard(Client mboClient) {
        ClientCreditCard ccInfo = new ClientCreditCard();
        // Holder name is first and last name joined with a single space.
        ccInfo.setCardHolder(String.format("%1$s %2$s", mboClient.getFirstName(), mboClient.getLastName()));
        ccInfo.setAddress(mboClient.getAddressLine1());
        ccInfo.setCity(mboClient.getCity());
        ccInfo.setPostalCode(mboClient.getPostalCode());
        // Card-specific fields are null so updateFields shows a blank number and defaults the
        // expiry to the current month.
        ccInfo.setCardType(null);
        ccInfo.setLastFour(null);
        ccInfo.setExpMonth(null);
        ccInfo.setExpYear(null);

        return ccInfo;
    }


    /**
     * Create a ClientCreditCard from the user input
     */
    private ClientCreditCard createClientCreditCardWithInputInfo() {
        ClientCreditCard ccInfo = new ClientCreditCard();
        // Both expiry strings are null unless a date was accepted through changeDate.
        ccInfo.setExpMonth(selectedExpDateMonth);
        ccInfo.setExpYear(selectedExpDateYear);
        // The whole entered number, spaces removed, goes into lastFour; on restore updateFields
        // puts it back into cardNumber.
        ccInfo.setLastFour(cardNumber.getText().toString().replace(" ", ""));
        ccInfo.setCardHolder(cardHolderName.getText().toString());
        ccInfo.setAddress(billingAddress.getText().toString());
        ccInfo.setCity(city.getText().toString());
        ccInfo.setPostalCode(postalCode.getText().toString());
        return ccInfo;
    }

    /**
     * Execute AsyncAddOrUpdateClientRequest
     */
    public void execAsyncAddOrUpdateClientRequest() {

        // The progress dialog opens before any earlier update request is cancelled and replaced.
        getDialogHelper().showModalProgressDialog();

        if (asyncAddOrUpdateClientsRequest != null) {
            asyncAddOrUpdateClientsRequest.cancel();
        }

        // The client object carries only the current client's id and the card built from the form.
        Client updateClientCC = new Client();
        final String currentClientID = getFMAApplication().getCredentialsManager().getClientId();
        updateClientCC.setId(currentClientID);

        ClientCreditCard ccInfo = createClientCreditCardWithInputInfo();
        updateClientCC.setClientCreditCard(ccInfo);

        Map<String, String> params = new HashMap<String, String>();

        // request the ClientCreditCard field
        params.put("ClientCreditCard", "");

        asyncAddOrUpdateClientsRequest = new AsyncAddOrUpdateClientRequest(updateClientCC, params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                asyncAddOrUpdateClientsRequest = null;
                getDialogHelper().hideModalProgressDialog();
                getDialogHelper().showErrorDialog(error);
            }
        }, new Response.Listener<AddOrUpdateClientResponse>() {
            @Override
            public void onResponse(AddOrUpdateClientResponse response) {

                getDialogHelper().hideModalProgressDialog();

                if (response.isSuccess()) {

                    // Once the user confirms, the form refills from the cached client, which this
                    // response does not update, and the fragment stack is popped.
                    getDialogHelper().showSuccessDialog(getString(R.string.profile_updatemyinfo_success), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            updateFieldsWithMBOClientData();

                            ((MainNavigationActivity) getActivity()).popFragmentStack(MainNavigationActivity.FRAGMENT_SUCCESS);
                        }
                    });
                } else {


                    // The error text starts from the response's humanized message and becomes the
                    // missing-required-fields text when the first server message contains
                    // "required"; either is wrapped in the update-error string.
                    String errorMsg = getString(response.getHumanizedMessageResource());

                    final String errorDetail = response.getClient().getMessages().get(0);


                    if (!TextUtils.isEmpty(errorDetail)) {
                        if (errorDetail.contains("required")) {
                            errorMsg = getString(R.string.profile_missing_required_fields);
                        }
                    }

                    ApplicationException e = new ApplicationException(getString(R.string.profile_updatemyinfo_error_updating, errorMsg));
                    getDialogHelper().showErrorDialog(e);
                }

                // The field is cleared after success and failure alike, once the response has been
                // handled.
                asyncAddOrUpdateClientsRequest = null;
            }
        });

        asyncAddOrUpdateClientsRequest.execute();

    }


}
