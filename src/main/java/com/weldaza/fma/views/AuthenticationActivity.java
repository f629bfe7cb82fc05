package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.AuthenticationOptionsFragment;

/**
 * Log in or create an account; started for a result, which its fragments set to RESULT_OK once the user is in.
 */
public class AuthenticationActivity extends FMAActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new AuthenticationOptionsFragment())
                    .commit();
        }
    }

    @Override
    public void addFragmentToStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    public void popFragmentStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Shows the account creation, which starts by verifying the email.
     * @param clearStack true to drop the screens shown before it
     */
    public void switchToCreateAccountVerification(boolean clearStack) {
        if (clearStack) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        addFragmentToStack(NavigationActivityHelper.getCreateConnectAccountFragment());
    }
}
