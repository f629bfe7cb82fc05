/*
 * Represents a purchasable service with its prices, tax values, IDs and an optional promotion
 * result, and can be passed both by Java serialization and as an Android Parcel. applyPromo checks
 * whether a promotion covers this service by category, product or program; if it does, it stores
 * the discounted online price and the promotion code. Equality and hashing depend only on
 * productID. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class Service implements Serializable, Parcelable {
	private static final long serialVersionUID = -4458133619267936936L;

    private String serviceID;
	/**
	 * Prices and tax values start at 0 rather than null, though their setters accept null.
	 */
	private Double price = 0D;
	private Double onlinePrice = 0D;
	private Double taxRate = 0D;
	private Double taxIncluded = 0D;
	private Long productID;
	private Long categoryID;
	private String name;
	private Integer count;
	private String description;
	private Long typeGroupID; // matched against the promo's program ID
	private String typeGroup;
	private String appliedPromo;
	/**
	 * Both promotion fields are reset by every applyPromo call and stay null unless a promotion
	 * was applied.
	 */
	private Double priceWithPromo;
	private String locationID;
	
    private int quantity = 1;

	public Service() {
		super();
	}

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later read. Boxed fields go through
     * readValue so a written null comes back as null.
     */
    protected Service(Parcel in) {
        serviceID = in.readString();
        price = (Double) in.readValue(Double.class.getClassLoader());
        onlinePrice = (Double) in.readValue(Double.class.getClassLoader());
        taxRate = (Double) in.readValue(Double.class.getClassLoader());
        taxIncluded = (Double) in.readValue(Double.class.getClassLoader());
        productID = (Long) in.readValue(Long.class.getClassLoader());
        categoryID = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        count = (Integer) in.readValue(Integer.class.getClassLoader());
        description = in.readString();
        typeGroupID = (Long) in.readValue(Long.class.getClassLoader());
        typeGroup = in.readString();
        appliedPromo = in.readString();
        priceWithPromo = (Double) in.readValue(Double.class.getClassLoader());
        locationID = in.readString();
        // quantity is written with writeInt, so it is read the same way and is never null.
        quantity = in.readInt();
    }

    public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getOnlinePrice() {
		return onlinePrice;
	}

	public void setOnlinePrice(Double onlinePrice) {
		this.onlinePrice = onlinePrice;
	}

	public Double getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(Double taxRate) {
		this.taxRate = taxRate;
	}

	public Long getProductID() {
		return productID;
	}

	public void setProductID(Long productID) {
		this.productID = productID;
	}

	public Long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(Long categoryID) {
		this.categoryID = categoryID;
	}

	public String getName() {
		// Returns an empty string instead of null, so callers can use the name directly.
		if(this.name == null) {
			return "";
		}
		return name;
	}

	public void setName(String classTitle) {
		this.name = classTitle;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getTypeGroupID() {
		return typeGroupID;
	}

	public void setTypeGroupID(Long typeGroupID) {
		this.typeGroupID = typeGroupID;
	}

	public String getTypeGroup() {
		return typeGroup;
	}

	public void setTypeGroup(String typeGroup) {
		this.typeGroup = typeGroup;
	}
	
	public Double getTaxIncluded() {
		return taxIncluded;
	}

	public void setTaxIncluded(Double taxIncluded) {
		this.taxIncluded = taxIncluded;
	}

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public String getAppliedPromo() {
		return appliedPromo;
	}

    public void setAppliedPromo(String appliedPromo) {
        this.appliedPromo = appliedPromo;
    }

    public Double getPriceWithPromo() {
		return priceWithPromo;
	}

    public void setPriceWithPromo(Double priceWithPromo) {
        this.priceWithPromo = priceWithPromo;
    }

	public boolean applyPromo(MBOPromo promo) {
        boolean promoApplied = false;
        // Clearing both promotion fields first means a rejected or null promotion never leaves a
        // result from an earlier call behind.
        appliedPromo = null;
        priceWithPromo = null;
        if (promo == null){
            return false;
        }
        // A promo without any category, product, program or supplier filter applies to every service
        boolean promoAppliesToEverything = (promo.getCategoryID() == null && promo.getProductID() == null && promo.getProgramID() == null && promo.getSupplierID() == null);
        // Otherwise the service must match at least one of category, product or program; a
        // promotion limited only by supplier ID matches none of these checks and is rejected.
        if (!promoAppliesToEverything
                && !(categoryID !=null && categoryID.equals(promo.getCategoryID()))
                && !(productID != null && productID.equals(promo.getProductID()))
                && !(typeGroupID != null && typeGroupID.equals(promo.getProgramID()))
                ){
            return false;
        }
        // Apply promotion being discount amount or discount percentage
        if (promo.getDiscAmt() != null && promo.getDiscAmt() > 0) {
            promoApplied = true;
            // A positive amount takes precedence over any percentage; it is subtracted from
            // onlinePrice and floored at zero, so with an online price of 20 an amount of 5 gives
            // 15 and an amount of 25 gives 0. onlinePrice must be non-null here.
            if (promo.getDiscAmt().compareTo(onlinePrice) >= 0) {
                priceWithPromo = 0D;
            } else {
                priceWithPromo = onlinePrice - promo.getDiscAmt();
            }

        } else if (promo.getDiscPerc() != null && promo.getDiscPerc() > 0) {
            // Percentage path: 15 percent off 19.99 keeps 85 percent, 19.99 * 85 / 100 = 16.9915,
            // which becomes 16.99 because RoundingMode.DOWN truncates rather than rounds.
            double discountPerc = (100 - promo.getDiscPerc());
            double newOnlinePrice = (onlinePrice * discountPerc) / 100;
            priceWithPromo = BigDecimal.valueOf(newOnlinePrice).setScale(2, RoundingMode.DOWN).doubleValue();
            promoApplied = true;
        }
        // When neither discount is positive the promotion is not applied even if the service
        // matched, and both result fields stay null.
        if (promoApplied) {
            appliedPromo = promo.getPromotionCode();
        }

        return promoApplied;
    }
	
	@Override
	public int hashCode() {
		// Matches equals by hashing only productID, and any service without one hashes to 0.
		return productID == null ? 0 : productID.intValue();
	}
	
	@Override
	public boolean equals(Object o) {
		// Two services with the same productID are equal whatever their other fields hold, and a
		// service without a productID equals nothing, not even itself.
		return productID != null && productID.equals(((Service)o).getProductID()); 
	}
	@Override
	public String toString() {
		return "ClassData [serviceID=" + serviceID + ", price=" + price + ", onlinePrice=" + onlinePrice + ", taxRate=" + taxRate + ", productID="
				+ productID + ", categoryID=" + categoryID + ", name=" + name 
                + ", locationID=" + locationID + ", count=" + count + "]";
	}

	public int getQuantity() {
		return quantity;
	}
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceID);
        dest.writeValue(price);
        dest.writeValue(onlinePrice);
        dest.writeValue(taxRate);
        dest.writeValue(taxIncluded);
        dest.writeValue(productID);
        dest.writeValue(categoryID);
        dest.writeString(name);
        dest.writeValue(count);
        dest.writeString(description);
        dest.writeValue(typeGroupID);
        dest.writeString(typeGroup);
        dest.writeString(appliedPromo);
        dest.writeValue(priceWithPromo);
        dest.writeString(locationID);
        dest.writeInt(quantity);
    }

    /**
     * Android uses this static CREATOR to rebuild Service objects and arrays from a Parcel.
     */
    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}
