/*
 * Base activity that, in onCreate, replaces the static AppPreferences instance with one built from
 * the application context, so other code can read it once such an activity has started.
 */
package app.player.listener;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;

import app.prefs.AppPreferences;

public class CacheActivity extends AppCompatActivity {

    public static AppPreferences cacheManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create preferences instance
        cacheManager = new AppPreferences(getApplicationContext());

    }
}
