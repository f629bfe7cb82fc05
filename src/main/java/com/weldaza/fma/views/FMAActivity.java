package com.weldaza.fma.views;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.weldaza.fma.Application;

/**
 * Base activity of the app: hosts a stack of fragments.
 */
public abstract class FMAActivity extends AppCompatActivity {

    public abstract void addFragmentToStack(Fragment fragment);

    public Application getFMAApplication() {
        return (Application) getApplication();
    }
}
