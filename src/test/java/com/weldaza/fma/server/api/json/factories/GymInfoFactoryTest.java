/*
 * Parses one studio JSON document through GymInfoFactory and checks that the contact, settings,
 * promo groups and live-edit parts all land in GymInfo. A second test checks that an enum setting
 * with an unknown name leaves GymSettingsFactory's default in place.
 */
package com.weldaza.fma.server.api.json.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GymInfoFactoryTest {

    /**
     * The boolean settings are given as the string "1", boolean true, number 0 and string "true".
     * This makes each form go through boolean reading.
     */
    private static final String STUDIO_JSON = "{"
            + "\"contacts\":{\"contact\":{\"title\":\"Sun Yoga\",\"siteid\":\"-99\",\"locationid\":\"1\","
            + "\"phone\":\"555-0100\",\"latitude\":40.5,\"extra_links\":[{\"url\":\"http://yelp.example\",\"label\":\"Yelp\"}]}},"
            + "\"settings\":{\"hide_map\":\"1\",\"enable_classes\":true,\"disable_gps_sign_in\":0,"
            + "\"allow_mobile_signup\":\"true\",\"default_screen\":\"promos\",\"barcode_type\":\"QR_CODE\","
            + "\"get_services_sort_order\":\"PRICE_DESC\",\"mbo_tabs_blacklist\":[3,7],"
            + "\"perkville_business_id\":42,\"perkville_username\":\"pk\",\"self_checkin_radius\":150},"
            + "\"promos_groups\":[{\"promos_group\":{\"id\":5,\"name\":\"Deals\",\"icon\":61441}}],"
            + "\"live_edit\":{\"schedule_url\":\"http://live.example/s\",\"button_name\":\"Live\"}}";

    @Test
    public void studioInfoIsReadWithContactSettingsPromoGroupsAndLiveEdit() throws Exception {
        GymInfo info = GymInfoFactory.getFactory().create(new JSONObject(STUDIO_JSON));

        assertEquals("Sun Yoga", info.getContact().getTitle());
        // The siteid string "-99" is read as the int -99.
        assertEquals(-99, info.getSiteId());
        assertEquals("Yelp", info.getContact().getExtraLinks().get(0).getLabel());

        GymSettings settings = info.getSettings();
        assertTrue(settings.getHideMap());
        assertTrue(settings.getEnableClasses());
        assertFalse(settings.getDisableGPSSignIn());
        assertTrue(settings.isAllowMobileSignup());
        // DefaultScreenEnum, BarcodeFormat and GetServicesSortOrder values are matched by their
        // constant names in the JSON.
        assertEquals(DefaultScreenEnum.promos, settings.getDefaultScreen());
        assertEquals(BarcodeFormat.QR_CODE, settings.getBarcodeType());
        assertEquals(GetServicesSortOrder.PRICE_DESC, settings.getGetServicesSortOrder());
        // The JSON array [3,7] becomes a List of Integer in the same order.
        assertEquals(Arrays.asList(3, 7), settings.getMboTabsBlacklist());
        assertEquals(42, settings.getPerkvilleBusinessID().intValue());
        assertEquals("pk", settings.getPerkvilleUsername());
        assertEquals(150, settings.getSelfCheckinRadius().intValue());

        assertEquals(5, info.getPromosGroups().get(0).getId());
        assertEquals('\uf001', info.getPromosGroups().get(0).getFontAwesomeIcon());
        assertEquals("Live", info.getLiveEdit().getButtonName());
    }

    @Test
    public void unknownEnumSettingKeepsTheDefault() throws Exception {
        // A freshly constructed GymSettings supplies the default to compare with.
        GymSettings defaults = new GymSettings();
        // "NO_SUCH_CODE" matches no BarcodeFormat constant, and the test expects parsing to go on
        // with the default rather than fail.
        GymSettings settings = GymSettingsFactory.getFactory().create(new JSONObject("{\"barcode_type\":\"NO_SUCH_CODE\"}"));
        assertEquals(defaults.getBarcodeType(), settings.getBarcodeType());
    }
}
