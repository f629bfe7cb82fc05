package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.weldaza.fma.views.fragments.LocationPickerFragment;

/**
 * Lets the user pick the studio (first run, or "switch studio"), then opens the main screen.
 */
public class InitLocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, LocationPickerFragment.newInstance())
                    .commit();
        }
    }
}
