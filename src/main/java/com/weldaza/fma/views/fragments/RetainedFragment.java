package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * Headless fragment kept across configuration changes; holds the data of the fragment shown by its activity.
 */
public class RetainedFragment extends Fragment {

    /**
     * Implemented by fragments whose data must survive the recreation of their activity.
     */
    public interface RetainedFragmentDataRepository {
        Map<String, Object> createRetainedData();

        void loadRetainedData(@NonNull Map<String, Object> retainedData);
    }

    private Map<String, Object> retainedData;
    private String retainedFragmentOwnerClassName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public Map<String, Object> getRetainedData() {
        return retainedData;
    }

    public void setRetainedData(Map<String, Object> retainedData) {
        this.retainedData = retainedData;
    }

    public String getRetainedFragmentOwnerClassName() {
        return retainedFragmentOwnerClassName;
    }

    public void setRetainedFragmentOwnerClassName(String retainedFragmentOwnerClassName) {
        this.retainedFragmentOwnerClassName = retainedFragmentOwnerClassName;
    }
}
