package at.lineapp.cast.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import at.lineapp.cast.R;
import at.lineapp.lineapplib.utils.threading.ThreadUtils;

/**
 * Splash screen. After 2000 ms it opens LineActivity and finishes itself, so back never returns
 * here.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_start);

        // The delay is in milliseconds.
        ThreadUtils.runWithDelay(new Runnable() {

            @Override
            public void run() {

                // the user has left the splash: it is ended, so nothing opens behind their back
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                // create intent
                Intent intent = new Intent(StartActivity.this, LineActivity.class);

                // start activity
                startActivity(intent);

                // finish
                finish();

            }
        }, 2000);
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Leaving the splash ends it; opening the app again starts a new one.
        if (!isChangingConfigurations()) {
            finish();
        }
    }
}
