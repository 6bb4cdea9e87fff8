package com.zenbevio.oj;

import android.app.Activity;

/**
 * Stand-in for an obfuscated outside library that MainActivity calls first in onCreate. Nothing
 * in the program reads what it does, so the stand-in does nothing.
 */
public class f {
    public static void r(Activity activity) {
    }
}
