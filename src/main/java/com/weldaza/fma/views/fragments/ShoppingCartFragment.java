/*
 * A shopping cart screen that lists the chosen services, works out subtotal, tax, promo prices and
 * account credit, and checks the cart out. Totals are rebuilt by updateUI from each Service's
 * price, promo price, quantity and tax rate with BigDecimal arithmetic, and are recomputed
 * whenever quantity, promo or credit choice changes. On resume it fetches the client's account
 * balance once and asks whether to apply it. checkoutPressed sends the user to login, a free comp
 * sale, an account-balance checkout through SOAPPOSViewDomain, or the card checkout fragment.
 * Checkout results come back through the CheckoutListener callbacks, so the domain is subscribed
 * in onResume and unsubscribed in onPause, and it is carried across recreation through the
 * retained data map.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.SOAPPOSViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.model.GetPromoForClientWithPromoCodeResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOPromo;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientAccountBalancesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetPromoForClientWithPromoCodeRequest;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.CurrencyHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ServicesArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.decorators.ItemDividerDecorator;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.domain.ClassTypeObject;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for shopping cart functionality.
 */
public class ShoppingCartFragment extends FMAFragment implements RetainedFragment.RetainedFragmentDataRepository, SOAPPOSViewDomain.CheckoutListener {
    /**
     * ClientServices passed in as an argument on instantiation.
     */
    public static final String ARG_SERVICES = "ShoppingCart.ARG_SERVICES";

    /**
     * Class passed in as an arguement on instantiation. This will be displayed on the class detail page after a successful checkout
     */
    public static final String ARG_CLASS = "ShoppingCart.ARG_CLASS";
    /**
     * Argument and instance-state key for the waitlist flag.
     */
    public static final String ARG_IS_FOR_WAITLIST = "GetClassesFragment.ARG_IS_FOR_WAITLIST";
    /**
     * Argument key for an Appointment; when present, a successful checkout opens that
     * appointment's detail screen.
     */
    public static final String ARG_APPOINTMENT = "ShoppingCart.ARG_APPOINTMENT";
    /**
     * Argument key for an enrollment ClassSchedule; when present, a successful checkout opens its
     * enrollment detail screen.
     */
    public static final String ARG_ENROLLMENT = "ShoppingCart.ARG_ENROLLMENT";


    /**
     * Request code for login checkout flow
     */
    public static final int LOGIN_CHECKOUT = 47807;

    // Instance state keys
    private static final String SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED = "ShoppingCartFragment.SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED";
    /**
     * Stores the user's apply or remove credit choice, so the totals and button state come back
     * after recreation.
     */
    private static final String SAVED_INSTANCE_USE_ACCOUNT_BALANCE = "ShoppingCartFragment.SAVED_INSTANCE_USE_ACCOUNT_BALANCE";
    /**
     * Stores promoApplied, so the promo button keeps its apply or remove look after recreation.
     */
    private static final String SAVED_INSTANCE_PROMO_APPLIED = "ShoppingCartFragment.SAVED_INSTANCE_APPLY_PROMO";

    /**
     * A list of the ClientServices being displayed in the shopping cart
     */
    private ArrayList<Service> selectedServices;

    /**
     * Whether or not to use the Client's account balance
     */
    private boolean useAccountBalance = false;
    /**
     * Read from the arguments and carried through saved instance state along with the cart.
     */
    private boolean isForWaitlist;

    /**
     * Whether or not the promo (that's entered) has been applied
     */
    private boolean promoApplied = false;

    /**
     * Whether or not this Fragment has successfully requested account balances from the API
     */
    private boolean clientAccountBalanceRetrieved;

    /**
     * SOAP view domain used for checking out the shopping cart
     */
    private SOAPPOSViewDomain viewDomain;
    // Volley request that can be cancelled
    private AsyncGetClientAccountBalancesRequest asyncGetClientAccountBalancesRequest;
    /**
     * Held only so that onPause can cancel it.
     */
    private AsyncAddClientsToClassesRequest asyncAddClientsToClassesRequest;
    /**
     * Held so that a new promo lookup or onPause can cancel the one in flight.
     */
    private AsyncGetPromoForClientWithPromoCodeRequest asyncGetPromoForClientWithPromoCodeRequest;

