/*
 * Static helpers that read and write the key/value metadata of catalog item templates and build
 * cart data from catalog items. Lookups go template by name, then metadata by key, both ignoring
 * case and taking the first match. Prices are stored as text and pass through parseMetadataDouble,
 * which treats a comma as a decimal separator, so setGiftCardCreditAmount's locale output can be
 * read back. Gift card helpers read the GiftCardLayoutId option items for images, names and
 * values, and setGiftCardData writes the recipient form into the GiftCardLayout template in place;
 * getCartItemInfo combines these prices with a gift card discount for display.
 */
package com.galrelor.domain.pos.util;

import android.text.Html;

import com.galrelor.connect.utils.time.DateFormatUtils;
import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.AppointmentType;
import com.galrelor.domain.Location;
import com.galrelor.domain.TimeRange;
import com.galrelor.domain.dataModels.GiftCardViewModel;
import com.galrelor.domain.pos.AppointmentSearchDefinition;
import com.galrelor.domain.pos.CartItem;
import com.galrelor.domain.pos.CatalogItem;
import com.galrelor.domain.pos.FeedUpdate;
import com.galrelor.domain.pos.ItemMetadata;
import com.galrelor.domain.pos.ItemMetadataRule;
import com.galrelor.domain.pos.ItemMetadataTemplate;
import com.galrelor.domain.pos.ItemOption;
import com.galrelor.domain.pos.ItemOptionItem;
import com.galrelor.domain.pos.ItemRule;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartItemUtil {

    /**
     * Returns the value of the first metadata entry whose key matches case-insensitively, or null
     * when the template is null or has no such key; Metadata must be non-null.
     */
    public static String getValueFromTemplate(ItemMetadataTemplate itemMetadataTemplate, String key) {

        if (itemMetadataTemplate != null) {
            for (ItemMetadata metadata : itemMetadataTemplate.Metadata) {
                if (metadata.Key.equalsIgnoreCase(key)) {
                    return metadata.Value;
                }
            }
        }

        return null;
    }

    /**
     * Overwrites only the first matching entry; a missing key adds nothing and a null template
     * does nothing, so the template must already carry the key.
     */
    public static void setValueFromTemplate(ItemMetadataTemplate itemMetadataTemplate, String key, String value) {

        if (itemMetadataTemplate != null) {
            for (ItemMetadata metadata : itemMetadataTemplate.Metadata) {
                if (metadata.Key.equalsIgnoreCase(key)) {
                    metadata.Value = value;
                    return;
                }
            }
        }
    }

    public static ItemMetadataRule[] getMetadataRulesFromTemplate(ItemMetadataTemplate itemMetadataTemplate, String key){
        if (itemMetadataTemplate != null){
            for (ItemMetadata metadata : itemMetadataTemplate.Metadata) {
                if (metadata.Key.equalsIgnoreCase(key)) {
                    return metadata.Rules;
                }
            }
        }

        return null;
    }


    /**
     * Returns the first template whose name matches case-insensitively, or null for a null item or
     * no match.
     */
    public static ItemMetadataTemplate getTemplateFromPurchaseItem(CatalogItem purchaseItem, String templateName) {
        if (purchaseItem != null) {
            for (ItemMetadataTemplate metadataTemplate : purchaseItem.Templates) {
                if (metadataTemplate.Name.equalsIgnoreCase(templateName)) {
                    return metadataTemplate;
                }
            }
        }
        return null;
    }

    /**
     * A missing Pricing template or Online key reads as 0.0 through parseMetadataDouble.
     */
    public static Double getItemOnlinePrice(CatalogItem purchaseItem) {
        String itemOnlinePrice = CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(purchaseItem, "Pricing"), "Online");
        return parseMetadataDouble(itemOnlinePrice);
    }

    public static Double getItemRetailPrice(CatalogItem purchaseItem) {
        String itemOnlinePrice = CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(purchaseItem, "Pricing"), "Retail");
        return parseMetadataDouble(itemOnlinePrice);
    }

    public static Double getItemDiscountPrice(CatalogItem purchaseItem) {
        String itemOnlinePrice = CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(purchaseItem, "Pricing"), "Discount");
        // Unlike the other price readers, a missing Discount key yields null, which
        // getCartItemInfo uses to tell "no discount" apart from a discount of 0.
        return itemOnlinePrice == null ? null : parseMetadataDouble(itemOnlinePrice);
    }

    public static Double getGiftCardCreditAmount(CatalogItem purchaseItem) {
        String giftCardCreditAmount = CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(purchaseItem, "GiftCard"), "Credit");
        return parseMetadataDouble(giftCardCreditAmount);
    }

    /**
     * A value containing a comma is parsed with French rules, where the comma is the decimal
     * separator ("12,50" gives 12.5); any other value uses US rules ("12.50" gives 12.5); null or
     * unparseable text gives 0.0.
     */
    public static Double parseMetadataDouble(String itemOnlinePrice) {
        Double value;
        try {
            if (itemOnlinePrice == null) {
                value = 0.0;
            } else if (itemOnlinePrice.contains(",")) {
                value = DecimalFormat.getInstance(Locale.FRANCE).parse(itemOnlinePrice).doubleValue();
            } else {
                value = DecimalFormat.getInstance(Locale.US).parse(itemOnlinePrice).doubleValue();
            }
        } catch (ParseException e) {
            value = 0.0;
        }
        return value;
    }

    /**
     * Uses only the first LocationRestrictions rule; no rule means false. A rule holding just the
     * single value "98" (after trimming) returns true for any locationId; otherwise each value is
     * parsed with Integer.parseInt, which throws on non-numeric text, and compared with
     * locationId.
     */
    public static boolean isGiftCardSoldAtLocation(CatalogItem catalogItem, int locationId) {

        ItemRule locationIdRule = null;
        for (ItemRule rule : catalogItem.Rules) {
            if (rule.Rule.equalsIgnoreCase("LocationRestrictions")) {
                locationIdRule = rule;
                break;
            }
        }

        if (locationIdRule != null) {
            if (locationIdRule.Values.length == 1 && locationIdRule.Values[0].trim().equalsIgnoreCase("98")) {
                return true;
            }
            for (String value : locationIdRule.Values) {
                if (locationId == Integer.parseInt(value)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies the same location test as isGiftCardSoldAtLocation to each item and returns true at
     * the first item that passes; an empty array gives false.
     */
    public static boolean doesLocationHaveGiftCards(CatalogItem[] catalogItems, int locationId) {
        for (CatalogItem catalogItem : catalogItems) {
            ItemRule locationIdRule = null;
            for (ItemRule rule : catalogItem.Rules) {
                if (rule.Rule.equalsIgnoreCase("LocationRestrictions")) {
                    locationIdRule = rule;
                    break;
                }
            }

            if (locationIdRule != null) {
                if (locationIdRule.Values.length == 1 && locationIdRule.Values[0].trim().equalsIgnoreCase("98")) {
                    return true;
                }
                for (String value : locationIdRule.Values) {
                    if (locationId == Integer.parseInt(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isGiftCardAmountEditable(CatalogItem catalogItem) {

        String creditEditable = CartItemUtil.getValueFromTemplate(CartItemUtil.getTemplateFromPurchaseItem(catalogItem, "GiftCard"), "CreditEditable");
        // Boolean.parseBoolean ignores case, so "True" and "true" both make the amount editable.
        return creditEditable != null && Boolean.parseBoolean(creditEditable);
    }

    /**
     * A custom gift card is one whose online price is 0, including a missing price, and whose
     * credit amount is editable.
     */
    public static boolean isCustomGiftCard(CatalogItem catalogItem) {
        final Double amt = getItemOnlinePrice(catalogItem);
        final double amount = amt == null ? 0.00d : amt;
        return amount == 0.00d && isGiftCardAmountEditable(catalogItem);
    }


    /**
     * LARGE, and any other size, falls through to the plain ImageUrl key.
     */
    public static List<String> getGiftCardImageUrls(CartItem cartItem, GiftCardImageSize imageSize) {
        List<String> imageUrlList = new ArrayList<String>();
        String propertyKey;

        switch (imageSize) {
            case SMALL:
                propertyKey = "ImageUrlSmall";
                break;
            case MEDIUM:
                propertyKey = "ImageUrlMedium";
                break;
            default:
                propertyKey = "ImageUrl";
                break;
        }

        // Only the first option whose metadata type is GiftCardLayoutId is read; items without the
        // chosen key are skipped, so this list can be shorter than the one from
        // getGiftCardImageNames.
        ItemOption[] options = cartItem.Item.Options;
        if (options != null) {
            for (ItemOption opt : options) {
                if (opt.MetadataType.equalsIgnoreCase("GiftCardLayoutId")) {
                    if (opt.Items != null) {
                        for (ItemOptionItem ioi : opt.Items) {
                            if (ioi.Properties.containsKey(propertyKey)) {
                                imageUrlList.add(ioi.Properties.get(propertyKey));
                            }
                        }
                    }
                    break;
                }
            }
        }


        return imageUrlList;
    }

    public static List<String> getGiftCardImageNames(CartItem cartItem) {
        List<String> imageNameList = new ArrayList<String>();

        ItemOption[] options = cartItem.Item.Options;
        if (options != null) {
            for (ItemOption opt : options) {
                if (opt.MetadataType.equalsIgnoreCase("GiftCardLayoutId")) {
                    if (opt.Items != null) {
                        for (ItemOptionItem ioi : opt.Items) {
                            // Adds one name per layout item in order, so a list position here is
                            // the position getGiftCardImageValue expects.
                            imageNameList.add(ioi.Name);
                        }
                    }
                    break;
                }
            }
        }

        return imageNameList;
    }

    /**
     * Returns the integer Value of the layout item at position, or -1 when there is no layout
     * option or it has no items; position must be inside the item array, and the Value must be
     * numeric text.
     */
    public static int getGiftCardImageValue(CartItem cartItem, int position) {
        int value = -1;
        ItemOption[] options = cartItem.Item.Options;
        if (options != null) {
            for (ItemOption opt : options) {
                if (opt.MetadataType.equalsIgnoreCase("GiftCardLayoutId")) {
                    if (opt.Items != null) {
                        value = Integer.parseInt(opt.Items[position].Value);
                    }
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Writes the form data into the existing GiftCardLayout metadata of data.item in place and
     * returns that same cart item, or null when the template is absent; only keys already present
     * in the template are filled.
     */
    public static CartItem setGiftCardData(GiftCardViewModel data) {

        ItemMetadataTemplate GCLayoutTemplate = getTemplateFromPurchaseItem(data.item.Item, "GiftCardLayout");
        if (GCLayoutTemplate == null) {
            return null;
        }
        // set GC layout metadata
        for (ItemMetadata metadata : GCLayoutTemplate.Metadata) {
            if (metadata.Key.equalsIgnoreCase("GiftCardMessage")) {
                metadata.Value = qq(data.personalMessage, "");
            } else if (metadata.Key.equalsIgnoreCase("RecipientEmail")) {
                metadata.Value = qq(data.emailAddress, "");
            } else if (metadata.Key.equalsIgnoreCase("RecipientFullName")) {
                metadata.Value = qq(data.fullName, "");
            } else if (metadata.Key.equalsIgnoreCase("RecipientName")) {
                // Keeps the first space-separated word of the full name, cut to at most 20
                // characters; a null name gives an empty string.
                String name = qq(data.fullName, "").split(" ")[0];
                name = name.substring(0, name.length() <= 20 ? name.length() : 20);
                metadata.Value = name;
            } else if (metadata.Key.equalsIgnoreCase("Title")) {
                metadata.Value = qq(data.subject, "");
            } else if (metadata.Key.equalsIgnoreCase("SenderName")) {
                String name = qq(MBAuth.getUser().getFullName(), "");
                // Names of 20 characters or fewer are kept whole; longer names shrink to their
                // first word, itself capped at 20 characters.
                if (name.length() > 20) {
                    name = name.split(" ")[0];
                    name = name.substring(0, name.length() <= 20 ? name.length() : 20);
                }
                metadata.Value = name;
            } else if (metadata.Key.equalsIgnoreCase("DeliveryDate")) {
                metadata.Value = qq(DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(data.date), "");
            } else if (metadata.Key.equalsIgnoreCase("GiftCardLayoutId")) {
                // Defaults to layout "1" when no layout id was chosen.
                metadata.Value = qq(data.giftCardLayoutId, "1");
            }
        }


        return data.item;
    }

    // Returns the object's string form, or the fallback when the object is null
    public static String qq(Object obj, String ifNull) {
        return obj != null ? obj.toString() : ifNull;
    }

    /**
     * Wraps each catalog item in a new cart item at the same index; a null input gives null, not
     * an empty array.
     */
    public static CartItem[] createCartItems(CatalogItem[] catalogItems) {
        CartItem[] cartItems;
        if (catalogItems == null) {
            cartItems = null;
        } else {
            cartItems = new CartItem[catalogItems.length];
            for (int i = 0; i < catalogItems.length; i++) {
                cartItems[i] = new CartItem();
                cartItems[i].Item = catalogItems[i];
            }
        }
        return cartItems;
    }

    public static CartItem[] createCartItems(ArrayList<CatalogItem> catalogItemArrayList) {
        CartItem[] cartItems;
        if (catalogItemArrayList == null) {
            cartItems = null;
        } else {
            cartItems = new CartItem[catalogItemArrayList.size()];
            for (int i = 0; i < catalogItemArrayList.size(); i++) {
                cartItems[i] = new CartItem();
                cartItems[i].Item = catalogItemArrayList.get(i);
            }
        }
        return cartItems;
    }

    public static CartItem createCartItem(CatalogItem catalogItem) {
        CartItem cItem = new CartItem();
        cItem.Item = catalogItem;
        return cItem;
    }


    /**
     * Copies out each feed update's PurchaseItem in order; a null input gives null.
     */
    public static CatalogItem[] getPurchasableItems(FeedUpdate[] feedUpdates) {
        CatalogItem[] pItems;
        if (feedUpdates == null) {
            pItems = null;
        } else {
            pItems = new CatalogItem[feedUpdates.length];
            for (int i = 0; i < feedUpdates.length; i++) {
                pItems[i] = feedUpdates[i].PurchaseItem;
            }
        }
        return pItems;
    }

    public static void setGiftCardCreditAmount(CatalogItem catalogItem, double v, Locale locale) {
        ItemMetadataTemplate giftCardTemplate = getTemplateFromPurchaseItem(catalogItem, "GiftCard");
        // Formats with two decimals in the given locale, so 12.5 under a French locale is stored
        // as "12,50", which parseMetadataDouble reads back as 12.5 through its comma branch.
        CartItemUtil.setValueFromTemplate(giftCardTemplate, "Credit", String.format(locale, "%.2f", v));
    }

    /**
     * Keeps items whose Type is GiftCard ignoring case; a null or empty input gives an empty
     * array, never null.
     */
    public static CatalogItem[] getGiftCardCartItems(CatalogItem[] cartItems) {
        List<CatalogItem> giftCardCartItems = new ArrayList<>();
        if (cartItems != null && cartItems.length > 0) {
            for (CatalogItem cartItem : cartItems) {
                if (cartItem.Type.equalsIgnoreCase("GiftCard")) {
                    giftCardCartItems.add(cartItem);
                }
            }
        }
        return giftCardCartItems.toArray(new CatalogItem[giftCardCartItems.size()]);
    }

    public static AppointmentSearchDefinition buildSearchDefinition(AppointmentType appointmentTypeObject,
                                                                    TimeRange range, Location business) {

        AppointmentSearchDefinition def = new AppointmentSearchDefinition();
        def.Start = DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(range.getStartAsCalendar());
        def.End = DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(range.getEndAsCalendar());

        // Picks the first staff member available at the range start for the search.
        def.StaffId = appointmentTypeObject.getFirstAvailableStaffForTime(range.getStartAsCalendar()).getId();

        def.LocationId = business.getSiteLocationId();
        def.SessionTypeId = appointmentTypeObject.getId();
        return def;
    }

    /**
     * Fills display prices for one catalog item, with gcDiscount as the gift card amount applied
     * to it.
     */
    public static CartItemInfo getCartItemInfo(CatalogItem cartItem, double gcDiscount) {

        CartItemInfo info = new CartItemInfo();
        info.originalPrice = 0D;
        info.discountPrice = null;
        info.isDiscountedFromGc = false;

        info.name = Html.fromHtml(cartItem.Name.trim()).toString();

        // With no gift card discount, or a sale price of 0, the prices come from the Pricing
        // template, and a missing discount leaves discountPrice null.
        if (gcDiscount <= 0 || cartItem.getSalePrice() == 0) {
            info.originalPrice = getItemOnlinePrice(cartItem);
            info.discountPrice = getItemDiscountPrice(cartItem);
        } else if (gcDiscount > 0) {
            info.originalPrice = cartItem.getSalePrice();
            // The discount is floored at 0: sale price 25 with gcDiscount 10 gives 15, while
            // gcDiscount 30 gives 0 rather than -5.
            info.discountPrice = Math.max(info.originalPrice - gcDiscount, 0);
            info.isDiscountedFromGc = info.discountPrice < info.originalPrice;
        }

        // A discount price only counts as discounted when it is strictly below the original, so a
        // discount equal to the price sets hasDiscountPrice but not isDiscounted.
        if (info.discountPrice != null) {
            info.hasDiscountPrice = true;
            info.isDiscounted = info.discountPrice < info.originalPrice;
        } else {
            info.hasDiscountPrice = false;
            info.isDiscounted = false;
        }

        return info;
    }

    /**
     * Result of getCartItemInfo; discountPrice is null exactly when hasDiscountPrice is false.
     */
    public static class CartItemInfo {
        public boolean hasDiscountPrice;
        public Double discountPrice;
        public double originalPrice;
        public boolean isDiscounted;
        public boolean isDiscountedFromGc;
        public String name;
    }
}
