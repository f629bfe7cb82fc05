/*
 * Builds and shows the app's dialogs for one Activity. It keeps a single modal progress dialog in
 * a field, builds error, success, info and alert dialogs through EngageDialog.Builder, shows
 * fragment-based dialogs under fixed tags in the support FragmentManager, and has a "do not show
 * again" dialog backed by SharedPreferences. Instance methods fill in defaults and pass the stored
 * activity to private static helpers, many of which skip all work when the activity is finishing.
 * Button labels travel as a SparseArray keyed by the DialogInterface.BUTTON_* constants, and
 * createAlertDialogBuilder turns them into buttons that share one click listener. Before a
 * fragment dialog is shown, any fragment already under its tag is removed, so at most one per tag
 * stays reachable.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.EngageDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.AccountAlreadyExistsDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.DateDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.UpgradeAccountDialogFragment;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Calendar;

public class DialogHelper {

    /**
     * Package name passed to Resources.getIdentifier, so the progress dialog on older API levels
     * can look up the platform's own layout ids by name.
     */
    private static final String RESOURCE_ANDROID = "android";
    /**
     * Resource type passed to getIdentifier with RESOURCE_ANDROID when the progress dialog
     * resolves panel view ids.
     */
    private static final String RESOURCE_ID = "id";
    /**
     * Tag for every dialog shown through showFragmentDialog; getDialogFragment reads the same tag,
     * and showing a new dialog replaces the one stored under it.
     */
    private static final String FRAGMENT_DIALOG_TAG = "dialogFragment";
    /**
     * Date pickers use their own tag, so opening a picker does not remove a generic fragment
     * dialog, and the reverse.
     */
    private static final String FRAGMENT_DIALOG_EXPIRATION_DATE_TAG = "dialogExpDate";

    /**
     * The one progress dialog owned by this helper. It is replaced on each show and not cleared on
     * hide, so hideModalProgressDialog relies on isShowing to know whether a dismiss is needed.
     */
    private Dialog modalProgressDialog;
    /**
     * Context for all dialogs and the target of the isFinishing checks. The date picker methods
     * cast it to FragmentActivity, so it must be one for them to work.
     */
    private Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses the generic loading message.
     */
    public void showModalProgressDialog() {
        showModalProgressDialog(R.string.progress_dialog_loading_message);
    }

    public void showModalProgressDialog(int messageId) {
        // Dismisses the previous dialog first; otherwise replacing the field would leave the older
        // dialog on screen with no reference left to dismiss it.
        hideModalProgressDialog();
        // Not cancelable, so the user cannot close it; the result is null when the activity is
        // finishing, hence the check before show.
        modalProgressDialog = createProgressDialog(activity, messageId, false);
        if (modalProgressDialog != null) {
            modalProgressDialog.show();
        }
    }

    public void hideModalProgressDialog() {
        // Dismiss is skipped when no dialog was created, when it is already gone, or when the
        // activity is finishing.
        if(modalProgressDialog != null && modalProgressDialog.isShowing() && !activity.isFinishing()){
            modalProgressDialog.dismiss();
        }
    }

    /**
     * Falls back to the shared error title resource.
     */
    public void showErrorDialog(Throwable throwable) {
        showErrorDialog(activity.getString(R.string.dialog_error_title), throwable);
    }

    public void showErrorDialog(CharSequence title, Throwable throwable) {
        showErrorDialog(title, throwable, null, null);
    }

    public void showErrorDialog(Throwable throwable, DialogInterface.OnClickListener onClickListener) {
        showErrorDialog(activity.getString(R.string.dialog_error_title), throwable, null, onClickListener);
    }

    public void showErrorDialog(Throwable throwable, SparseArray<CharSequence> buttonLabels, DialogInterface.OnClickListener onClickListener) {
        showErrorDialog(activity.getString(R.string.dialog_error_title), throwable, buttonLabels, onClickListener);
    }

    /**
     * All error overloads end here; the builder is null when the activity is finishing, in which
     * case nothing is shown.
     */
    public void showErrorDialog(CharSequence title, Throwable throwable, SparseArray<CharSequence> buttonLabels, DialogInterface.OnClickListener onClickListener) {
        EngageDialog.Builder dialogBuilder = createErrorDialogBuilder(activity, title, throwable, buttonLabels, onClickListener);
        if (dialogBuilder != null) {
            dialogBuilder.show();
        }
    }

    public void showConnectionErrorDialog() {
        showConnectionErrorDialog(null);
    }

    /**
     * Wraps the fixed network message in an ApplicationException so it goes through the same
     * message resolution as any other error; the builder then gets a wifi title icon.
     */
    public void showConnectionErrorDialog(DialogInterface.OnClickListener onClickListener) {
        Exception e = new ApplicationException(activity.getString(R.string.network_operation_error));
        EngageDialog.Builder dialogBuilder = createErrorDialogBuilder(activity,
                activity.getString(R.string.dialog_error_title),
                e, null, onClickListener);
        if (dialogBuilder != null) {
            dialogBuilder.setTitleIcon(FontAwesomeIcons.fa_wifi);
            dialogBuilder.show();
        }
    }

    /**
     * Delegates with the stored activity; the dialog has the default info icon and color and an OK
     * button.
     */
    public void showInfoDialog(int titleId, int messageId) {
        showInfoDialog(activity, titleId, messageId);
    }

    public void showInfoDialog(CharSequence title, CharSequence message, DialogInterface.OnDismissListener listener) {
        showInfoDialog(activity, title, message, listener);
    }

    /**
     * titleColor is a color resource id, resolved later through ContextCompat.getColor, not a
     * color value.
     */
    public void showInfoDialog(
            CharSequence title,
            CharSequence message,
            FontAwesomeIcons icon,
            @ColorRes int titleColor,
            DialogInterface.OnDismissListener listener) {
        showInfoDialog(activity, title, message, icon, titleColor, listener);
    }

    /**
     * The listener is attached only when non-null and runs on any dismissal, button or otherwise.
     */
    public void showInfoDialog(int titleId, int messageId, DialogInterface.OnDismissListener listener) {
        showInfoDialog(activity, titleId, messageId, listener);
    }

    /**
     * Resolves both resource ids to strings before delegating.
     */
    public void showSuccessDialog(int titleResource, int messageResource, DialogInterface.OnClickListener listener) {
        showSuccessDialog(activity.getString(titleResource), activity.getString(messageResource), listener);
    }

    public void showSuccessDialog(CharSequence message, DialogInterface.OnClickListener listener) {
        // Null button labels make createAlertDialogBuilder fall back to a single neutral OK
        // button.
        showSuccessDialog(message, null, listener, null);
    }

    public void showSuccessDialog(CharSequence message,
                                  SparseArray<CharSequence> buttonLabels, DialogInterface.OnClickListener listener) {
        showSuccessDialog(message, buttonLabels, listener, null);
    }

    public void showSuccessDialog(CharSequence message,
                                  SparseArray<CharSequence> buttonLabels, DialogInterface.OnClickListener listener,
                                  EngageDialog.OnShareButtonClickListener shareButtonListener) {
        // Supplies the shared success title resource.
        showSuccessDialog(activity.getString(R.string.dialog_success_title), message, buttonLabels, listener, shareButtonListener);
    }

    public void showSuccessDialog(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        showSuccessDialog(title, message, null, listener);
    }

    public void showSuccessDialog(CharSequence title, CharSequence message,
                                  SparseArray<CharSequence> buttonLabels, DialogInterface.OnClickListener listener) {
        showSuccessDialog(title, message, buttonLabels, listener, null);
    }

    public void showSuccessDialog(CharSequence title, CharSequence message,
                                  SparseArray<CharSequence> buttonLabels, DialogInterface.OnClickListener listener,
                                  EngageDialog.OnShareButtonClickListener shareButtonListener) {
        // Every success overload ends here with SUCCESS_DIALOG type; the share listener may be
        // null.
        showDialog(EngageDialog.EngageDialogType.SUCCESS_DIALOG, activity, title, message, buttonLabels, listener, shareButtonListener);
    }

    public void showAlertDialog(CharSequence title, CharSequence message) {
        // Delegates to the static variant, which shows a DEFAULT dialog with an OK button and no
        // listener.
        showAlertDialog(activity, title, message);
    }

    public void showAlertDialog(int titleId, int messageId) {
        // The static variant creates the dialog and shows it only while the activity is not
        // finishing.
        showAlertDialog(activity, titleId, messageId);
    }

    public void showAlertDialog(int titleId, int messageId, DialogInterface.OnDismissListener listener) {
        showAlertDialog(activity, titleId, messageId, listener);
    }

    /**
     * Null labels give a single neutral OK button that reports to the listener.
     */
    public void showAlertDialog(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        showAlertDialog(title, message, null, listener);
    }

    public void showAlertYesNoDialog(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        // Argument order is neutral, positive, negative, so Yes becomes the positive button and No
        // the negative one; the listener tells them apart by BUTTON_POSITIVE or BUTTON_NEGATIVE in
        // its which argument.
        SparseArray<CharSequence> buttonsLabels = createDialogsButtonsLabelsArray(
                null,
                activity.getString(android.R.string.yes),
                activity.getString(android.R.string.no));
        showAlertYesNoDialog(title, message, buttonsLabels, listener);
    }

    public void showAlertYesNoDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> buttonsLabels, DialogInterface.OnClickListener listener) {
        // Same as showAlertDialog with explicit labels; the labels decide which buttons appear.
        showAlertDialog(title, message, buttonsLabels, listener);
    }

    public void showAlertDialog(CharSequence title,
                                CharSequence message, SparseArray<CharSequence> buttonLabels,
                                DialogInterface.OnClickListener listener) {
        // Shown with DEFAULT type and no share listener.
        showDialog(EngageDialog.EngageDialogType.DEFAULT, activity, title, message,
                buttonLabels, listener);
    }

    public void showExpDatePickerDialog(int titleId, DatePickerDialog.OnDateSetListener onDateSetListener) {
        // Starts the picker on the current date.
        showExpDatePickerDialog(titleId, Calendar.getInstance(), onDateSetListener);
    }

    public void showExpDatePickerDialog(int titleId, Calendar defaultDate, DatePickerDialog.OnDateSetListener onDateSetListener) {
        // Uses 0 and 15 as the minus and plus year bounds and shows only month and year, the two
        // flags combined with a bitwise OR.
        showExpDatePickerDialog((FragmentActivity) activity, titleId,
                0, 15,
                defaultDate,
                DateDialogFragment.MONTH | DateDialogFragment.YEAR,
                onDateSetListener);
    }

    /**
     * Goes through the same private helper and tag as the expiry picker, so showing one of these
     * replaces an open expiry picker; fields takes the same DateDialogFragment flag bits.
     */
    public void showDatePickerDialog(int titleId, int minusYears, int plusYears, Calendar defaultDate, int fields, DatePickerDialog.OnDateSetListener onDateSetListener) {
        showExpDatePickerDialog((FragmentActivity) activity, titleId,
                minusYears, plusYears,
                defaultDate,
                fields,
                onDateSetListener);
    }

    public DialogFragment getExpDatePickerDialog() {
        // Returns null when no date picker fragment is registered under the picker tag.
        return getExpDatePickerDialog((FragmentActivity) activity);
    }

    public void showMissingRequiredFieldsDialog() {
        getDialogBuilder(activity)
                .setTitleIcon(FontAwesomeIcons.fa_user)
                .setTitleBackgroundColor(ContextCompat.getColor(activity, R.color.neutralAction))
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.profile_missing_required_fields)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigation to the profile info fragment happens only when the activity
                        // is a MainNavigationActivity; otherwise Proceed adds nothing to the
                        // stack.
                        if (activity instanceof MainNavigationActivity) {
                            ((MainNavigationActivity)activity).addFragmentToStack(NavigationActivityHelper.getProfileUpdateMyInfoFragment());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The email is passed as a format argument to the message string resource.
     */
    public void showResendActivationLinkSuccess(String email) {
        // CUSTOM_DIALOG type with an envelope icon and no title, only the formatted message and an
        // OK button with no listener.
        getDialogBuilder(activity)
                .setType(EngageDialog.EngageDialogType.CUSTOM_DIALOG)
                .setTitleIcon(FontAwesomeIcons.fa_envelope_o)
                .setTitleBackgroundColor(ContextCompat.getColor(activity, R.color.successAction))
                .setMessage(activity.getString(R.string.send_activation_sent, email))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMissingBillingInformationDialog() {
        getDialogBuilder(activity)
                .setTitleIcon(FontAwesomeIcons.fa_credit_card)
                .setTitleBackgroundColor(ContextCompat.getColor(activity, R.color.neutralAction))
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.profile_missing_billing_info)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same pattern as the missing-fields dialog, but Proceed opens the card
                        // update fragment.
                        if (activity instanceof MainNavigationActivity) {
                            ((MainNavigationActivity)activity).addFragmentToStack(
                                    NavigationActivityHelper.getProfileUpdateCCFragment());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the dialog only until the user confirms it with the box checked; prefName is the
     * boolean key in the "FMAPref" preferences file, opened with mode 0, the private mode.
     */
    public void showDoNotShowAgainDialog(int titleStringID, int messageStringID, final String prefName, final DialogInterface.OnDismissListener listener) {
        final SharedPreferences preferences = activity.getSharedPreferences("FMAPref", 0);
        // When the flag is already set the dialog is skipped and the listener is called at once
        // with a null dialog, so listeners must accept null.
        if (preferences.getBoolean(prefName, false)) {
            if (listener != null) {
                listener.onDismiss(null);
            }
        } else {
            // The checkbox is built in code and becomes the dialog's custom view, filling the
            // width with centered text.
            final CheckBox checkbox = new CheckBox(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            checkbox.setLayoutParams(params);
            checkbox.setGravity(Gravity.CENTER);
            checkbox.setText(R.string.do_not_show_again);
            checkbox.setTextColor(ContextCompat.getColor(activity, R.color.menuPrimaryText));

            final Dialog dialogCheck = getDialogBuilder(activity)
                    .setTitle(titleStringID)
                    .setMessage(messageStringID)
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = preferences.edit();
                            // Stores the box state on OK, true or false, so leaving it unchecked
                            // keeps the dialog showing next time; apply writes asynchronously.
                            editor.putBoolean(prefName, checkbox.isChecked());
                            editor.apply();
                            if (listener != null) {
                                listener.onDismiss(dialog);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onDismiss(dialog);
                            }
                        }
                    })
                    .setView(checkbox).create();
            dialogCheck.show();
        }
    }

    /**
     * Static so it works without a helper instance; it uses the shared fragment tag and so
     * replaces any dialog already under it.
     */
    public static void showUpgradeAccountDialog(FragmentActivity fragmentActivity, DialogInterface.OnClickListener onCreateLoginClickListener) {
        UpgradeAccountDialogFragment dialog = new UpgradeAccountDialogFragment();
        dialog.setOnClickListener(onCreateLoginClickListener);
        DialogHelper.showFragmentDialog(fragmentActivity, dialog);
    }

    public static void showUserAlreadyExistsDialog(FragmentActivity fragmentActivity, DialogInterface.OnClickListener
            onCreateLoginClickListener, boolean hideCancelButton) {
        AccountAlreadyExistsDialogFragment dialog = new AccountAlreadyExistsDialogFragment();
        // The flag is handed to the fragment before it is shown.
        dialog.setHideCancelButton(hideCancelButton);
        dialog.setOnClickListener(onCreateLoginClickListener);
        DialogHelper.showFragmentDialog(fragmentActivity, dialog);
    }

    /**
     * Both buttons share one listener; the caller tells them apart by BUTTON_POSITIVE or
     * BUTTON_NEGATIVE in which.
     */
    public void showSyncFacebookAccountDialog(DialogInterface.OnClickListener onClickListener) {
        getDialogBuilder(activity)
                .setType(EngageDialog.EngageDialogType.CUSTOM_DIALOG)
                .setTitleIcon(FontAwesomeIcons.fa_facebook_square)
                .setTitleBackgroundColor(ContextCompat.getColor(activity, R.color.facebook))
                .setMessage(R.string.profile_link_facebook_message)
                .setPositiveButton(R.string.profile_link_facebook_link, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .show();
    }

    /**
     * Positive means resend and neutral means OK; a cancel is reported as BUTTON_NEUTRAL, so
     * callers handle it like OK.
     */
    public void showUserNotVerifiedDialog(final DialogInterface.OnClickListener clickListener) {
        getDialogBuilder(activity)
                .setTitleIcon(FontAwesomeIcons.fa_ban)
                .setType(EngageDialog.EngageDialogType.WARNING_DIALOG)
                .setTitle(R.string.dialog_attention_title)
                .setMessage(R.string.send_activation_description)
                .setPositiveButton(R.string.resend_activation_button, clickListener)
                .setNeutralButton(android.R.string.ok, clickListener)
                .
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (clickListener != null) {
                                    clickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                                }
                            }
                        })
                .show();
    }

    /**
     * A cancel is reported as BUTTON_NEGATIVE even though no negative button exists, which lets
     * callers tell a cancel from OK (BUTTON_POSITIVE).
     */
    public void showWarningDialog(CharSequence message, final FontAwesomeIcons icon, final DialogInterface.OnClickListener onCreateLoginClickListener) {
        getDialogBuilder(activity)
                .setTitleIcon(icon)
                .setType(EngageDialog.EngageDialogType.WARNING_DIALOG)
                .setTitleBackgroundColor(ContextCompat.getColor(activity, R.color.primaryAction))
                .setTitle(R.string.dialog_attention_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onCreateLoginClickListener)
                .
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (onCreateLoginClickListener != null) {
                                    onCreateLoginClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            }
                        })
                .show();
    }

    ////////////////////////////////////
    ///////        STATIC       ///////
    ////////////////////////////////////

    public static EngageDialog.Builder createErrorDialogBuilder(Activity activity, CharSequence title, Throwable throwable) {
        // Public entry with no custom labels and no listener, so the dialog gets a single OK
        // button; returns null when the activity is finishing.
        return createErrorDialogBuilder(activity, title, throwable, null, null);
    }

    /**
     * Message resolution order is ApplicationException.getErrorMessage, then Throwable.getMessage,
     * then a fallback picked by type. For example, a TimeoutError whose getMessage is null ends
     * with the network_operation_error string.
     */
    private static EngageDialog.Builder createErrorDialogBuilder(
            Activity activity,
            CharSequence title,
            Throwable throwable,
            SparseArray<CharSequence> buttonLabels,
            final DialogInterface.OnClickListener onclickListener) {
        EngageDialog.Builder builder = null;
        // Returns null instead of a builder when the activity is finishing, so every caller checks
        // for null.
        if (!activity.isFinishing()) {
            CharSequence message = null;
            if (throwable instanceof ApplicationException) {
                message = (((ApplicationException) throwable).getErrorMessage());
            }
            if (message == null) {
                message = throwable.getMessage();
            }
            if (message == null) {
                // Fallback strings come from the Application instance, not from the activity
                // passed in.
                if (throwable instanceof ServerError) {
                    message = Application.getInstance().getString(R.string.server_data_error);
                } else if (throwable instanceof TimeoutError) {
                    message = Application.getInstance().getString(R.string.network_operation_error);
                } else {
                    message = Application.getInstance().getString(R.string.generic_error_message);
                }
            }
            // The ERROR_DIALOG type is set after the generic alert builder has added the message,
            // buttons and title.
            builder = createAlertDialogBuilder(activity, title, message, buttonLabels, onclickListener)
                    .setType(EngageDialog.EngageDialogType.ERROR_DIALOG);
        }
        return builder;
    }

    /**
     * Like the other private showInfoDialog overloads, it creates the dialog only while the
     * activity is not finishing.
     */
    private static void showInfoDialog(Activity activity, int titleId, int messageId) {
        if (!activity.isFinishing()) {
            Dialog dialog = createInfoDialog(activity, titleId, messageId);
            dialog.show();
        }
    }

    private static void showInfoDialog(Activity activity, CharSequence title, CharSequence message, DialogInterface.OnDismissListener listener) {
        if (!activity.isFinishing()) {
            Dialog dialog = createInfoDialog(activity, title, message);
            // The dismiss listener is attached only when non-null, so a null argument leaves the
            // dialog's default dismiss behavior unchanged.
            if (listener != null) {
                dialog.setOnDismissListener(listener);
            }
            dialog.show();
        }
    }

    /**
     * Same as the other info overloads, but the icon and title color come from the caller instead
     * of the info defaults.
     */
    private static void showInfoDialog(Activity activity, CharSequence title, CharSequence message, FontAwesomeIcons icon, @ColorRes int titleColor, DialogInterface.OnDismissListener listener) {
        if (!activity.isFinishing()) {
            Dialog dialog = createInfoDialog(activity, title, message, icon, titleColor);
            if (listener != null) {
                dialog.setOnDismissListener(listener);
            }
            dialog.show();
        }
    }

    private static void showInfoDialog(Activity activity, int titleId, int messageId, DialogInterface.OnDismissListener listener) {
        if (!activity.isFinishing()) {
            Dialog dialog = createInfoDialog(activity, titleId, messageId);
            if (listener != null) {
                dialog.setOnDismissListener(listener);
            }
            dialog.show();
        }
    }

    private static void showAlertDialog(Activity activity, CharSequence title, CharSequence message) {
        // Null listener and null labels give a plain OK button that notifies no one.
        showDialog(EngageDialog.EngageDialogType.DEFAULT, activity, title, message, null);
    }

    private static void showDialog(final EngageDialog.EngageDialogType type, Activity activity, CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        // Fills in null button labels, which become the default OK button.
        showDialog(type, activity, title, message, null, listener);
    }

    private static void showDialog(final EngageDialog.EngageDialogType type, Activity activity, CharSequence title, CharSequence message, SparseArray<CharSequence> buttonLabels, DialogInterface.OnClickListener listener) {
        // Fills in a null share listener.
        showDialog(type, activity, title, message, buttonLabels, listener, null);
    }

    private static void showDialog(final EngageDialog.EngageDialogType type,
                                  Activity activity, CharSequence title,
                                  CharSequence message, SparseArray<CharSequence> buttonLabels,
                                  DialogInterface.OnClickListener listener,
                                  EngageDialog.OnShareButtonClickListener shareButtonListener) {
        // The last step for every success and generic alert path: the builder is built only while
        // the activity is not finishing, then typed and shown.
        if (!activity.isFinishing()) {
            createAlertDialogBuilder(activity, title, message, buttonLabels, listener)
                    .setType(type)
                    .setShareButtonListener(shareButtonListener)
                    .show();
        }
    }

    private static void showAlertDialog(Activity activity, int titleId, int messageId) {
        if (!activity.isFinishing()) {
            // createAlertDialog returns a builder; create builds the dialog without showing it.
            Dialog dialog = createAlertDialog(activity, titleId, messageId).create();
            dialog.show();
        }
    }

    private static void showAlertDialog(Activity activity, int titleId, int messageId, DialogInterface.OnDismissListener listener) {
        if (!activity.isFinishing()) {
            // Creating before showing lets the dismiss listener be attached first.
            Dialog dialog = createAlertDialog(activity, titleId, messageId).create();
            if (listener != null) {
                dialog.setOnDismissListener(listener);
            }
            dialog.show();
        }
    }

    public static void showFragmentDialog(FragmentActivity activity, DialogFragment dialog) {
        // Uses the shared tag, so getDialogFragment can find this dialog later.
        showFragmentDialog(activity, dialog, FRAGMENT_DIALOG_TAG);
    }

    private static void showFragmentDialog(FragmentActivity activity, DialogFragment dialog, String fragmentTag) {
        if (!activity.isFinishing()) {
            // Any earlier fragment under the same tag is removed and dismissed first, so at most
            // one dialog is registered under a tag.
            hideFragmentDialog(activity, fragmentTag);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // DialogFragment.show adds the fragment in this transaction under the tag and commits
            // it.
            dialog.show(ft, fragmentTag);
        }
    }

    public static DialogFragment getDialogFragment(FragmentActivity activity) {
        // Null when nothing is registered under the tag; the cast assumes anything stored there is
        // a DialogFragment.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_TAG);
    }

    private static void hideFragmentDialog(FragmentActivity activity, String fragmentTag) {
        // The lookup and removal share one transaction, and it is committed whether or not a
        // previous fragment was found.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (prev != null) {
            ft.remove(prev);
            ((DialogFragment) prev).dismiss();
        }
        ft.commit();
    }

    /**
     * Parameter order differs from DateDialogFragment.newInstance, which takes the listener before
     * fields; keep the mapping below in sync when changing either.
     */
    private static void showExpDatePickerDialog(FragmentActivity activity,
                                               int titleId, int minusYears, int plusYears,
                                               Calendar defaultDate, int fields,
                                               DatePickerDialog.OnDateSetListener onDateSetListener) {
        if (!activity.isFinishing()) {
            // Clears any picker under the date tag first, so repeated calls leave one picker.
            hideExpDatePickerDialog(activity);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            DateDialogFragment.newInstance(titleId, minusYears, plusYears, defaultDate, onDateSetListener, fields)
                    .show(ft, FRAGMENT_DIALOG_EXPIRATION_DATE_TAG);
        }
    }

    private static DialogFragment getExpDatePickerDialog(FragmentActivity activity) {
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_EXPIRATION_DATE_TAG);
        // Anything under the tag that is not a DialogFragment, including null, yields null, which
        // keeps the callers' casts from failing.
        prev = prev instanceof DialogFragment ? (DialogFragment) prev : null;
        return (DialogFragment)prev;
    }

    private static void hideExpDatePickerDialog(FragmentActivity activity) {
        // Same remove-then-dismiss pattern as hideFragmentDialog, applied to the date picker tag.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = getExpDatePickerDialog(activity);
        if (prev != null) {
            ft.remove(prev);
            ((DialogFragment)prev).dismiss();
        }
        ft.commit();
    }

    private static Dialog createInfoDialog(Context context, int titleId, int messageId) {
        // Resolves both ids to strings, then uses the default icon and color.
        return createInfoDialog(context, context.getString(titleId), context.getString(messageId));
    }

    private static Dialog createInfoDialog(Context context, CharSequence title, CharSequence message) {
        // Default look: info circle icon on the neutralAction color.
        return createInfoDialog(context, title, message, FontAwesomeIcons.fa_info_circle, R.color.neutralAction);
    }

    /**
     * Returns the created dialog without showing it, so callers can attach a dismiss listener
     * first; it has CUSTOM_DIALOG type and one neutral OK button with no listener.
     */
    private static Dialog createInfoDialog(Context context, CharSequence title, CharSequence message, FontAwesomeIcons icon, @ColorRes int titleColor) {
        EngageDialog.Builder builder = getDialogBuilder(context);
        builder.setTitleIcon(icon)
                .setTitleBackgroundColor(ContextCompat.getColor(context, titleColor))
                .setType(EngageDialog.EngageDialogType.CUSTOM_DIALOG)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null);
        return builder.create();
    }

    /**
     * No custom labels and no listener, so the dialog gets a neutral OK button only.
     */
    private static EngageDialog.Builder createAlertDialogBuilder(Context context, CharSequence title, CharSequence message) {
        return createAlertDialogBuilder(context, title, message, null, null);
    }

    /**
     * Shared by all alert, success and error paths: it sets the message, adds a button for each
     * present label, and sets the title only when one is given.
     */
    public static EngageDialog.Builder createAlertDialogBuilder(
            Context context, CharSequence title, CharSequence message, SparseArray<CharSequence> buttonLabels, final DialogInterface.OnClickListener onclickListener) {
        EngageDialog.Builder builder = getDialogBuilder(context);

        // Set message
        builder.setMessage(message);

        // Set buttons
        if (buttonLabels == null) {
            // Without labels, the dialog gets a single neutral OK button.
            buttonLabels = createDialogsButtonsLabelsArray(context.getString(android.R.string.ok), null, null);
        }
        // Each label is optional and all present buttons share one listener; for example, labels
        // from createDialogsButtonsLabelsArray(null, "Yes", "No") give a negative and a positive
        // button and no neutral one.
        CharSequence buttonLabel = buttonLabels.get(DialogInterface.BUTTON_NEGATIVE);
        if (buttonLabel != null) {
            builder.setNegativeButton(buttonLabel, onclickListener);
        }
        buttonLabel = buttonLabels.get(DialogInterface.BUTTON_POSITIVE);
        if (buttonLabel != null) {
            builder.setPositiveButton(buttonLabel, onclickListener);
        }
        buttonLabel = buttonLabels.get(DialogInterface.BUTTON_NEUTRAL);
        if (buttonLabel != null) {
            builder.setNeutralButton(buttonLabel, onclickListener);
        }

        // Set title
        if (title != null) {
            builder.setTitle(title);
        }
        return builder;
    }

    private static EngageDialog.Builder createAlertDialog(Context context, int titleId, int messageId) {
        // Resolves both ids to strings; no custom labels, so only an OK button.
        return createAlertDialogBuilder(context, context.getString(titleId), context.getString(messageId));
    }

    public static EngageDialog.Builder createAlertDialog(Context context, int messageId) {
        // Untitled variant: the null title makes createAlertDialogBuilder skip setTitle.
        return createAlertDialogBuilder(context, null, context.getString(messageId));
    }

    /**
     * Returns null when the activity is finishing; otherwise an indeterminate ProgressDialog with
     * the given message, not yet shown.
     */
    private static Dialog createProgressDialog(final Activity activity, int messageId, boolean cancelable) {
        Dialog dialog = null;
        if (!activity.isFinishing()) {
            dialog = new ProgressDialog(activity, R.style.FMAAlertDialogTheme);
            // On KitKat (API 19) and below, the platform panels are adjusted in onShow, after the
            // dialog's layout exists, so findViewById can reach them.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                final Resources res = activity.getResources();
                // Strip the platform dialog's panel paddings and backgrounds on older versions
                ((ProgressDialog) dialog).setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ProgressDialog mDialog = (ProgressDialog) dialog;
                        // Ids are looked up by name at run time, and each view found is changed
                        // only when non-null, since a device's layout may lack any of these
                        // panels.
                        int titleDividerId = res.getIdentifier("titleDivider", RESOURCE_ID, RESOURCE_ANDROID);
                        int parentPanelId = res.getIdentifier("parentPanel", RESOURCE_ID, RESOURCE_ANDROID);
                        int contentPanelId = res.getIdentifier("contentPanel", RESOURCE_ID, RESOURCE_ANDROID);
                        int customPanelId = res.getIdentifier("customPanel", RESOURCE_ID, RESOURCE_ANDROID);
                        int topPanelId = res.getIdentifier("topPanel", RESOURCE_ID, RESOURCE_ANDROID);
                        int buttonPanelId = res.getIdentifier("buttonPanel", RESOURCE_ID, RESOURCE_ANDROID);
                        View topPanel = mDialog.findViewById(topPanelId);
                        View titleDivider = mDialog.findViewById(titleDividerId);
                        View parentPanel = mDialog.findViewById(parentPanelId);
                        View contentPanel = mDialog.findViewById(contentPanelId);
                        View customPanel = mDialog.findViewById(customPanelId);
                        View buttonPanel = mDialog.findViewById(buttonPanelId);

                        if (titleDivider != null) {
                            titleDivider.setVisibility(View.GONE);
                        }

                        if (parentPanel != null) {
                            parentPanel.setPadding(0, 0, 0, 0);
                            // The outer panel gets the app's dialog background, while the inner
                            // panels below are made transparent so only that background shows.
                            parentPanel.setBackgroundResource(R.drawable.dialog_bg);
                        }

                        if (topPanel != null) {
                            topPanel.setPadding(0, 0, 0, 0);
                            topPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                        }

                        if (contentPanel != null) {
                            contentPanel.setPadding(0, 0, 0, 0);
                            contentPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                        }
                        if (customPanel != null) {
                            customPanel.setPadding(0, 0, 0, 0);
                            customPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                        }
                        if (buttonPanel != null) {
                            // getDimension returns pixels as a float, truncated here; for example
                            // 8 gives left and right padding of 8, no top padding and bottom
                            // padding of 16.
                            int padding = (int) res.getDimension(R.dimen.dialog_button_margin);
                            buttonPanel.setPadding(padding, 0, padding, padding * 2);
                            buttonPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                        }
                    }
                });
            }
            ((ProgressDialog) dialog).setMessage(activity.getString(messageId));
            ((ProgressDialog) dialog).setIndeterminate(true);
            // Callers choose cancelability; showModalProgressDialog passes false.
            dialog.setCancelable(cancelable);
        }
        return dialog;
    }

    public static Dialog createProgressDialog(Activity activity, boolean cancelable) {
        // Public variant with the generic loading message.
        return createProgressDialog(activity, R.string.progress_dialog_loading_message, cancelable);
    }

    /**
     * Arguments are in neutral, positive, negative order, and null ones are left out. All three
     * null give an empty array, which adds no buttons at all, unlike passing null labels.
     */
    public static SparseArray<CharSequence> createDialogsButtonsLabelsArray(CharSequence neutral, CharSequence positive, CharSequence negative) {
        SparseArray<CharSequence> buttonLabels = new SparseArray<CharSequence>();
        if (neutral != null) {
            buttonLabels.put(DialogInterface.BUTTON_NEUTRAL, neutral);
        }
        if (positive != null) {
            buttonLabels.put(DialogInterface.BUTTON_POSITIVE, positive);
        }
        if (negative != null) {
            buttonLabels.put(DialogInterface.BUTTON_NEGATIVE, negative);
        }
        return buttonLabels;
    }

    public static EngageDialog.Builder getDialogBuilder(Context context) {
        // Every builder in this class goes through here, so all of these dialogs share the
        // FMAAlertDialogTheme style.
        return new EngageDialog.Builder(context, R.style.FMAAlertDialogTheme);
    }
}
