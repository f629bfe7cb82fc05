/*
 * A clickable text span for an UpgradeAccountDialogFragment: a click opens the terms URL from
 * ApplicationConstants through a browser intent from NavigationActivityHelper, and drawing keeps
 * the span's inherited styling without an underline.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.util.NavigationActivityHelper;

class UpgradeAccountDialogFragmentClosure extends ClickableSpan {
    final UpgradeAccountDialogFragment upgradeAccountDialogFragment;

    UpgradeAccountDialogFragmentClosure(UpgradeAccountDialogFragment upgradeAccountDialogFragment) {
        super();
        this.upgradeAccountDialogFragment = upgradeAccountDialogFragment;
    }

    @Override
    public void onClick(View widget) {
        Intent tosIntent = NavigationActivityHelper.getBrowserIntent(upgradeAccountDialogFragment.getContext(), ApplicationConstants.MINDBODY_LOGIN_TOS_URL);
        // getContext is read at click time, so this needs the fragment to still be attached.
        upgradeAccountDialogFragment.getContext().startActivity(tosIntent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super so it clears the underline that ClickableSpan sets.
        ds.setUnderlineText(false);
    }
}
