// Stand-in for the RongCloud IM SDK (not served; its server can't be had): calls, base of the call screens.
package io.rong.callkit;

import android.support.v7.app.AppCompatActivity;

/** The SDK's call screens extend it; the app uses it to skip them when looking for the top activity. */
public class BaseNoActionBarActivity extends AppCompatActivity {
}
