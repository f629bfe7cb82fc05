/*
 * Purchasable catalog entry mapped from JSON, with most derived facts read on demand from the
 * key/value metadata of its "Series" template through CartItemUtil. Price helpers compare the
 * discount price with the online price to flag deals, and the Comparison enum sorts items by those
 * flags. The item is Parcelable so it can pass between Android components; the two transient ids
 * are skipped by Gson but are still written to and read from the parcel, in the same order.
 */
package com.galrelor.domain.pos;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.galrelor.connect.utils.TimeUtils;
import com.galrelor.connect.utils.time.DateFormatUtils;
import com.galrelor.domain.ProgramType;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class CatalogItem implements Parcelable {

    public static final String SESSION_COUNT_KEY = "SessionCount";
    public static final String EXPIRATION_DATE_KEY = "ExpirationDate";

    /**
     * Units for a relative expiry period; each unit carries the plural resource used for its
     * display text.
     */
    public enum DurationType {
        Months(R.plurals.expiration_num_months),
        Days(R.plurals.expiration_num_days);

        private final int pluralRes;

        DurationType(@PluralsRes int pluralRes) {
            this.pluralRes = pluralRes;
        }

        /**
         * Passes numDuration both as the plural quantity and as the format argument, so 3 picks
         * the plural form and shows "3"; relies on Application.getInstance() returning a live
         * instance.
         */
        public String craftExpirationString(int numDuration) {
            return Application.getInstance().getResources().getQuantityString(pluralRes, numDuration, numDuration);
        }

        /**
         * Returns null instead of throwing when the text is null or not an exact constant name,
         * because valueOf's exception is swallowed.
         */
        public static DurationType fromString(String durationType) {
            DurationType retVal = null;
            try {
                retVal = DurationType.valueOf(durationType);
            } catch (Exception e) {
            }

            return retVal;
        }

        /**
         * Mutates cal in place; for example Days with 10 moves the calendar ten days ahead,
         * rolling into the next month or year as needed.
         */
        public void addToCal(int numDuration, Calendar cal) {
            switch (this) {
                case Months:
                    cal.add(Calendar.MONTH, numDuration);
                    break;
                case Days:
                    cal.add(Calendar.DAY_OF_YEAR, numDuration);
                    break;
            }
        }
    }

    /**
     * How an item's validity starts; getExpirationString treats FirstVisit as a relative period
     * and every other type as a fixed date.
     */
    public enum ActivationType {
        FirstVisit,
        PurchaseDate,
        FixedDate,
    }

    public ItemLink[] Links;
    public ItemMetadataTemplate[] Templates;
    public ItemOption[] Options;
    public ItemRule[] Rules;
    public String Id;
    public String Name;
    public String Description;
    public String Image;
    public String Type;
    public PriceMetadata PriceMetadata;
    public String ItemReferenceId;

    /**
     * Transient, so Gson ignores it; 0 means unset and makes getProgramId fall back to the
     * ServiceCategoryId metadata.
     */
    private transient int programId;
    /**
     * Also skipped by Gson; -1 marks that no appointment type has been set.
     */
    private transient int appointmentTypeId = -1;

    public CatalogItem() {}

    /**
     * True only when IntroOfferType metadata exists and is not "None" in any letter case.
     */
    public boolean isIntroOffer() {
        return getMetadataFromSeriesTemplate("IntroOfferType") != null
            && !getMetadataFromSeriesTemplate("IntroOfferType").equalsIgnoreCase("None");
    }

    /**
     * Maps the metadata text by exact, case-sensitive match on the two offer constants; any other
     * value, or no intro offer at all, gives None.
     */
    public IntroOfferType getIntroOfferType() {
        IntroOfferType newType;
        if (!isIntroOffer()) {
            newType = IntroOfferType.None;
        } else {
            switch (getMetadataFromSeriesTemplate("IntroOfferType")) {
                case OFFER_TYPE_NEW:
                    newType = IntroOfferType.FirstTime;
                    break;

                case OFFER_TYPE_NEW_AND_RETURNING:
                    newType = IntroOfferType.NewAndExisting;
                    break;

                default:
                    newType = IntroOfferType.None;
                    break;
            }
        }
        return newType;
    }

    /**
     * True only when a discount price exists and is strictly below the online price, since
     * getSalePrice otherwise returns the online price itself.
     */
    public boolean isDiscounted() {
        return getSalePrice() < CartItemUtil.getItemOnlinePrice(this);
    }

    public boolean isDeal() {
        return isIntroOffer() || isDiscounted();
    }

    /**
     * Prefers the discount price, then the online price, and returns 0 when neither is available.
     */
    public double getSalePrice() {
        Double price = CartItemUtil.getItemDiscountPrice(this);
        if (price == null) {
            price = CartItemUtil.getItemOnlinePrice(this);
        }
        return price == null ? 0 : price;
    }

    public String getServiceCategoryType() {
        return getMetadataFromSeriesTemplate("ServiceCategoryType");
    }

    public String getProductNotes() {
        return getMetadataFromSeriesTemplate("ProductNotes");
    }

    /**
     * Returns -1 when the metadata is absent; a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getServiceCategoryId() {
        final String id = getMetadataFromSeriesTemplate("ServiceCategoryId");
        return id == null ? -1 : Integer.parseInt(id);
    }

    /**
     * Shared lookup for the metadata getters: null when the item has no Series template, otherwise
     * whatever CartItemUtil.getValueFromTemplate returns for the key.
     */
    private String getMetadataFromSeriesTemplate(String key) {
        ItemMetadataTemplate template = CartItemUtil.getTemplateFromPurchaseItem(this, "Series");
        return template != null ? CartItemUtil.getValueFromTemplate(template, key) : null;
    }

    public ProgramType getProgramTypeEnum() {
        return ProgramType.fromString(getServiceCategoryType());
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    /**
     * An explicitly set non-zero id wins; otherwise the ServiceCategoryId metadata is used, or -1
     * if that is missing.
     */
    public int getProgramId() {
        return programId != 0 ? programId : getServiceCategoryId();
    }

    public void setAppointmentTypeId(int appointmentTypeId) {
        this.appointmentTypeId = appointmentTypeId;
    }

    public int getAppointmentTypeId() {
        return this.appointmentTypeId;
    }


    /**
     * 0 when the SessionCount metadata is missing; a non-numeric value throws
     * NumberFormatException.
     */
    public int getSessionCount() {
        String numSessions = getMetadataFromSeriesTemplate(SESSION_COUNT_KEY);
        return numSessions == null ? 0 : Integer.valueOf(numSessions);
    }

    /**
     * Missing metadata and text that the ISO datetime format cannot parse both give null.
     */
    public Date getExpirationDate() {
        String date = getMetadataFromSeriesTemplate(EXPIRATION_DATE_KEY);
        if (date != null) {
            try {
                return DateFormatUtils.ISO_DATETIME_FORMAT.parse(date);
            } catch (ParseException e) { }
        }
        return null;
    }

    /**
     * Display text for when the item expires; null when the ActivationType metadata is missing or
     * is not a known constant, as valueOf's exception is caught.
     */
    public String getExpirationString() {
        String expiration = null;
        String activationTypeStr = getMetadataFromSeriesTemplate("ActivationType");
        ActivationType type;
        try {
            type = ActivationType.valueOf(activationTypeStr);
        } catch (Exception e) {
            return expiration;
        }

        // FirstVisit shows a relative period, so DurationValue "3" with DurationType "Months"
        // gives the months plural for 3; a missing or non-numeric DurationValue throws
        // NumberFormatException here. Other types format the ExpirationDate metadata, or give null
        // when it is absent.
        switch (type) {
            case FirstVisit:
                String durationValueStr = getMetadataFromSeriesTemplate("DurationValue");
                int durationVal = Integer.parseInt(durationValueStr);
                String durationTypeStr = getMetadataFromSeriesTemplate("DurationType");
                DurationType durType = DurationType.fromString(durationTypeStr);
                if (durType != null) {
                    expiration = durType.craftExpirationString(durationVal);
                }
                break;

            default:
                Date date = getExpirationDate();
                if (date != null) {
                    expiration = TimeUtils.SHORT_MONTH_DATE_YEAR_FORMAT_2.format(date);
                }
                break;
        }
        return expiration;
    }

    public static final String OFFER_TYPE_NEW_AND_RETURNING = "NewAndReturningConsumer";
    public static final String OFFER_TYPE_NEW = "NewConsumer";

    public enum Comparison implements Comparator<CatalogItem> {
        DEAL_PRICE_DESC {
            @Override
            public int compare(CatalogItem lhs, CatalogItem rhs) {
                boolean lhsIntro = lhs.isIntroOffer();
                boolean rhsIntro = rhs.isIntroOffer();
                if (lhsIntro && !rhsIntro) {
                    return -1;
                } else if (!lhsIntro && rhsIntro) {
                    return 1;
                }

                boolean lhsDiscount = lhs.isDiscounted();
                boolean rhsDiscount = rhs.isDiscounted();
                if (lhsDiscount && !rhsDiscount) {
                    return -1;
                } else if (!lhsDiscount && rhsDiscount) {
                    return 1;
                }

                return Double.compare(lhs.getSalePrice(), rhs.getSalePrice());
            }
        }
    }

    public String getName() {
        return Name;
    }

    /**
     * Audience of an intro offer, each value tied to the string resource that describes it.
     */
    public enum IntroOfferType {
        NewAndExisting(R.string.new_and_existing),
        FirstTime(R.string.first_time_clients),
        None(R.string.for_all_clients);

        @StringRes
        private final int stringRes;

        IntroOfferType(@StringRes int stringRes) {
            this.stringRes = stringRes;
        }

        @StringRes
        public int getDescriptionStringRes() {
            return stringRes;
        }
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts and corrupts every later field.
     */
    protected CatalogItem(Parcel in) {
        Links = toTypedArray(in.readParcelableArray(ItemLink.class.getClassLoader()), ItemLink[].class);
        Templates = toTypedArray(in.readParcelableArray(ItemMetadataTemplate.class.getClassLoader()), ItemMetadataTemplate[].class);
        Options = toTypedArray(in.readParcelableArray(ItemOption.class.getClassLoader()), ItemOption[].class);
        Rules = toTypedArray(in.readParcelableArray(ItemRule.class.getClassLoader()), ItemRule[].class);
        Id = in.readString();
        Name = in.readString();
        Description = in.readString();
        Image = in.readString();
        Type = in.readString();
        PriceMetadata = in.readParcelable(PriceMetadata.class.getClassLoader());
        ItemReferenceId = in.readString();
        programId = in.readInt();
        appointmentTypeId = in.readInt();
    }

    /**
     * readParcelableArray returns a plain Parcelable[], so the elements are copied into an array
     * of the requested element type; a null array stays null.
     */
    private static <T> T[] toTypedArray(Parcelable[] source, Class<T[]> type) {
        return source == null ? null : Arrays.copyOf(source, source.length, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(Links, 0);
        dest.writeParcelableArray(Templates, 0);
        dest.writeParcelableArray(Options, 0);
        dest.writeParcelableArray(Rules, 0);
        dest.writeString(Id);
        dest.writeString(Name);
        dest.writeString(Description);
        dest.writeString(Image);
        dest.writeString(Type);
        dest.writeParcelable(PriceMetadata, 0);
        dest.writeString(ItemReferenceId);
        dest.writeInt(programId);
        dest.writeInt(appointmentTypeId);
    }

    /**
     * Required by Android to rebuild items from a Parcel; delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<CatalogItem> CREATOR = new Creator<CatalogItem>() {
        public CatalogItem createFromParcel(Parcel source) {
            return new CatalogItem(source);
        }

        public CatalogItem[] newArray(int size) {
            return new CatalogItem[size];
        }
    };
}
