package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Service;

/**
 * Filter utility for hiding {@link Service} model objects that should not show up in the
 * application according to application level customizations.
 */
public class GetServicesFilter {

    /**
     * Filter method that returns true if a service should be removed from view or false otherwise.
     * 
     * @param service the service to test
     * @return true if the service should be removed
     */
    public static boolean shouldRemoveService(Service service) {
        String[] filters = ApplicationConstants.CUSTOMIZATION_BUY_SERVICES_FILTER;
        
        // With no filter entries, or a single empty one, nothing is removed. shouldApplyFilter
        // repeats this test, so the two must stay in step.
        if (filters.length == 0 || (filters.length == 1 && "".equals(filters[0]))) {
            return false;
        }

        // Only the service name is lowercased and the filters are used as given, so only lowercase
        // filter text can ever match.
        String serviceName = service.getName().toLowerCase();
        
        for (String filter : filters) {
            boolean removeService = serviceName.contains(filter);
            if (removeService) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Returns true if the filter should be applied to this list of {@link Service}s. This depends on the configuration
     * in {@link ApplicationConstants#CUSTOMIZATION_BUY_SERVICES_FILTER}
     */
    public static boolean shouldApplyFilter() {
        String[] filters = ApplicationConstants.CUSTOMIZATION_BUY_SERVICES_FILTER;
        
        // Same emptiness rule as in shouldRemoveService.
        return !(filters.length == 0 || (filters.length == 1 && "".equals(filters[0])));
    }
}
