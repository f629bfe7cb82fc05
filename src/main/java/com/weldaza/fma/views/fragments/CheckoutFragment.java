/*
 * Runs the checkout screen that pays for the selected services with either a newly entered credit
 * card or the client's stored card. onCreate restores the booking context from arguments and saved
 * state. Each onResume fills in the cardholder fields, then fetches the accepted card types and
 * the stored card; onPause cancels those requests. The checkout button computes the grand total
 * and hands it to the view domain. Results come back through onCheckoutComplete or
 * onCheckoutRequestFailed, which may resubmit with a server-supplied amount and then navigate to
 * the booked class, appointment or enrollment. The view domain is kept across recreation through
 * the retained-data callbacks.
 */
package com.weldaza.fma.views.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.SOAPPOSViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.GetAcceptedCardTypeResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.api.xml.AsyncGetAcceptedCardTypeRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.CreditCardHelper;
import com.weldaza.fma.util.CurrencyHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.DateDialogFragment;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.ClassTypeObject;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements three callbacks. The focus listener tidies fields on blur, the retained-data
 * repository keeps viewDomain across recreation, and the checkout listener receives viewDomain's
 * results.
 */
public class CheckoutFragment extends FMAFragment implements View.OnFocusChangeListener,
		RetainedFragment.RetainedFragmentDataRepository, SOAPPOSViewDomain.CheckoutListener {

	/**
	 * These argument keys are also reused as keys in onSaveInstanceState, so onCreate reads the
	 * same names from both bundles.
	 */
	public static final String ARG_SERVICES = "CheckoutFragment.ARG_SERVICES";
	public static final String ARG_USE_ACCOUNT_BALANCE = "CheckoutFragment.ARG_USE_ACCOUNT_BALANCE";
	public static final String ARG_CLASS = "CheckoutFragment.ARG_CLASS";
	public static final String ARG_IS_FOR_WAITLIST = "CheckoutFragment.ARG_IS_FOR_WAITLIST";
	public static final String ARG_APPOINTMENT = "CheckoutFragment.ARG_APPOINTMENT";
	public static final String ARG_CLASS_SCHEDULE = "CheckoutFragment.ARG_CLASS_SCHEDULE";

	/**
	 * Used only for the instance-state bundle, not for arguments.
	 */
	private static final String CLIENT_CC_SAVED_STATE = "CheckoutFragment.CLIENT_CC_SAVED_STATE";
	private static final String SELECTED_EXP_MONTH_SAVED_STATE = "CheckoutFragment.SELECTED_EXP_MONTH_SAVED_STATE";
	private static final String SELECTED_EXP_YEAR_SAVED_STATE = "CheckoutFragment.SELECTED_EXP_YEAR_SAVED_STATE";
	private static final String VALID_CC_SAVED_STATE = "CheckoutFragment.VALID_CC_SAVED_STATE";
	private static final String INFO_RETRIEVED_SAVED_STATE = "CheckoutFragment.INFO_RETRIEVED_SAVED_STATE";

	/**
	 * Iterated in grandTotal with no null check, so ARG_SERVICES must be supplied.
	 */
	private ArrayList<Service> selectedServices;
	private NumberFormat currencyFormatter;
	/**
	 * Comes only from arguments, because it is not written to saved state. It decides whether the
	 * displayed total subtracts a positive balance, and it is passed through to the checkout call.
	 */
	private boolean useAccountBalance;
	/**
	 * Null means not fetched yet or the fetch failed; a non-null list stops asyncGetAcceptedCard
	 * from fetching again.
	 */
	private ArrayList<String> cardTypes;
	/**
	 * Held as a 1-based month string, e.g. "3" for March, and a year string. Both stay null until
	 * a date is accepted in changeDate.
	 */
	private String selectedExpDateMonth;
	private String selectedExpDateYear;
	/**
	 * The stored card from the clients request. While it is null and infoRetrieved is false, every
	 * resume fetches it again.
	 */
	private ClientCreditCard clientCC;
	/**
	 * Set to true only after a successful clients response; the error path resets it to false so a
	 * later resume retries.
	 */
	private boolean infoRetrieved;
	/**
	 * onCheckoutComplete checks these booking targets in order: class, then appointment, then
	 * enrollment schedule.
	 */
	private ClassTypeObject classToBook;
	private boolean isForWaitlist;
	private Appointment appointmentToBook;
	private ClassSchedule enrollmentClassScheduleToBook;

	// UI
	private ViewGroup newBillingCCView;
	private EditText cardNumber;
	private EditText cardHolderName;
	private EditText cardExpirationDate;
	private EditText postalCode;
	private ViewGroup useStoredCCView;
	private TextView storedCCInfo;
	private CheckBox useStoredCC;
	private Button checkout;
	private TextView grandTotal;
	private TextView acceptedCards;

	// Domains/Request helpers
	private SOAPPOSViewDomain viewDomain;
	/**
	 * Non-null only while a request is in flight; both callbacks and onPause set these fields back
	 * to null.
	 */
	private AsyncGetAcceptedCardTypeRequest asyncGetAcceptedCardRequest;
	private AsyncGetClientsRequest asyncGetClientsRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			selectedServices = (ArrayList<Service>) args.getSerializable(ARG_SERVICES);
			useAccountBalance = args.getBoolean(ARG_USE_ACCOUNT_BALANCE);
			classToBook = args.getParcelable(ARG_CLASS);
			isForWaitlist = args.getBoolean(ARG_IS_FOR_WAITLIST);
			appointmentToBook = (Appointment) args.getSerializable(ARG_APPOINTMENT);
			enrollmentClassScheduleToBook = (ClassSchedule) args.getSerializable(ARG_CLASS_SCHEDULE);
		}

		// Saved state is applied after the arguments, so the values it holds take precedence on
		// recreation.
		if (savedInstanceState != null) {
			clientCC = (ClientCreditCard) savedInstanceState.get(CLIENT_CC_SAVED_STATE);
			cardTypes = savedInstanceState.getStringArrayList(VALID_CC_SAVED_STATE);
			infoRetrieved = savedInstanceState.getBoolean(INFO_RETRIEVED_SAVED_STATE);
			selectedServices = (ArrayList<Service>) savedInstanceState.getSerializable(ARG_SERVICES);
			classToBook = savedInstanceState.getParcelable(ARG_CLASS);
			isForWaitlist = savedInstanceState.getBoolean(ARG_IS_FOR_WAITLIST);
			enrollmentClassScheduleToBook = (ClassSchedule) savedInstanceState.getSerializable(ARG_CLASS_SCHEDULE);
			appointmentToBook = (Appointment) savedInstanceState.getSerializable(ARG_APPOINTMENT);
			selectedExpDateMonth = savedInstanceState.getString(SELECTED_EXP_MONTH_SAVED_STATE);
			selectedExpDateYear = savedInstanceState.getString(SELECTED_EXP_YEAR_SAVED_STATE);
		}

		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();
		// The formatter follows the studio locale settings, so the total shows in the studio's
		// currency format.
		currencyFormatter = CurrencyHelper.getFormatter(mboSettings.getStudioLocale(),
				mboSettings.getUseRegionCurrency());

		// A fresh domain is built on each create; loadRetainedData can replace it with the
		// instance retained from before recreation.
		viewDomain = new SOAPPOSViewDomain();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_checkout, container, false);

		// Get the stuff that we need to find...
		newBillingCCView = (ViewGroup) v.findViewById(R.id.new_credit_card);
		checkout = (Button) v.findViewById(R.id.checkout);
		cardNumber = (EditText) v.findViewById(R.id.card_number);
		cardHolderName = (EditText) v.findViewById(R.id.cardholder_name);
		cardExpirationDate = (EditText) v.findViewById(R.id.expiration_date);
		postalCode = (EditText) v.findViewById(R.id.postal_code);

		// Forced left-to-right so the card digits keep their order under right-to-left locales.
		CreditCardHelper.attachTextWatcher(cardNumber);
		ViewCompat.setLayoutDirection(cardNumber, ViewCompat.LAYOUT_DIRECTION_LTR);

		cardNumber.setOnFocusChangeListener(this);
		cardHolderName.setOnFocusChangeListener(this);
		cardExpirationDate.setOnFocusChangeListener(this);
		postalCode.setOnFocusChangeListener(this);

		grandTotal = (TextView) v.findViewById(R.id.grand_total);
		acceptedCards = (TextView) v.findViewById(R.id.checkout_accepted_cards);

		useStoredCCView = (ViewGroup) v.findViewById(R.id.stored_credit_card);
		storedCCInfo = (TextView) v.findViewById(R.id.stored_cc_info);
		useStoredCC = (CheckBox) v.findViewById(R.id.use_stored_cc);
		TextView textCheckoutBillingInfo = (TextView) v.findViewById(R.id.textCheckoutBillingInfo);

		// Assign text-based glyphs to textviews/edittexts
		String checkoutBillingInfoText = String.format("{%1$s} %2$s", FontAwesomeIcons.fa_lock.key(),
				getString(R.string.checkout_billing_information));
		textCheckoutBillingInfo.setText(checkoutBillingInfoText);

		// Use the locale's text direction on stored_cc_info.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			storedCCInfo.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		}

		// Hints use 70% of each field's own text alpha, so they match the text colour but look
		// fainter.
		cardNumber.setHintTextColor(ColorHelper.adjustAlpha(cardNumber.getTextColors().getDefaultColor(), 0.7f));
		cardHolderName.setHintTextColor(ColorHelper.adjustAlpha(cardHolderName.getTextColors().getDefaultColor(), 0.7f));
		cardExpirationDate.setHintTextColor(ColorHelper.adjustAlpha(cardExpirationDate.getTextColors()
				.getDefaultColor(), 0.7f));
		postalCode.setHintTextColor(ColorHelper.adjustAlpha(postalCode.getTextColors().getDefaultColor(), 0.7f));

		// Hidden until updateUI decides which billing panel applies.
		newBillingCCView.setVisibility(View.GONE);
		// CompoundButton only calls this when the checked state actually changes.
		useStoredCC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateUI(isChecked);
			}
		});

		// Not focusable, so a tap opens the date picker instead of a keyboard; the date can only
		// be set through changeDate.
		cardExpirationDate.setFocusable(false);

		checkout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				executeCheckout();
			}
		});

		cardExpirationDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picker on the previously chosen month, or on the current month if none
				// was chosen.
				int month;
				int year;

				// Integer.parseInt throws NumberFormatException for a null string, so the first
				// opening falls to the catch branch.
				try {
					// Convert the selected month of January (Index 0) to be 1.
					month = Integer.parseInt(selectedExpDateMonth) - 1;
					// The stored month is 1-based: "3" parses to 3 and becomes month index 2 for
					// the calendar.
					year = Integer.parseInt(selectedExpDateYear);
				} catch (NumberFormatException e) {
					// If the month and year were not passed in from DatePicker
					// dialog, then we'll just set to the current month by
					// default.
					Calendar c = Calendar.getInstance();
					month = c.get(Calendar.MONTH);
					year = c.get(Calendar.YEAR);
				}

				// day: 1
				Calendar selectedExpDate = new GregorianCalendar(year, month, 1);
				// The day is pinned to 1 because only the month and year of expiry matter.
				getDialogHelper().showExpDatePickerDialog(R.string.checkout_hint_cc_expiration, selectedExpDate, mDateSetListener);
			}
		});

		acceptedCards.setText("");
		// The initial display subtracts any positive account balance. The amount sent at checkout
		// uses grandTotal(false) instead.
		grandTotal.setText(currencyFormatter.format(grandTotal(true)));
		FMAButtonHelper.setButtonBackgroundColor(checkout, ContextCompat.getColor(getContext(), R.color.successAction));
		updateFieldStates();

		// After recreation, an already-open picker still holds the old instance's listener, so it
		// is rewired to this instance's mDateSetListener.
		DialogFragment df = getDialogHelper().getExpDatePickerDialog();
		if ((df != null) && (df instanceof DateDialogFragment)) {
			((DateDialogFragment) df).setDateChangeListener(mDateSetListener);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Subscribes before the requests start, so checkout results reach this instance again.
		viewDomain.subscribe(this);
		updateClientInfo();

		asyncGetAcceptedCard();
		asyncGetClientStoredCard();

		// Shows the progress dialog again if a checkout started before recreation is still running
		// in the retained domain.
		if (viewDomain.requestsOngoing()) {
			getDialogHelper().showModalProgressDialog();
		}
	}

	/**
	 * Runs on every resume, so any edits to the name or postal code are replaced with the
	 * signed-in client's values.
	 */
	private void updateClientInfo() {
		CredentialsManager cm = CredentialsManager.getInstance(getActivity());
		Client client = cm.getClient();

		// TODO: This assumes that the first name precedes the last name.
		cardHolderName.setText(String.format("%1$s %2$s", client.getFirstName(), client.getLastName()));
		postalCode.setText(client.getPostalCode());
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancelling and nulling the requests here is paired with the fresh requests that onResume
		// starts.
		if (asyncGetAcceptedCardRequest != null) {
			asyncGetAcceptedCardRequest.cancel();
			asyncGetAcceptedCardRequest = null;
		}

		if (asyncGetClientsRequest != null) {
			asyncGetClientsRequest.cancel();
			asyncGetClientsRequest = null;
		}

		// Paired with subscribe in onResume.
		viewDomain.unsubscribe();

		getDialogHelper().hideModalProgressDialog();
	}

	/**
	 * useAccountBalance is not saved; after recreation it is read again from the arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable(CLIENT_CC_SAVED_STATE, clientCC);
		outState.putStringArrayList(VALID_CC_SAVED_STATE, cardTypes);
		outState.putBoolean(INFO_RETRIEVED_SAVED_STATE, infoRetrieved);
		outState.putSerializable(ARG_SERVICES, selectedServices);
		outState.putParcelable(ARG_CLASS, classToBook);
		outState.putBoolean(ARG_IS_FOR_WAITLIST, isForWaitlist);
		outState.putSerializable(ARG_APPOINTMENT, appointmentToBook);
		outState.putSerializable(ARG_CLASS_SCHEDULE, enrollmentClassScheduleToBook);
		outState.putString(SELECTED_EXP_MONTH_SAVED_STATE, selectedExpDateMonth);
		outState.putString(SELECTED_EXP_YEAR_SAVED_STATE, selectedExpDateYear);
	}

	/**
	 * Fetches the client only when no stored card is known and no successful fetch has happened
	 * yet. Otherwise it just redraws the billing panels for the current checkbox state.
	 */
	private void asyncGetClientStoredCard() {
		if ((clientCC == null) && !infoRetrieved) {
			if (asyncGetClientsRequest != null) {
				asyncGetClientsRequest.cancel();
			}

			asyncGetClientsRequest = new AsyncGetClientsRequest(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Left false so the next resume retries the fetch.
					infoRetrieved = false;
					asyncGetClientsRequest = null;

					getDialogHelper().hideModalProgressDialog();
					getDialogHelper().showConnectionErrorDialog();
				}
			}, new Response.Listener<GetClientsResponse>() {
				@Override
				public void onResponse(GetClientsResponse response) {
					getDialogHelper().hideModalProgressDialog();

					asyncGetClientsRequest = null;
					if (response.isSuccess()) {
						clientCC = response.getClient().getClientCreditCard();

						boolean wasChecked = useStoredCC.isChecked();

						// The box is checked only when a card with valid fields exists.
						useStoredCC.setChecked((clientCC != null) && clientCC.hasValidFields());

						// setChecked fires the listener only on a real change, so updateUI is
						// called directly when the state stays the same. For example, an unchecked
						// box with no stored card stays unchecked, and without this call the
						// panels would never refresh.
						if (((clientCC != null) && clientCC.hasValidFields()) == wasChecked) {
							updateUI(wasChecked);
						}

						infoRetrieved = true;
					}
				}
			}, true);

			// Both callbacks hide this dialog.
			getDialogHelper().showModalProgressDialog(R.string.checkout_retrieving_user_info);
			asyncGetClientsRequest.execute();
		} else {
			updateUI(useStoredCC.isChecked());
		}
	}

	/**
	 * The parameter shadows the checkbox field. With a valid stored card, the stored section is
	 * shown and the new-card panel appears only when the box is unchecked. Without one, the
	 * new-card form is always shown.
	 */
	private void updateUI(boolean useStoredCC) {
		if ((clientCC != null) && clientCC.hasValidFields()) {
			useStoredCCView.setVisibility(View.VISIBLE);
			newBillingCCView.setVisibility(useStoredCC ? View.GONE : View.VISIBLE);

			if (useStoredCC) {
				storedCCInfo.setText(getString(R.string.stored_cc_info, clientCC.getCardType(), clientCC.getLastFour(),
						clientCC.getExpMonth(), clientCC.getExpYear()));

				CreditCardHelper.setCardSymbol(storedCCInfo, clientCC.getCardType(), Gravity.START);
			}
		} else {
			useStoredCCView.setVisibility(View.GONE);
			newBillingCCView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A zero override means the total is computed from the services.
	 */
	private BigDecimal grandTotal(boolean applyAccountBalance) {
		return grandTotal(applyAccountBalance, BigDecimal.ZERO);
	}

	/**
	 * For each service the line amount is price times quantity, plus that amount times the tax
	 * rate; an applied promo replaces the online price. Example: price 10.00, quantity 2 and rate
	 * 0.08 give 20 + 1.6 = 21.60. A promo price of 8 gives 16 + 1.28 = 17.28.
	 */
	private BigDecimal grandTotal(boolean applyAccountBalance, BigDecimal overridenValue) {
		BigDecimal sum = BigDecimal.ZERO;

		// compareTo is used instead of equals because BigDecimal.equals is scale-sensitive, and
		// 0.00 must also count as zero.
		if (overridenValue.compareTo(BigDecimal.ZERO) == 0) {
			for (Service service : selectedServices) {
				BigDecimal number = BigDecimal.valueOf(service.getOnlinePrice());
				number = number.multiply(new BigDecimal(service.getQuantity()));
				BigDecimal tax = number.multiply(BigDecimal.valueOf(service.getTaxRate()));

				if(service.getAppliedPromo() != null) {	
					number = BigDecimal.valueOf(service.getPriceWithPromo());
					number = number.multiply(new BigDecimal(service.getQuantity()));
					tax = number.multiply(BigDecimal.valueOf(service.getTaxRate()));
				}
				
				sum = sum.add(tax);
				sum = sum.add(number);
					
			}
		} else {
			sum = overridenValue;
		}

		// Only a positive balance is subtracted, and only when both the argument flag and the
		// method flag are true.
		if (useAccountBalance && applyAccountBalance) {
			Client client = getFMAApplication().getCredentialsManager().getClient();

			if (client.getAccountBalance() > 0) {
				sum = sum.subtract(BigDecimal.valueOf(client.getAccountBalance()));
			}
		}

		// Rounds half-even to cents: 21.605 becomes 21.60 and 21.615 becomes 21.62.
		return sum.setScale(2, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Fetched at most once while cardTypes stays non-null, and that includes recreation, because
	 * the list is kept in saved state.
	 */
	protected void asyncGetAcceptedCard() {
		// Only make the request if we don't have the results.
		if (cardTypes == null) {
			asyncGetAcceptedCardRequest = new AsyncGetAcceptedCardTypeRequest(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					cardTypes = null;
					updateFieldStates();
					asyncGetAcceptedCardRequest = null;
				}
			}, new Response.Listener<GetAcceptedCardTypeResponse>() {
				@Override
				public void onResponse(GetAcceptedCardTypeResponse response) {
					asyncGetAcceptedCardRequest = null;
					if (response.isSuccess()) {
						// Copied into an ArrayList so it can be written with putStringArrayList.
						cardTypes = new ArrayList<String>(response.getCards());
					} else {
						cardTypes = null;
					}

					updateCreditCardTypes();
					updateFieldStates();
				}
			});

			asyncGetAcceptedCardRequest.execute();
		} else {
			updateCreditCardTypes();
		}
	}

	/**
	 * With no types known, the label is cleared rather than showing an empty list.
	 */
	private void updateCreditCardTypes() {
		if (cardTypes != null && cardTypes.size() > 0) {
			String cards = TextUtils.join(", ", cardTypes);
			acceptedCards.setText(getString(R.string.checkout_cards_accepted, cards));
		} else {
			acceptedCards.setText("");
		}
	}

	/**
	 * Strips all spaces from the card number and trims the other fields; it runs on blur, after a
	 * date choice, after the card-type fetch and after a failed checkout.
	 */
	private void updateFieldStates() {
		cardNumber.setText(cardNumber.getText().toString().replace(" ", ""));
		cardHolderName.setText(cardHolderName.getText().toString().trim());
		cardExpirationDate.setText(cardExpirationDate.getText().toString().trim());
		postalCode.setText(postalCode.getText().toString().trim());
	}

	/**
	 * Sets the newly selected date on the Edit text field
	 * 
	 * @param day
	 * @param month
	 * @param year
	 */
	private void changeDate(int day, int month, int year) {
		// Both dates are set to the first of the month, so the current month is accepted and only
		// earlier months are rejected. A rejected date shows an error and keeps the previous month
		// and year.
		Calendar now = Calendar.getInstance();
		Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		Calendar selectedExpDate = new GregorianCalendar(year, month, 1);
		if (selectedExpDate.before(today)) {
			ApplicationException e = new ApplicationException(getString(R.string.dialog_expiration_date_invalid));
			getDialogHelper().showErrorDialog(e);
		} else {
			// Displayed as month/year with the pattern MM/yyyy.
			cardExpirationDate.setText(formatterYYYYMM.format(selectedExpDate.getTime()));
			// month returned is zero-based, so add 1 to get the human-readable
			// version
			selectedExpDateMonth = "" + (month + 1);
			selectedExpDateYear = "" + year;
		}
		updateFieldStates();
	}

	private boolean validateNewCCFields() {
		// Only the card number is checked here, by Luhn checksum on the digits with spaces
		// removed.
		return CreditCardHelper.luhnTest(cardNumber.getText().toString().replace(" ", ""));
	}

	/**
	 * Checkout using either a provided new card or the stored card on record.
	 */
	protected void asyncCheckoutShoppingCartCard() {
		// A zero override makes the overload below use the calculated total.
		asyncCheckoutShoppingCartCard(BigDecimal.ZERO);
	}

	/**
	 * Checkout using either a provided new card or the stored card on record.
	 * A positive overrideCalculatedValue replaces the calculated grand total.
	 */
	protected void asyncCheckoutShoppingCartCard(BigDecimal overrideCalculatedValue) {
		Application app = getFMAApplication();
		GymSettings settings = app.getCredentialsManager().getGymInfo().getSettings();
		boolean sendLocationIDOnCheckout = settings.getSendLocationIDOnCheckout();
		BigDecimal grandTotal;
		// A positive override replaces the total outright. Otherwise the balance is not subtracted
		// here; useAccountBalance and accountBalance are passed to the domain separately.
		if (overrideCalculatedValue.compareTo(BigDecimal.ZERO) > 0) {
			grandTotal = overrideCalculatedValue;
		} else {
			grandTotal = grandTotal(false);
		}
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String prefCalendarReminder = getString(R.string.preference_key_email_confirmation);
		// Defaults to true when the preference has never been set.
		boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);
		Client client = app.getCredentialsManager().getClient();
		// Falls back to 0.0 when no client is stored.
		Double accountBalance = (client != null) ? client.getAccountBalance() : 0.0d;

		// An unchecked box sends the typed card with its spaces removed; a checked box sends only
		// the stored card's last four digits.
		if (!useStoredCC.isChecked()) {
			if (validateNewCCFields()) {
				getDialogHelper().showModalProgressDialog(R.string.progress_dialog_loading_message);
				viewDomain.checkoutNewCard(cardNumber.getText().toString().replace(" ", ""),
						cardHolderName.getText().toString(), postalCode.getText().toString(), selectedExpDateMonth,
						selectedExpDateYear, selectedServices, String.valueOf(grandTotal), useAccountBalance,
						sendLocationIDOnCheckout, sendEmailPreference, accountBalance);
			} else {
				// Shown without a progress dialog, because nothing was sent.
				ApplicationException e = new ApplicationException(getString(R.string.checkout_cc_number_invalid));
				getDialogHelper().showErrorDialog(e);
			}
		} else {
			getDialogHelper().showModalProgressDialog(R.string.progress_dialog_loading_message);

			String lastFourCC = clientCC.getLastFour();
			viewDomain.checkoutStoredCC(lastFourCC, selectedServices, String.valueOf(grandTotal), useAccountBalance,
					sendLocationIDOnCheckout, sendEmailPreference, accountBalance);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Fields are normalized only when they lose focus.
		if (!hasFocus) {
			updateFieldStates();
		}
	}

	private void executeCheckout() {
		asyncCheckoutShoppingCartCard();
	}

	// *********************************************************************************************
	// Responses
	// *********************************************************************************************

	@Override
	public void onCheckoutComplete(CheckoutShoppingCartResponse response) {
		// Builds the follow-up navigation for the first booking target that is set. Each branch
		// pops to the root and then opens that item's detail screen.
		final Runnable postCheckout;
		if (classToBook != null) {
			postCheckout = new Runnable() {
				@Override
				public void run() {
					MainNavigationActivity parent = (MainNavigationActivity) getActivity();
					parent.popFragmentStackToRoot();

					parent.addFragmentToStack(NavigationActivityHelper.getClassDetailFragment(classToBook, true));
				}
			};
		} else if (appointmentToBook != null) {
			postCheckout = new Runnable() {
				@Override
				public void run() {
					MainNavigationActivity parent = (MainNavigationActivity) getActivity();
					parent.popFragmentStackToRoot();

					parent.addFragmentToStack(NavigationActivityHelper.getAppointmentDetailFragment(appointmentToBook));
				}
			};
		} else if (enrollmentClassScheduleToBook != null) {
			postCheckout = new Runnable() {
				@Override
				public void run() {
					MainNavigationActivity parent = (MainNavigationActivity) getActivity();
					parent.popFragmentStackToRoot();

					parent.addFragmentToStack(NavigationActivityHelper.getEnrollmentDetailFragment(
							enrollmentClassScheduleToBook, true));
				}
			};
		} else {
			postCheckout = null;
		}

		// Log the checkout status (success/failure with a string indicating why) and the client being used for it
		Map<String, String> parameters = new HashMap<String, String>();
		// Analytics parameters record the client, the balance flag and the API status; failure
		// branches add the raw message.
		parameters.put("clientID", String.valueOf(MBAuth.getUser().getId()));
		parameters.put("UseAccountBalance", String.valueOf(useAccountBalance));
		parameters.put("API response Status", response.getStatus());

		// Four outcomes are handled: success; a mapped user-facing message; a positive penny
		// difference, which resubmits; or the raw API message as an error.
		if (response.isSuccess()) {
			getDialogHelper().hideModalProgressDialog();
			final Runnable runnable = postCheckout;
			getDialogHelper().showSuccessDialog(getString(R.string.checkout_success), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Go on to the booked item, or back to the Buy Services screen if there is none.
					if (which == DialogInterface.BUTTON_NEUTRAL) {
						if (runnable != null) {
							runnable.run();
						} else {
							MainNavigationActivity parent = (MainNavigationActivity) getActivity();
							parent.switchToBuyServicesFragment();
						}
					}
				}
			});
		} else if (response.getHumanizedMessageResource() != R.string.empty_message) {
			getDialogHelper().hideModalProgressDialog();
			// We found a message that we should display to the user, instead of the API-provided one
			String message = getString(response.getHumanizedMessageResource());
			ApplicationException e = new ApplicationException(message);
			getDialogHelper().showErrorDialog(e);
			// Log the original string for analysis
			parameters.put("ErrorMessage", response.getMessage());
		} else if (response.getPennyDiff().compareTo(BigDecimal.ZERO) > 0) {
			BigDecimal valueNeeded = response.getPennyDiff();
			asyncCheckoutShoppingCartCard(valueNeeded);
		} else {
			// No specific error message for this particular response.
			getDialogHelper().hideModalProgressDialog();
			ApplicationException e = new ApplicationException(response.getMessage());
			getDialogHelper().showErrorDialog(e);
			// Log the original string for analysis
			parameters.put("ErrorMessage", response.getMessage());
		}

		AnalyticsManager.getInstance().trackEvent("CheckoutShoppingCartWithClient", parameters);
	}

	@Override
	public void onCheckoutRequestFailed(Exception responseException) {
		// Fields are normalized before the connection error dialog appears.
		updateFieldStates();
		getDialogHelper().hideModalProgressDialog();
		getDialogHelper().showConnectionErrorDialog();
	}

	// *********************************************************************************************
	// Retained Data
	// *********************************************************************************************

	@Override
	public Map<String, Object> createRetainedData() {
		// Keyed by the domain's simple class name; loadRetainedData reads back the same key.
		HashMap<String, Object> retainedData = new HashMap<>();
		retainedData.put(viewDomain.getClass().getSimpleName(), viewDomain);
		return retainedData;
	}

	@Override
	public void loadRetainedData(@NonNull Map<String, Object> retainedData) {
		viewDomain = (SOAPPOSViewDomain) retainedData.get(SOAPPOSViewDomain.class.getSimpleName());
	}

	// *********************************************************************************************
	// Misc
	// *********************************************************************************************

	private final SimpleDateFormat formatterYYYYMM = new SimpleDateFormat("MM/yyyy");

	/**
	 * Reorders the picker's year, month, day arguments into changeDate's day, month, year; the
	 * month stays zero-based.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			changeDate(dayOfMonth, monthOfYear, year);
		}
	};
}
