/*
 * Builds relative request paths by formatting caller values into fixed path templates. The api2
 * and gcm paths point at the app's own server. The v1 business paths go to the Perkville request
 * classes, which prepend the base address and append query parameters. Values are inserted as
 * given, with no URL encoding.
 */
package com.weldaza.fma.server.api.json.helpers;

import java.util.Locale;

/**
 * Class that contains static factories API call uri building functionality
 */
public class UriBuilder {

    public static String buildRelativeAllGymUri(String email) {
        return String.format((Locale) null, "/api2/all_gym/%1$s", email);
    }

    public static String buildRelativeCheckUserUri(String email, int appVersionCode) {
        // A null Locale passed to String.format applies no localization, so the build code is
        // written in plain ASCII digits.
        return String.format((Locale) null, "/api2/check_user/%1$s?build=%2$d", email, appVersionCode);
    }

    public static String buildRelativeCheckGymUri(String gymID) {
        return String.format((Locale) null, "/api2/check_gym/%1$s", gymID);
    }

    public static String buildRelativeGymUri(String gymID) {
        return String.format((Locale) null, "/api2/gym/%1$s", gymID);
    }

    public static String buildRelativePromosUri(String gymID, long updatedMillis) {
        // The timestamp becomes a path segment, so gym "g1" with 1500 gives
        // "/api2/promos/g1/1500".
        return String.format((Locale) null, "/api2/promos/%1$s/%2$d", gymID, updatedMillis);
    }

    public static String buildRelativeGCMRegisterDeviceUri() {
        return "/gcm/registerDevice";
    }

    public static String buildRelativeGCMUnRegisterDeviceUri() {
        return "/gcm/unRegisterDevice";
    }

    public static String buildRelativeGCMReadMessageUri() {
        return "/gcm/readMessage";
    }

    public static String buildRelativeGCMGetMessagesUri(String gymId, String deviceID, int page) {
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("gymid=");
        paramBuilder.append(gymId);
        paramBuilder.append("&deviceid=");
        paramBuilder.append(deviceID);

        // A page of 0 or less leaves the page parameter out. For gym "g1", device "d1" and page 2
        // the result is "/api2/getAndroidMessages?gymid=g1&deviceid=d1&page=2"; with page 0 it
        // ends at "deviceid=d1".
        if (page > 0) {
            paramBuilder.append("&page=");
            paramBuilder.append(page);
        }

        return String.format(Locale.US, "%1$s?%2$s", "/api2/getAndroidMessages", paramBuilder.toString());
    }

    public static String buildRelativeGetPerksUri(String businessId) {
        return String.format(Locale.US, "/v1/business/%1$s/perk.json", businessId);
    }

    public static String buildRelativeGetBalanceWithEmailUri(String businessId, String email) {
        return String.format(Locale.US, "/v1/business/%1$s/connection/%2$s.json", businessId, email);
    }

    public static String buildRelativePKVAddClientWithEmailUri(String businessId) {
        return String.format(Locale.US, "/v1/business/%1$s/customer.json", businessId);
    }

    public static String buildRelativePKVInviteFriendUri(String businessId) {
        return String.format(Locale.US, "/v1/business/%1$s/referral.json", businessId);
    }

    public static String buildRelativePKVRedeemPointsUri(String businessId) {
        return String.format(Locale.US, "/v1/business/%1$s/connection.json", businessId);
    }

    public static String buildRelativePKVGetVouchersUri(String businessId, String email) {
        return String.format(Locale.US, "/v1/business/%1$s/connection/%2$s/voucher.json", businessId, email);
    }
}
