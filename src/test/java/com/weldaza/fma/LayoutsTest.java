/*
 * Checks, under Robolectric, that every layout in LAYOUTS inflates and contains each view id
 * listed after it in the same row. Each row is inflated with the app theme into its own empty
 * FrameLayout, and its ids are then searched for in that parent. Failures are collected rather
 * than thrown. A broken layout or a missing id is recorded with readable resource names, and the
 * remaining rows are still checked. The one assertion at the end fails with every collected
 * problem, one per line, so a single run reports all mismatches between the layouts and the ids in
 * the table.
 */
package com.weldaza.fma;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout the code inflates holds every view id the code looks up in it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    // {layout, ids looked up in it...}
    private static final int[][] LAYOUTS = {
            {R.layout.actionbar_custom_layout, R.id.actionbar_navigation, R.id.actionbar_extra},
            {R.layout.activity_main_navigation, R.id.toolbar, R.id.drawer_layout, R.id.menu_drawer, R.id.coordinator,
                    R.id.app_bar, R.id.fragment_content},
            {R.layout.appointment_bookable_items_row, android.R.id.text1, android.R.id.text2},
            {R.layout.appointment_header_row, android.R.id.text1, R.id.rightIcon},
            {R.layout.appointment_row, R.id.row, android.R.id.text1, R.id.appointment_description},
            {R.layout.class_message_row, R.id.iconAwesome, R.id.className, R.id.classDate},
            {R.layout.class_message_row_child},
            {R.layout.class_row, R.id.class_hour, R.id.class_ampm, R.id.class_name, R.id.class_instructor,
                    R.id.class_total_booked, R.id.user_status_icon, R.id.row_arrow, R.id.class_row, R.id.class_row_ampm},
            {R.layout.contact_extra_row, R.id.button},
            {R.layout.contact_logo_row, R.id.button, R.id.contact_info},
            {R.layout.contact_row, R.id.contact_info, R.id.contact_title},
            {R.layout.create_account_agree_text, R.id.webView, R.id.launch_signature},
            {R.layout.create_account_checkbox},
            {R.layout.create_account_date_row},
            {R.layout.create_account_gender_row, R.id.male, R.id.female},
            {R.layout.create_account_spinner_row},
            {R.layout.create_account_spinner_selected_row, android.R.id.text1},
            {R.layout.create_account_text_row},
            {R.layout.dialog_layout, R.id.iconographyLayout, android.R.id.title, R.id.dialog_icon, R.id.share_button},
            {R.layout.dialog_multiple_choice_list, R.id.allStaffCheckbox, R.id.staffListView, R.id.allStaffLabel, R.id.topDiv},
            {R.layout.dialog_quick_picker_item, R.id.pickerTitle, R.id.pickerSubtitle, R.id.pickerStar},
            {R.layout.enrollment_row, R.id.enrollment_name, R.id.enrollment_trainer, R.id.enrollment_date_range,
                    R.id.enrollment_time, R.id.enrollment_days_of_week, R.id.class_row},
            {R.layout.fragment_activate_your_account, R.id.resend_activation, R.id.send_activation_description},
            {R.layout.fragment_appointment_detail, R.id.appointment_button, R.id.classDetailBackground, android.R.id.list,
                    R.id.profile_info, R.id.instructor_info, R.id.class_instructor, R.id.instructor_pic, R.id.className,
                    R.id.classDate, R.id.classTime, R.id.classLengthSpacesLeft, R.id.classRoom, R.id.classType,
                    R.id.checkInBox, R.id.checkInIcon},
            {R.layout.fragment_authentication_options, R.id.login, R.id.create_account, R.id.cancel},
            {R.layout.fragment_browser, R.id.webview, R.id.progressbar, R.id.modal},
            {R.layout.fragment_buyservices, R.id.store_loggedout, R.id.store_loggedin, R.id.almost_there,
                    android.R.id.empty, android.R.id.list, R.id.swipe_container},
            {R.layout.fragment_checkout, R.id.new_credit_card, R.id.checkout, R.id.card_number, R.id.cardholder_name,
                    R.id.expiration_date, R.id.postal_code, R.id.grand_total, R.id.checkout_accepted_cards,
                    R.id.stored_credit_card, R.id.stored_cc_info, R.id.use_stored_cc, R.id.textCheckoutBillingInfo},
            {R.layout.fragment_contact, android.R.id.list, R.id.contactScrollView, R.id.mapContainer},
            {R.layout.fragment_contact_no_map, android.R.id.list, R.id.contactScrollView},
            {R.layout.fragment_create_account, R.id.field_container, R.id.create_account},
            {R.layout.fragment_create_connect_account, R.id.toolbar, R.id.container_email, R.id.email,
                    R.id.container_first_name, R.id.first_name, R.id.container_last_name, R.id.last_name,
                    R.id.create_account_fields, R.id.gender, R.id.country, R.id.container_password, R.id.verify_password,
                    R.id.container_password_confirmation, R.id.password, R.id.button_next},
            {R.layout.fragment_location_picker, R.id.save_location, R.id.country, R.id.state, R.id.studio},
            {R.layout.fragment_login, R.id.login, R.id.forgot_password, R.id.username, R.id.password,
                    R.id.emailInputLayout, R.id.passwordInputLayout, R.id.fb_login},
            {R.layout.fragment_notifications, android.R.id.empty, R.id.swipe_container, android.R.id.list},
            {R.layout.fragment_perkville_invite, R.id.invite_email, R.id.pkv_points_to_earn, R.id.send_email},
            {R.layout.fragment_perkville_main, R.id.perkville_loading, R.id.perkville_main, R.id.pkv_progress,
                    R.id.pkv_progress_points, R.id.pkv_points, R.id.pkv_name, R.id.pkv_email, R.id.pkv_available_perk,
                    R.id.pkv_arrow, R.id.pkv_success, R.id.earning, R.id.refer_friends, R.id.vouchers, R.id.redeem},
            {R.layout.fragment_perkville_perks, android.R.id.empty, android.R.id.list, R.id.swipe_container},
            {R.layout.fragment_perkville_redeem, R.id.pkv_redeem_points, android.R.id.empty, android.R.id.list,
                    R.id.swipe_container},
            {R.layout.fragment_perkville_subscribe, R.id.email, R.id.send_email},
            {R.layout.fragment_perkville_vouchers, android.R.id.empty, android.R.id.list, R.id.swipe_container},
            {R.layout.fragment_profile_member_card, R.id.profile_pic, R.id.profile_client_name, R.id.profile_client_mail,
                    R.id.profile_client_phone, R.id.profile_client_address, R.id.profile_client_city,
                    R.id.profile_client_country, R.id.member_card_id, R.id.member_card_loading, R.id.member_card_barcode},
            {R.layout.fragment_profile_myaccount, android.R.id.empty, android.R.id.list, R.id.swipe_container},
            {R.layout.fragment_profile_myclasses, android.R.id.empty, android.R.id.list, R.id.swipe_container},
            {R.layout.fragment_profile_mypurchases, android.R.id.empty, android.R.id.list, R.id.swipe_container},
            {R.layout.fragment_profile_update_cc, R.id.stored_cc_info, R.id.update, R.id.card_number, R.id.cardholder_name,
                    R.id.expiration_date, R.id.billing_address, R.id.city, R.id.postal_code},
            {R.layout.fragment_promo, R.id.promo_caption, R.id.promo_image, R.id.loading},
            {R.layout.fragment_schedule, android.R.id.empty, android.R.id.list, R.id.swipe_container},
            {R.layout.fragment_schedule_class_detail, R.id.class_button, R.id.book_multiple, R.id.class_detail,
                    R.id.classDetailBackground, R.id.profile_info, R.id.instructor_info, R.id.class_instructor,
                    R.id.instructor_pic, R.id.className, R.id.classDate, R.id.classTime, R.id.classLengthSpacesLeft,
                    R.id.classRoom, R.id.classType, R.id.checkInBox, R.id.checkInIcon},
            {R.layout.fragment_schedule_class_signup, R.id.classDetailBackground, R.id.class_reservation_recurring,
                    R.id.class_reservation_list, R.id.profile_info, R.id.instructor_info, R.id.class_instructor,
                    R.id.instructor_pic, R.id.className, R.id.classDate, R.id.classTime, R.id.classLengthSpacesLeft,
                    R.id.classRoom, R.id.classType, R.id.checkInBox, R.id.checkInIcon},
            {R.layout.fragment_schedule_enrollment_detail, R.id.class_detail, R.id.class_button,
                    R.id.class_detail_background, R.id.profile_info, R.id.instructor_info, R.id.class_instructor,
                    R.id.instructor_pic, R.id.className, R.id.classDate, R.id.classTime, R.id.classLengthSpacesLeft,
                    R.id.classRoom, R.id.classType, R.id.checkInBox, R.id.checkInIcon},
            {R.layout.fragment_shoppingcart, android.R.id.list, R.id.shoppingcart_taxcontainer, R.id.shoppingcart_taxes,
                    R.id.shoppingcart_total, R.id.shoppingcart_tax_included, R.id.shoppingcart_appliedcredit,
                    R.id.shoppingcart_subtotal, R.id.shoppingcart_appliedcredit_label, R.id.shoppingcart_promo_code,
                    R.id.apply_promo_button, R.id.checkout_button, R.id.remove_button},
            {R.layout.gcm_message_row, R.id.notification_date, R.id.notification_since, R.id.notification_location,
                    R.id.notification_message},
            {R.layout.init_location_selected_row},
            {R.layout.listview_footer_loading},
            {R.layout.matched_client_row, R.id.name, R.id.email, R.id.checkmark},
            {R.layout.menu_client, R.id.profile_pic, R.id.client_name, R.id.client_mail, R.id.member_card_button},
            {R.layout.menu_item_logo},
            {R.layout.menu_row, R.id.rightIcon, R.id.menuName, R.id.leftIcon},
            {R.layout.perk_row, R.id.perk_name, R.id.perk_points},
            {R.layout.profile_myaccount_balance_row, R.id.user_balance, R.id.unpaid_classes},
            {R.layout.profile_myaccount_client_row, R.id.profile_pic, R.id.client_name, R.id.client_address,
                    R.id.client_city, R.id.client_state, R.id.client_country, R.id.client_phone, R.id.client_mail,
                    R.id.profile_edit, R.id.member_card_button, R.id.fb_button},
            {R.layout.profile_myaccount_row, R.id.item_active, R.id.item_active_since, R.id.item_name, R.id.item_remaining,
                    R.id.item_purchased, R.id.item_expires, R.id.item_row_left},
            {R.layout.profile_myattendance_row, R.id.visit_staff, R.id.visit_name, R.id.visit_time, R.id.visit_location,
                    R.id.rate_review_button, R.id.rate_review_starbar},
            {R.layout.profile_myclasses_row, R.id.class_staff, R.id.class_name, R.id.class_day, R.id.class_hour,
                    R.id.class_ampm, R.id.class_location, R.id.confirmed, R.id.waitlist_unconfirmed,
                    R.id.class_confirmed_icon, R.id.row_arrow, R.id.class_row, R.id.class_row_ampm, R.id.user_status_icon},
            {R.layout.profile_mypurchases_row, R.id.item_price_total, R.id.item_day_name, R.id.item_name, R.id.item_date,
                    R.id.item_tax, R.id.item_row_tax, R.id.item_price, R.id.item_qty, R.id.item_row_qty,
                    R.id.item_location, R.id.row_date_layout},
            {R.layout.reservation_row, R.id.reservation_text, R.id.reservation_title, R.id.arrow_right},
            {R.layout.schedule_custom_navigation, R.id.schedule_calendar, R.id.schedule_filter},
            {R.layout.schedule_detail_custom_navigation, R.id.schedule_share},
            {R.layout.services_row, R.id.row_bg, R.id.name, R.id.price, R.id.original_price, R.id.taxes, R.id.quantity,
                    R.id.quantity_control, R.id.quantity_up, R.id.quantity_down},
            {R.layout.single_week_picker, R.id.wheel},
            {R.layout.studio_navigation},
            {R.layout.title_view, R.id.title, R.id.subtitle},
            {R.layout.view_progress_item, R.id.progressbar},
            {R.layout.view_review_row, R.id.rating_row_user_image, R.id.rating_row_rating_bar, R.id.rating_row_rater_name,
                    R.id.rating_row_visit_name, R.id.rating_row_visit_staff, R.id.rating_row_review_text,
                    R.id.rating_row_visit_date},
            {R.layout.view_select_multiple_list_item, R.id.staffNameLabel},
            {R.layout.view_star_bar, R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5},
            {R.layout.voucher_row, R.id.voucher_status, R.id.voucher_title, R.id.voucher_location,
                    R.id.voucher_expiration_date, R.id.voucher_id, R.id.voucher_barcode, R.id.voucher_fine_print,
                    R.id.voucher_loading},
    };

    /**
     * Walks the rows of LAYOUTS in order and gathers every failure. It asserts only once, after
     * the loop, so one broken layout does not hide problems in later rows.
     */
    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() {
        // Wrapping the application in R.style.AppTheme lets theme attributes referenced from the
        // layout XML resolve while inflating. Without a theme, such a reference has nothing to
        // resolve against, and inflation can throw.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The inflater takes the themed context, so every view it creates is built with the theme
        // set above.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Holds one human-readable line per problem, whether a layout failed to inflate or an id
        // is missing. It stays empty when every row passes.
        List<String> failures = new ArrayList<>();
        // Index 0 of a row is the layout resource and any further entries are ids. A row with only
        // a layout, such as the one for class_message_row_child, is checked for inflating without
        // error and for nothing else.
        for (int[] row : LAYOUTS) {
            // The entry name is a short name like "fragment_login". It is looked up before
            // inflating so that both kinds of failure message can start with it.
            String layout = context.getResources().getResourceEntryName(row[0]);
            // Each row gets a new, empty parent, so the id search below only sees views from this
            // layout. If one parent were reused, an id from an earlier layout could make a lookup
            // pass for a layout that lacks it. The parent also gives the layout's root a container
            // type for its layout_* attributes.
            FrameLayout parent = new FrameLayout(context);
            // Only RuntimeException is caught, so the run carries on past a layout that fails to
            // inflate. Any other throwable still ends the test at once.
            try {
                // With attachToRoot true, the inflated tree becomes a child of parent, and the ids
                // are then searched from parent. A layout whose root element is <merge> can only
                // be inflated with a non-null root and attachToRoot true, so this call also covers
                // such layouts.
                inflater.inflate(row[0], parent, true);
            } catch (RuntimeException e) {
                // Inflation errors usually arrive wrapped in an InflateException. The cause names
                // the underlying problem, such as a missing class or an unresolved attribute, more
                // directly than the wrapper does.
                failures.add(layout + ": " + e.getCause());
                // Skipping the id checks keeps a layout that failed to inflate from also being
                // reported once for every id in its row. Its parent would be empty or partly
                // filled, so those reports would repeat one problem.
                continue;
            }
            // Starts at 1 because row[0] is the layout itself rather than an id to look up.
            for (int i = 1; i < row.length; i++) {
                // findViewById checks parent and all its descendants, so an id may sit at any
                // depth, including inside views brought in by <include>. It only tests presence: a
                // layout that holds the same id twice still passes, and the view's type is not
                // checked.
                if (parent.findViewById(row[i]) == null) {
                    // getResourceName returns the full "package:type/entry" form, for example
                    // "android:id/text1". This tells the framework's ids apart from app ids that
                    // share an entry name.
                    failures.add(layout + " lacks " + context.getResources().getResourceName(row[i]));
                }
            }
        }
        // The joined list is the failure message, one problem per line. For example, one layout
        // that failed to inflate plus two missing ids elsewhere give a three-line message. With no
        // failures the message is empty and the assertion passes.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
