package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;

/**
 * Shown once over the main screen: how to use the app. Dismissing it marks it as seen.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Only this button marks the tutorial seen; leaving another way finishes without
        // setTutorialViewed, so it is shown again.
        findViewById(R.id.tutorial_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Application) getApplication()).setTutorialViewed();
                finish();
            }
        });
    }
}
