/*
 * Keeps an in-memory, process-wide cache of Location objects and visit ratings behind a single
 * eagerly created instance. Locations are indexed twice: by master location id, and by site id and
 * then site location id. addLocation keeps both indexes pointing at the same object. Ratings are
 * keyed by visit id, and only setAllRatings stamps the rating cache time that isRatingCacheExpired
 * measures its 15-minute age from. None of the methods synchronize.
 */
package com.galrelor.data.services.http.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.galrelor.domain.Location;
import com.galrelor.domain.Rating;
import com.galrelor.domain.apiModels.VisitReview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Use this class to cache values locally.
 */
public class MBCacheService {
    private static final MBCacheService INSTANCE = new MBCacheService();

    /**
     * Max age of rating cache.
     */
    private static final long MAX_RATING_CACHE_AGE =
            TimeUnit.MINUTES.toMillis(15);

    /**
     * Keyed by Location.getId().
     */
    private final SparseArray<Location> locationsByMasterLocId = new SparseArray<>();
    /**
     * The outer key is the site id and the inner key is the site location id. Inner arrays are
     * created only inside addLocation, right before their first put, so none is ever empty.
     */
    private final SparseArray<SparseArray<Location>> locationsBySiteId = new SparseArray<>();
    /**
     * Ratings keyed by visit id; a later rating for the same visit replaces the earlier one.
     */
    private final LongSparseArray<Rating> ratingById = new LongSparseArray<>();
    /**
     * Zero means the rating list was never loaded or was cleared, which makes isRatingCacheExpired
     * report true.
     */
    private long ratingCacheUpdateTime = 0;

    /**
     * Private constructor prevents instantiation
     */
    private MBCacheService() {
    }

    /**
     * Removes all the cached data that is associated with a specific user.
     */
    public void clearUserCaches() {
        // Location entries are left in place; only ratings and their timestamp are dropped.
        clearRatings();
    }

    public static MBCacheService getInstance() {
        return INSTANCE;
    }

    /**
     * @param masterLocationId the master location id to look for
     * @return the location matching the master location id or <code>null</code> if none is found
     */
    public Location getLocationByMasterLocationId(int masterLocationId) {
        return locationsByMasterLocId.get(masterLocationId);
    }

    /**
     * @param siteId      the site id for the site location to look for
     * @param siteLocId   the site location id for the site location to look for
     * @return the location matching the site and site location id or <code>null</code> if none is found
     */
    @Nullable
    public Location getLocationBySiteLocId(int siteId, int siteLocId) {
        SparseArray<Location> locationsBySiteLocationId = locationsBySiteId.get(siteId);
        // Returns null both when the site is unknown and when the site is known but lacks that
        // site location id.
        return locationsBySiteLocationId != null ? locationsBySiteLocationId.get(siteLocId) : null;
    }

    public boolean hasLocationsForSiteId(int siteId) {
        // Tests key presence rather than looking for a null value.
        return locationsBySiteId.indexOfKey(siteId) >= 0;
    }

    public int locationCountForSiteId(int siteId) {
        // Example: after adding locations with site location ids 3 and 7 under site 12, this
        // returns 2 for site 12 and 0 for any other site.
        return hasLocationsForSiteId(siteId)? locationsBySiteId.get(siteId).size() : 0;
    }

    @NonNull
    public List<Location> getLocationsBySiteId(int siteId) {
        SparseArray<Location> locationsBySiteLocationId = locationsBySiteId.get(siteId);
        List<Location> result;
        if (locationsBySiteLocationId != null) {
            result = new ArrayList<>(locationsBySiteLocationId.size());
            // SparseArray keeps its keys sorted, so the list comes out in ascending site location
            // id order. It is a fresh copy the caller may change.
            for (int i = 0, size = locationsBySiteLocationId.size(); i < size; i++) {
                result.add(locationsBySiteLocationId.valueAt(i));
            }
        } else {
            // The empty case is an immutable shared list, so callers must not add to it.
            result = Collections.emptyList();
        }
        return result;
    }

    public void addLocation(@NonNull Location location) {
        final int siteId = location.getSiteId();
        // An existing entry with the same id is replaced, and the same happens in the site index
        // below.
        locationsByMasterLocId.put(location.getId(), location);
        SparseArray<Location> locationsBySiteLocationId =
                locationsBySiteId.get(siteId);
        // The first location for this site creates its inner array.
        if (locationsBySiteLocationId == null) {
            locationsBySiteLocationId = new SparseArray<>();
            locationsBySiteId.put(siteId, locationsBySiteLocationId);
        }
        locationsBySiteLocationId.put(location.getSiteLocationId(), location);
    }

    public void addLocations(@NonNull Collection<Location> locations) {
        for (Location location : locations) {
            addLocation(location);
        }
    }

    public void clearLocations() {
        locationsBySiteId.clear();
        locationsByMasterLocId.clear();
    }

    public void addRating(final Rating rating) {
        // Null ratings are ignored without logging, unlike in the VisitReview overload. Adding
        // single ratings never updates the cache timestamp.
        if (rating != null) {
            ratingById.put(rating.getVisitId(), rating);
        }
    }

    public void addRating(final VisitReview visitReview) {
        if (visitReview != null) {
            // Copies the five review fields into a new Rating and stores it through the Rating
            // overload.
            final Rating rating = new Rating();
            rating.setRating(visitReview.getRating());
            rating.setReviewText(visitReview.getReviewText());
            rating.setVisitId(visitReview.getVisitId());
            rating.setSiteId(visitReview.getSiteId());
            rating.setReviewTypeId(visitReview.getReviewTypeId());
            addRating(rating);
        } else {
            Timber.e("Attempted to add null rating to cache");
        }
    }

    @Nullable
    public Rating getRating(final long visitId) {
        return ratingById.get(visitId);
    }

    public void setAllRatings(final Rating[] resultRatings) {
        // clearRatings resets the timestamp to zero, so the new stamp must be taken after it. A
        // null array leaves an empty cache that still counts as fresh for 15 minutes.
        clearRatings();
        ratingCacheUpdateTime = System.currentTimeMillis();
        if (resultRatings != null) {
            for (Rating r : resultRatings) {
                // Elements must be non-null.
                ratingById.put(r.getVisitId(), r);
            }
        }
    }

    public void removeRating(final long visitId) {
        // Has no effect when the visit id is absent.
        ratingById.remove(visitId);
    }

    public void clearRatings() {
        ratingCacheUpdateTime = 0;
        ratingById.clear();
    }

    public boolean isRatingCacheExpired() {
        // The comparison is strictly greater than. With the stamp at time t, the cache is still
        // valid at t + 900000 ms and expired from t + 900001 ms.
        return (System.currentTimeMillis() - ratingCacheUpdateTime) > MAX_RATING_CACHE_AGE;
    }
}
