/*
 * Runnable whose run ends the whole process with exit status 0.
 */
package com.zenbevio.tf;

final class ExitRunnable implements Runnable {
    ExitRunnable() {
    }

    @Override // java.lang.Runnable
    public void run() {
        System.exit(0);
    }
}
