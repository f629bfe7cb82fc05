package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.model.ClientService;

import java.util.Calendar;

/**
 * Filter utility for hidding Client service model objects that should not be listed
 */
public class GetClientServicesFilter {
    public static boolean shouldRemoveClientService(ClientService clientService) {
        // The expiry is compared with the device clock at the moment of the call, so the same
        // service can change result over time.
        boolean isExpired = clientService.getExpirationDate().before(Calendar.getInstance().getTime());
        boolean isActive = clientService.getCurrent();
        boolean isAvailable = clientService.getRemaining() > 0;
        // only services that are not current, still have remaining uses and are not expired are removed
        boolean removeService = !(isActive || !isAvailable || isExpired);
        return removeService;
    }
}
