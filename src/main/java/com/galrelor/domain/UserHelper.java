package com.galrelor.domain;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Copies the profile between a Connect {@link User} and a site {@link Client}.
 */
public class UserHelper {

    public static Client clientFromUser(User user, Client client) {
        Client result = client != null ? client : new Client();
        ClientHelper.updateClient(result, user);
        return result;
    }

    /**
     * @return a copy of the user (same id, username, verification and image) with the profile of the client
     */
    public static User userFromClient(Client client, User user) {
        String birthday = client.getBirthDate() != null
                ? new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(client.getBirthDate()) : null;
        return new User(user.getId(), user.getUsername(), null, client.getFirstName(), client.getLastName(),
                client.getAddressLine1(), client.getCity(), client.getState(), client.getPostalCode(),
                client.getGender(), client.getMobilePhone(), birthday, client.getCountry(), user.isVerified(),
                Boolean.parseBoolean(client.getEmailOptIn()), user.profileImageUrl);
    }
}
