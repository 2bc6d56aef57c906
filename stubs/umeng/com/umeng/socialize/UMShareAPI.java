// Stand-in for the Umeng share SDK (not served): the members the app calls.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point of the share / sign-in service. The service is not rebuilt, so no share or
 * sign-in is ever in flight here and activity results have nothing to complete.
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Hands an activity result to the share / sign-in in flight, if any (never, here). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
