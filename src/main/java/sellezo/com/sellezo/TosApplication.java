/*
 * Initializes Firebase with the application context when the app process starts, before any
 * activity runs.
 */
package sellezo.com.sellezo;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class TosApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
    }
}
