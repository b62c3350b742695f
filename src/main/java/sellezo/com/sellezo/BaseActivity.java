package sellezo.com.sellezo;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's screens. Screens that need a locale or the map flow add it
 * themselves (MainActivity, MyWorkActivity, BaseMapActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