    // Views
    private RecyclerView recyclerView;
    private TextView taxTotal;
    private TextView total;
    private TextView subtotal;
    private Button checkout;
    private TextView subtotalTaxIncluded;
    private TextView appliedCredit;
    private TextView appliedCreditLabel;
    /**
     * Toggles useAccountBalance; updateUI swaps its colour and label between apply credit and
     * remove credit.
     */
    private Button removeBalance;
    /**
     * Wraps the tax row; updateUI makes it INVISIBLE when the tax total is zero, so the row keeps
     * its space in the layout.
     */
    private View taxContainer;
    private EditText promoCode;
    private Button applyPromoCode;

    // Used in formatting monetary values
    private NumberFormat formatter;

    /**
     * Source of the logged-in client, the client's balance, the studio settings and whether the
     * user is anonymous.
     */
    private CredentialsManager credentialsManager;
    /**
     * Booking targets from the arguments; onCheckoutComplete checks them in the order class,
     * appointment, enrollment and uses the first one that is non-null.
     */
    private ClassTypeObject classToBook;
    private Appointment appointmentToBook;

    private ClassSchedule enrollmentClassScheduleToBook;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every cart field stays null, and updateUI then takes its empty-cart
        // branch.
        Bundle args = getArguments();
        if (args != null) {
            selectedServices = args.getParcelableArrayList(ARG_SERVICES);
            classToBook = args.getParcelable(ARG_CLASS);
            isForWaitlist = args.getBoolean(ARG_IS_FOR_WAITLIST);
            appointmentToBook = args.getParcelable(ARG_APPOINTMENT);
            enrollmentClassScheduleToBook = args.getParcelable(ARG_ENROLLMENT);
        }
        credentialsManager = getFMAApplication().getCredentialsManager();
        LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();
        // Monetary text uses the studio's locale and region-currency setting from the MBO
        // settings.
        formatter = CurrencyHelper.getFormatter(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency());

