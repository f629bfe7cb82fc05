package com.weldaza.fma.domain.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the view domains: the screen logic a fragment or activity holds, told about the
 * lifecycle of its host, which forwards its own callbacks here.
 */
public abstract class ViewDomain {

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
