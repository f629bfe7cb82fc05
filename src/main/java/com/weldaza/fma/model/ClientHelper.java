package com.weldaza.fma.model;

import android.text.TextUtils;

import com.galrelor.domain.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

/**
 * Static helper methods for manipulating user-related data for a {@link Client}
 */
public class ClientHelper {
    /**
     * Copy user information from a {@link User} object to the current {@link Client} object,
     * updating only those fields which aren't null or empty (the marketing opt-in is always copied).
     *
     * @param client the client information to update
     * @param user the user information that needs to be copied.
     */
    public static void updateClient(Client client, User user) {
        // Both client and user must be non-null. The username is written into the client's email
        // field.
        if (!TextUtils.isEmpty(user.getUsername())) {
            client.setEmail(user.getUsername());
        }
        if (!TextUtils.isEmpty(user.getFirstname())) {
            client.setFirstName(user.getFirstname());
        }
        if (!TextUtils.isEmpty(user.getLastname())) {
            client.setLastName(user.getLastname());
        }
        if (!TextUtils.isEmpty(user.getAddress())) {
            client.setAddressLine1(user.getAddress());
        }
        if (!TextUtils.isEmpty(user.getCity())) {
            client.setCity(user.getCity());
        }
        if (!TextUtils.isEmpty(user.getState())) {
            client.setState(user.getState());
        }
        if (!TextUtils.isEmpty(user.getZip())) {
            client.setPostalCode(user.getZip());
        }
        if (!TextUtils.isEmpty(user.getGender())) {
            client.setGender(user.getGender());
        }
        if (!TextUtils.isEmpty(user.getBirthday())) {
            // The birthday must be month/day/year, e.g. "03/15/1990". SimpleDateFormat is lenient
            // by default, so "13/01/1990" rolls over to January 1991 instead of failing.
            SimpleDateFormat birthDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            try {
                client.setBirthDate(birthDate.parse(user.getBirthday()));
            } catch (ParseException e) {
                // On a parse failure the client keeps its previous birth date and only a log line
                // is written.
                Timber.e("Failed to parse birthdate");
            }
        }
        if (!TextUtils.isEmpty(user.getCountry())) {
            client.setCountry(user.getCountry());
        }
        // Always copied, as the text "true" or "false", overwriting the client's existing value.
        client.setEmailOptIn(String.valueOf(user.isMarketingOptIn()));
        if (!TextUtils.isEmpty(user.getMobilePhone())) {
            client.setMobilePhone(user.getMobilePhone());
        }
    }
}