        // A fresh domain for each creation; loadRetainedData can replace it with the instance kept
        // across recreation.
        viewDomain = new SOAPPOSViewDomain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shoppingcart, container, false);

        // The list uses the platform id android.R.id.list from the cart layout.
        recyclerView = (RecyclerView) v.findViewById(android.R.id.list);

        recyclerView.addItemDecoration(new ItemDividerDecorator(getContext()));

        taxContainer = v.findViewById(R.id.shoppingcart_taxcontainer);
        taxTotal = (TextView) v.findViewById(R.id.shoppingcart_taxes);
        total = (TextView) v.findViewById(R.id.shoppingcart_total);
        subtotalTaxIncluded = (TextView) v.findViewById(R.id.shoppingcart_tax_included);
        appliedCredit = (TextView) v.findViewById(R.id.shoppingcart_appliedcredit);
        subtotal = (TextView) v.findViewById(R.id.shoppingcart_subtotal);
        appliedCreditLabel = (TextView) v.findViewById(R.id.shoppingcart_appliedcredit_label);
        promoCode = (EditText) v.findViewById(R.id.shoppingcart_promo_code);
        applyPromoCode = (Button) v.findViewById(R.id.apply_promo_button);
        applyPromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //check for empty promoCode
                // The button works as a toggle: when a promo is applied it passes an empty code,
                // which clears the promo; otherwise it looks up the text typed in the field.
                checkForPromoCode(promoApplied ? "" : promoCode.getText().toString());
            }
        });
        checkout = (Button) v.findViewById(R.id.checkout_button);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkoutPressed();
            }
        });
        removeBalance = (Button) v.findViewById(R.id.remove_button);
        // Initial colour only; updateUI recolours this button on every refresh according to
        // useAccountBalance.
        FMAButtonHelper.setButtonBackgroundColor(removeBalance, ContextCompat.getColor(getContext(), R.color.cancelAction));
        removeBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips whether credit is applied; updateUI then recomputes the applied credit and
                // the total shown.
                useAccountBalance = !useAccountBalance;
                updateUI();
            }
        });
        FMAButtonHelper.setButtonBackgroundColor(checkout, ContextCompat.getColor(getContext(), R.color.successAction));

        // Saved values override the arguments read in onCreate, because they hold the user's
        // current choices for credit and promo as well as the cart.
        if (savedInstanceState != null) {
            clientAccountBalanceRetrieved = savedInstanceState.getBoolean(SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED);
            useAccountBalance = savedInstanceState.getBoolean(SAVED_INSTANCE_USE_ACCOUNT_BALANCE);
            promoApplied = savedInstanceState.getBoolean(SAVED_INSTANCE_PROMO_APPLIED);
            isForWaitlist = savedInstanceState.getBoolean(ARG_IS_FOR_WAITLIST);
            selectedServices = savedInstanceState.getParcelableArrayList(ARG_SERVICES);
            classToBook = savedInstanceState.getParcelable(ARG_CLASS);
            enrollmentClassScheduleToBook = savedInstanceState.getParcelable(ARG_ENROLLMENT);

            appointmentToBook = savedInstanceState.getParcelable(ARG_APPOINTMENT);

        }

        // Pressing Done on the keyboard always looks up the typed text. Unlike the button, it
        // never clears an applied promo by sending an empty code.
        promoCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String promoText = v.getText().toString();
                    checkForPromoCode(promoText);
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the Done action still runs.
                return false;
            }
        });

        return v;
    }

    /**
     * A non-empty code is trimmed and sent to the promo lookup. An empty code clears any promo
     * from every service through applyPromoToServices(null).
     */
    protected void checkForPromoCode(String promoCode) {
        hideKeyboard();
        if (promoCode.length() > 0) {
            getPromosWithPromoCode(promoCode.trim());
        } else {
            applyPromoToServices(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the balance flags, the promo flag and the full cart and booking targets, so
        // onCreateView can restore them without the arguments.
        outState.putBoolean(SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED, clientAccountBalanceRetrieved);
        outState.putBoolean(SAVED_INSTANCE_USE_ACCOUNT_BALANCE, useAccountBalance);
        outState.putBoolean(SAVED_INSTANCE_PROMO_APPLIED, promoApplied);
        outState.putBoolean(ARG_IS_FOR_WAITLIST, isForWaitlist);
        outState.putParcelableArrayList(ARG_SERVICES, selectedServices);
        outState.putParcelable(ARG_CLASS, classToBook);
        outState.putParcelable(ARG_APPOINTMENT, appointmentToBook);
        outState.putParcelable(ARG_ENROLLMENT, enrollmentClassScheduleToBook);
    }

    /**
     * Checks run in a fixed order. An anonymous user goes to login first. A zero total is
     * comp-sold even if credit is off. Credit that covers the total is used only when the user has
     * chosen to apply it. Otherwise the card checkout fragment is pushed. If card payments are
     * disabled, an error dialog is shown instead.
     */
    private void checkoutPressed() {
        Application application = (Application) getActivity().getApplication();
        GymSettings settings = application.getCredentialsManager().getGymInfo().getSettings();
        boolean disableCCPayments = settings.getDisableCCPayments();

        // Login returns through onActivityResult with LOGIN_CHECKOUT, and that method calls
        // checkoutPressed again.
        if (credentialsManager.isAnonymousUser()) {
            // Start login activity results
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_CHECKOUT);
        } else {
            if (isCompSale()) {
                executeCompSale();
            } else if (isCreditEnough() && useAccountBalance) {
                executeCheckoutWithEnoughCredit();
            } else if (!disableCCPayments){
                FragmentActivity parent = getActivity();
                ((MainNavigationActivity) parent).addFragmentToStack(NavigationActivityHelper.getCheckoutFragment(selectedServices, useAccountBalance, classToBook,  appointmentToBook, enrollmentClassScheduleToBook));
            } else {
                // Reached when card payments are disabled and the applied balance cannot cover the
                // total.
                ApplicationException appException = new ApplicationException(getString(R.string.shoppingcart_account_balance_not_enough));
                getDialogHelper().showErrorDialog(appException);
            }
        }

    }

    // Credit card information not needed on checkout
    // User has enough account balance to purchase services
    private void executeCheckoutWithEnoughCredit() {
        // User has enough credit to cover transaction
        // No credit card NFO needed to be sent

        asyncCheckoutShoppingCartCard(false);
    }

    // Comp a sale Checkout
    private void executeCompSale() {
        // The checkout sale is free
        // There is no need to send a credit card or make the user use their account balance
        asyncCheckoutShoppingCartCard(true);
    }


    /**
     * Rebuilds the adapter on each call. Its quantity listener calls back into updateUI, so every
     * quantity change re-derives the tax, subtotal, credit and total from the services.
     */
    private void updateUI() {
        if (selectedServices != null) {
            recyclerView.setAdapter(new ServicesArrayAdapter(getActivity(), credentialsManager, selectedServices, new ServicesArrayAdapter.ServiceQuantityControlListener() {
                @Override
                public void quantityControlUpdated(Service service) {
                    updateUI();
                }
            }));

            // Get tax
            BigDecimal taxGrandTotal = getTaxTotal();

            // Get the subtotal before tax
            BigDecimal subtotal = getSubTotal();

            // Get the price of the item(s) + tax
            BigDecimal grandTotal = subtotal.add(taxGrandTotal);

            // grand total after using account balance
            BigDecimal accountBalance = BigDecimal.ZERO;

            // Tax already inside the prices appears only in the subtotal label and is not added to
            // the grand total.
            BigDecimal taxIncluded = getTaxIncluded();
            // Credit counts toward the total only when a client is known and the user has chosen
            // to apply it; otherwise the balance stays zero.
            if (credentialsManager.getClient() != null && useAccountBalance) {
                accountBalance = BigDecimal.valueOf(credentialsManager.getClient().getAccountBalance());
            }

            if (taxIncluded.compareTo(BigDecimal.ZERO) > 0) {
                String subtotalString = String.format("%1$s  %2$s", getString(R.string.shoppingcart_subtotal)
                        , getString(R.string.shoppingcart_taxes_included, this.formatter.format(taxIncluded)));
                subtotalTaxIncluded.setText(subtotalString);
            } else {
                subtotalTaxIncluded.setText(R.string.shoppingcart_subtotal);
            }



            // The applied credit is the smaller of balance and grand total. For example, a
            // subtotal of 40.00 plus 3.20 tax gives 43.20. A balance of 50 applies 43.20, so the
            // total is 0.00; a balance of 10 applies 10, so the total is 33.20.
            BigDecimal appliedCredit = accountBalance.compareTo(grandTotal) > 0 ? grandTotal : accountBalance;

            taxContainer.setVisibility(taxGrandTotal.compareTo(BigDecimal.ZERO) > 0 ? View.VISIBLE : View.INVISIBLE);
            taxTotal.setText(this.formatter.format(taxGrandTotal));
            this.subtotal.setText(this.formatter.format(subtotal));

            total.setText(this.formatter.format(grandTotal.subtract(appliedCredit)));

            // Shown whenever the client has a positive balance, whether or not it is currently
            // applied, so the user can switch the credit back on.
            removeBalance.setVisibility(credentialsManager.getClient() != null && credentialsManager.getClient().getAccountBalance() > 0 ? View.VISIBLE : View.INVISIBLE);

            int successActionColor = ContextCompat.getColor(getContext(), R.color.successAction);
            int cancelActionColor = ContextCompat.getColor(getContext(), R.color.cancelAction);
            // The braces wrap a FontAwesome key that the Iconify icon font draws as an icon in
            // front of the label.
            String removeCreditText = String.format("{%1$s} %2$s", FontAwesomeIcons.fa_times_circle.key(), getString(R.string.shoppingcart_remove_applied_credit));
            String applyCreditText = String.format("{%1$s} %2$s", FontAwesomeIcons.fa_plus_circle.key(), getString(R.string.shoppingcart_apply_credit));
            if (useAccountBalance) {
                FMAButtonHelper.setButtonBackgroundColor(removeBalance,  cancelActionColor);
                removeBalance.setText(removeCreditText);
                appliedCreditLabel.setTextColor(successActionColor);
                this.appliedCredit.setTextColor(successActionColor);
            } else {
                int normalLabelColor = ContextCompat.getColor(getContext(), R.color.serviceLabelNormal);
                FMAButtonHelper.setButtonBackgroundColor(removeBalance,  successActionColor);
                removeBalance.setText(applyCreditText);
                appliedCreditLabel.setTextColor(normalLabelColor);
                this.appliedCredit.setTextColor(normalLabelColor);
            }

            // Non-zero credit is shown as a negative amount, so 43.20 of credit reads as the
            // formatted -43.20.
            if (appliedCredit.compareTo(BigDecimal.ZERO) == 0) {
                this.appliedCredit.setText(formatter.format(appliedCredit));
            } else {
                this.appliedCredit.setText(this.formatter.format(appliedCredit.negate()));
            }

            // The promo button mirrors promoApplied. While no promo is applied, every refresh
            // empties the code field, including after a lookup that matched nothing.
            if (promoApplied) {
                FMAButtonHelper.setButtonBackgroundColor(applyPromoCode, cancelActionColor);
                applyPromoCode.setText(removeCreditText);
            } else {
                FMAButtonHelper.setButtonBackgroundColor(applyPromoCode, successActionColor);
                applyPromoCode.setText(applyCreditText);
                promoCode.setText("");
            }


        } else {
            // Only the tax and total are reset to zero when there is no cart.
            taxTotal.setText(formatter.format(0L));
            total.setText(formatter.format(0L));
        }

    }

    /**
     * Sums each service's tax-included amount times its quantity and rounds half-even to two
     * places; for example, 1.25 × 3 gives 3.75. It uses getTaxIncluded and ignores promo prices.
     */
    private BigDecimal getTaxIncluded() {
        BigDecimal result = BigDecimal.ZERO;
        for (Service service : selectedServices){
            BigDecimal number = BigDecimal.valueOf(service.getTaxIncluded()).multiply(new BigDecimal(service.getQuantity()));
            result = result.add(number);
        }
        return result.setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Whether the shopping cart total is zero and should be checked out as a comp-a-sale
     *
     * @return whether the total is zero
     */
    private boolean isCompSale() {
        // compareTo is used instead of equals so that zeros with different scales match, for
        // example the scale-2 tax total against a subtotal built from a double.
        return getSubTotal().add(getTaxTotal()).compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Checks whether the Client's account balance is enough to purchase the selected items.
     *
     * @return whether the balance is enough or not
     */
    private boolean isCreditEnough() {
        // Does not look at useAccountBalance; the caller checks that flag.
        BigDecimal grandTotal = getSubTotal().add(getTaxTotal());
        BigDecimal accountBalance = BigDecimal.ZERO;

        if (credentialsManager.getClient() != null) {
            accountBalance = BigDecimal.valueOf(credentialsManager.getClient().getAccountBalance());
        }

        // The remainder is zero only when the balance is at least the grand total. For example, a
        // balance of 30 against 43.20 leaves 13.20, so the method returns false.
        BigDecimal appliedCredit = accountBalance.compareTo(grandTotal) > 0 ? grandTotal : accountBalance;

        grandTotal = grandTotal.subtract(appliedCredit);
        return grandTotal.compareTo(BigDecimal.ZERO) == 0;
    }


    /**
     * Gets the tax total, based on the tax rate of each Service and its online price
     *
     * @return as a BigDecimal
     */
    private BigDecimal getTaxTotal() {
        // Adds up price × quantity × tax rate for each service and rounds only the sum, half-even,
        // to two places. For example, 19.99 × 2 = 39.98, and 39.98 × 0.08 = 3.1984, which rounds
        // to 3.20.
        BigDecimal result = BigDecimal.ZERO;
        for (Service service : selectedServices) {
            BigDecimal appliedPrice = BigDecimal.valueOf(service.getOnlinePrice()).multiply(new BigDecimal(service.getQuantity()));

            // A non-null applied promo switches the line to its promo price, so the tax follows
            // the discounted price.
            if (service.getAppliedPromo() != null) {
                appliedPrice = BigDecimal.valueOf(service.getPriceWithPromo()).multiply(new BigDecimal(service.getQuantity()));
            }

            BigDecimal number = appliedPrice.multiply(BigDecimal.valueOf(service.getTaxRate()));

            result = result.add(number);
        }
        return result.setScale(2, BigDecimal.ROUND_HALF_EVEN);

    }

    /**
     * Uses the same price rule as getTaxTotal but does no rounding, so the scale comes from
     * BigDecimal.valueOf of each double. Like the other totals, it iterates selectedServices and
     * needs that list to be non-null.
     */
    private BigDecimal getSubTotal(){
        BigDecimal result = BigDecimal.ZERO;
        for (Service service : selectedServices) {
            BigDecimal appliedPrice = BigDecimal.valueOf(service.getOnlinePrice()).multiply(new BigDecimal(service.getQuantity()));

            if (service.getAppliedPromo() != null) {
                appliedPrice = BigDecimal.valueOf(service.getPriceWithPromo()).multiply(new BigDecimal(service.getQuantity()));
            }

            result = result.add(appliedPrice);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing first lets checkout results that arrive after resume reach this fragment's
        // CheckoutListener methods.
        viewDomain.subscribe(this);

        updateUI();

        // The balance is fetched at most once while it is marked retrieved, and only for a cart
        // that costs something; a failed fetch clears the flag, so the next resume tries again.
        if (!clientAccountBalanceRetrieved && getSubTotal().compareTo(BigDecimal.ZERO) > 0) {
            getAsyncGetClientAccountBalancesRequest();
        }

        // A checkout still running in the domain, for example one kept across recreation, gets its
        // progress dialog back.
        if (viewDomain.requestsOngoing()) {
            getDialogHelper().showModalProgressDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The three Volley requests are cancelled and cleared so that their callbacks do not run
        // against a paused fragment. The domain is unsubscribed rather than cancelled.
        if (asyncGetClientAccountBalancesRequest != null) {
            asyncGetClientAccountBalancesRequest.cancel();
            asyncGetClientAccountBalancesRequest = null;
        }
        if (asyncAddClientsToClassesRequest != null) {
            asyncAddClientsToClassesRequest.cancel();
            asyncAddClientsToClassesRequest = null;
        }
        if (asyncGetPromoForClientWithPromoCodeRequest != null) {
            asyncGetPromoForClientWithPromoCodeRequest.cancel();
            asyncGetPromoForClientWithPromoCodeRequest = null;
        }
        viewDomain.unsubscribe();
        getDialogHelper().hideModalProgressDialog();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login flow is acted on; any other request code or
        // result is ignored.
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();

        switch (requestCode) {
            case LOGIN_CHECKOUT:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        View view = getView();
                        if (view != null) {
                            Snackbar.make(view, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
                        }
                        activity.updateMenuTabs();
                        // The user is now signed in, so repeating checkoutPressed continues past
                        // the login branch.
                        checkoutPressed();
                        break;
                    default:
                }
                break;
        }
    }

    /**
     * Creates and executes a request to load account balances
     */
    private void getAsyncGetClientAccountBalancesRequest() {
        // A request that is replaced is cancelled first, so only one balance lookup is in flight
        // at a time.
        if (asyncGetClientAccountBalancesRequest != null) {
            asyncGetClientAccountBalancesRequest.cancel();
        }

        asyncGetClientAccountBalancesRequest = new AsyncGetClientAccountBalancesRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Do not continue if the fragment is detached
                if (!isDetached()) {
                    // Clearing the flag makes onResume retry the lookup later.
                    clientAccountBalanceRetrieved = false;
                    asyncGetClientAccountBalancesRequest = null;

                    getDialogHelper().hideModalProgressDialog();
                    getDialogHelper().showConnectionErrorDialog();
                }

            }
        }, new Response.Listener<GetClientAccountBalancesResponse>() {
            @Override
            public void onResponse(GetClientAccountBalancesResponse response) {
                getDialogHelper().hideModalProgressDialog();
                asyncGetClientAccountBalancesRequest = null;

                // Successful response
                if (response.isSuccess()) {
                    // Whether this client info was not retrieved during login
                    Client storedClient = credentialsManager.getClient();
                    Double balance = response.getClient().getAccountBalance();
                    String balanceString = formatter.format(balance);

                    clientAccountBalanceRetrieved = true;

                    // Updates the stored client's balance, or adopts the client from the response
                    // when none was stored, so the totals and isCreditEnough read the new value.
                    if (storedClient != null) {
                        storedClient.setAccountBalance(balance);
                    } else {
                        credentialsManager.setClient(response.getClient());
                    }

                    // Does the client have any credit in the account
                    if (balance > 0) {
                        // The Client's balance should be used against the purchase
                        String title = getString(R.string.shoppingcart_account_balance_available_title);
                        String message = getString(R.string.shoppingcart_account_balance_available_alert, balanceString);
                        if (!isDetached()) {
                            getDialogHelper().showAlertYesNoDialog(title, message,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the positive button applies the credit; any
                                            // other button leaves it off, and updateUI then shows
                                            // the result.
                                            useAccountBalance = (which == DialogInterface.BUTTON_POSITIVE);
                                            updateUI();
                                        }
                                    });
                        }
                    } else {
                        // A zero or negative balance is never applied.
                        useAccountBalance = false;
                    }

                } else {
                    // An unsuccessful response leaves the balance unmarked, so it is requested
                    // again on the next resume.
                    clientAccountBalanceRetrieved = false;
                }
            }
        });
        // The progress dialog goes up before execute, and both listeners hide it.
        getDialogHelper().showModalProgressDialog(R.string.getclasses_retrieving_account_balance);
        asyncGetClientAccountBalancesRequest.execute();
    }

    /**
     * Checkout shopping cart using the account balance (can be a comp)
     */
    protected void asyncCheckoutShoppingCartCard(boolean isCompSale) {
        // Shows progress, then delegates with a zero override, which means the computed grand
        // total is sent.
        getDialogHelper().showModalProgressDialog(R.string.progress_dialog_loading_message);
        asyncCheckoutShoppingCartCard(isCompSale, BigDecimal.ZERO);
    }

    /**
     * Gathers the values every checkout sends: the send-location-id setting, the email
     * confirmation preference (true when unset) and the client's balance, or 0.0 without a client.
     */
    protected void asyncCheckoutShoppingCartCard(boolean isCompSale, BigDecimal overrideCalculatedValue) {
        Application application = (Application) getActivity().getApplication();
        GymSettings settings = application.getCredentialsManager().getGymInfo().getSettings();
        boolean sendLocationIDOnCheckout = settings.getSendLocationIDOnCheckout();

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String prefCalendarReminder = getString(R.string.preference_key_email_confirmation);
        boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);
        Client client = application.getCredentialsManager().getClient();
        Double accountBalance = client != null ? client.getAccountBalance() : 0.0;

        if (isCompSale) {
            // A comp sale sends no amount.
            viewDomain.checkoutComp(selectedServices, sendLocationIDOnCheckout, sendEmailPreference, accountBalance);
        } else {
            // Get tax
            BigDecimal taxGrandTotal = getTaxTotal();

            // Get the subtotal before tax
            BigDecimal subtotal = getSubTotal();

            // Get the price of the item(s) + tax
            BigDecimal grandTotal = subtotal.add(taxGrandTotal);

            // A positive override replaces the computed total. onCheckoutComplete passes the
            // response's pennyDiff here to retry with the amount it reports as needed.
            if (overrideCalculatedValue.compareTo(BigDecimal.ZERO) > 0){
                grandTotal = overrideCalculatedValue;
            }
            // The amount travels as the BigDecimal's string form, for example 43.20.
            viewDomain.checkoutAccountBalance(selectedServices, String.valueOf(grandTotal), sendLocationIDOnCheckout, sendEmailPreference, accountBalance);
        }
    }


    /**
     * Offers the promo to every service, where null clears it, and sets promoApplied when at least
     * one service accepts. applyPromo sits before the || so it runs on every service even after
     * one has matched. It then refreshes the totals and returns the flag.
     */
    private boolean applyPromoToServices(MBOPromo promo) {
        promoApplied = false;
        if (selectedServices != null) {
            for (Service service : selectedServices) {
                promoApplied = service.applyPromo(promo) || promoApplied;
            }
        }
        updateUI();
        return promoApplied;
    }

    private void getPromosWithPromoCode(String promoCode) {
        if (asyncGetPromoForClientWithPromoCodeRequest != null) {
            asyncGetPromoForClientWithPromoCodeRequest.cancel();
        }
        // The lookup is made for the current client id, and any earlier lookup has already been
        // cancelled.
        String clientID = credentialsManager.getClientId();
        asyncGetPromoForClientWithPromoCodeRequest = new AsyncGetPromoForClientWithPromoCodeRequest(clientID, promoCode, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isDetached()) {
                    getDialogHelper().hideModalProgressDialog();
                    asyncGetPromoForClientWithPromoCodeRequest = null;
                    getDialogHelper().showErrorDialog(error);
                    // A failed lookup clears any promo, so the prices shown never keep a discount
                    // the server did not confirm.
                    applyPromoToServices(null);
                }

            }
        }, new Response.Listener<GetPromoForClientWithPromoCodeResponse>() {
            @Override
            public void onResponse(GetPromoForClientWithPromoCodeResponse response) {
                if (!isDetached()) {
                    getDialogHelper().hideModalProgressDialog();
                    asyncGetPromoForClientWithPromoCodeRequest = null;
                    // Returned promos are tried in order until one applies to at least one
                    // service; later promos are then skipped. The local flag hides the field of
                    // the same name.
                    if (response.isSuccess() && response.getMBOPromos().size() > 0) {
                        boolean promoApplied = false;
                        for (MBOPromo promo : response.getMBOPromos()) {
                            if (!promoApplied) {
                                promoApplied = applyPromoToServices(promo);
                            }
                        }
                        // Promos were found, but none of them fits any service in the cart.
                        if (!promoApplied) {
                            ApplicationException appException = new ApplicationException(getString(R.string.shoppingcart_promo_code_no_matched));
                            getDialogHelper().showErrorDialog(appException);
                        }
                    } else {
                        // An unsuccessful response or an empty promo list is reported as not
                        // found, and any applied promo is cleared.
                        ApplicationException appException = new ApplicationException(getString(R.string.shoppingcart_promo_code_not_found));
                        getDialogHelper().showErrorDialog(appException);
                        applyPromoToServices(null);
                    }
                }
            }
        });
        // The progress dialog is hidden by both listeners once the fragment is still attached.
        getDialogHelper().showModalProgressDialog();
        asyncGetPromoForClientWithPromoCodeRequest.execute();
    }

    @Override
    public Map<String, Object> createRetainedData() {
        // The domain is stored under its simple class name; loadRetainedData reads the same key,
        // so the two must match.
        Map<String, Object> retainedData = new HashMap<>();
        retainedData.put(viewDomain.getClass().getSimpleName(), viewDomain);
        return retainedData;
    }

    @Override
    public void loadRetainedData(@NonNull Map<String, Object> retainedData) {
        // A map without this key makes Map.get return null, which leaves viewDomain null.
        viewDomain = (SOAPPOSViewDomain) retainedData.get(SOAPPOSViewDomain.class.getSimpleName());
    }

    @Override
    public void onCheckoutComplete(CheckoutShoppingCartResponse response) {

        // Recomputed from the cart as it is now, and used both for tracking and for a pennyDiff
        // retry.
        final boolean isCompSale = isCompSale();

        // Post checkout action to execute
        Runnable postCheckout = null;
        // At most one follow-up screen is chosen, in the order class, appointment, enrollment.
        // Each one pops the stack to its root and then pushes the detail screen; with none set,
        // the buy services screen is opened.
        if (classToBook != null) {
            // Classes
            postCheckout = new Runnable() {
                @Override
                public void run() {
                    // Get MainNavigationActivity and pop the shopping cart off the stack before booking
                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                    parent.popFragmentStackToRoot();
                    parent.addFragmentToStack(NavigationActivityHelper.getClassDetailFragment(classToBook, true));
                }
            };
        } else if (appointmentToBook != null) {
            postCheckout = new Runnable() {
                @Override
                public void run() {
                    // Get MainNavigationActivity and pop the shopping cart off the stack before booking
                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                    parent.popFragmentStackToRoot();
                    parent.addFragmentToStack(NavigationActivityHelper.getAppointmentDetailFragment(appointmentToBook));
                }
            };
        } else if (enrollmentClassScheduleToBook != null) {
            postCheckout = new Runnable() {
                @Override
                public void run() {
                    // Get MainNavigationActivity and pop the shopping cart off the stack before booking
                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                    parent.popFragmentStackToRoot();
                    parent.addFragmentToStack(NavigationActivityHelper.getEnrollmentDetailFragment(enrollmentClassScheduleToBook, true));
                }
            };
        }

        // Tracking
        Map<String, String> parameters = new HashMap<>();
        // Tracking runs before the detached check, so the event is recorded even when no dialog
        // can be shown.
        parameters.put("API response Status", response.getStatus());
        // This parameter is reported as the inverse of the comp-sale flag, not as
        // useAccountBalance.
        parameters.put("UseAccountBalance", String.valueOf(!isCompSale));
        parameters.put("isComp-a-Sale", String.valueOf(isCompSale));
        AnalyticsManager.getInstance().trackEvent("CheckoutShoppingCartWithClient", parameters);

        if (!isDetached()) {
            // Success
            final Runnable runnable = postCheckout;
            if (response.isSuccess()) {
                getDialogHelper().hideModalProgressDialog();
                getDialogHelper()
                        .showSuccessDialog(getString(R.string.checkout_success),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the neutral button of the success dialog navigates
                                        // onward.
                                        if (which == DialogInterface.BUTTON_NEUTRAL) {
                                            if (runnable != null){
                                                runnable.run();
                                            } else {
                                                ((MainNavigationActivity) getActivity()).switchToBuyServicesFragment();
                                            }

                                        }
                                    }
                                });

            } else {
                // Error message received
                if (response.getHumanizedMessageResource() != R.string.empty_message) {
                    getDialogHelper().hideModalProgressDialog();
                    ApplicationException appException = new ApplicationException(getString(response.getHumanizedMessageResource()));
                    getDialogHelper().showErrorDialog(appException);

                    // Needed Amount in PennyDiff so recharging can use correct amount for transaction
                } else if (response.getPennyDiff().compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal valueNeeded  = response.getPennyDiff();

                    asyncCheckoutShoppingCartCard(isCompSale, valueNeeded);
                } else {
                    // Without a humanized message or a pennyDiff, the server's raw message is
                    // shown.
                    getDialogHelper().hideModalProgressDialog();
                    ApplicationException appException = new ApplicationException(response.getMessage());
                    getDialogHelper().showErrorDialog(appException);
                }
            }
        }
    }

    @Override
    public void onCheckoutRequestFailed(Exception responseException) {
        // A transport failure hides the progress dialog and shows the generic connection error,
        // unless the fragment is detached.
        if (!isDetached()) {
            getDialogHelper().hideModalProgressDialog();
            getDialogHelper().showConnectionErrorDialog();
        }
    }
}
