// Stand-in for com.fuck.Fuck, a class a repackager injected (its ModInfo call in
// SplashScreenActivity); no source of it exists. It does nothing.
package com.fuck;

import android.app.Activity;

public class Fuck {

    public static void ModInfo(Activity activity) {
    }
}
