/*
 * Class q has one static method c taking a Context; its body is empty.
 */
package com.zenbevio.tf;

import android.content.Context;

public class q {
    public static void c(Context context) {
    }
}
