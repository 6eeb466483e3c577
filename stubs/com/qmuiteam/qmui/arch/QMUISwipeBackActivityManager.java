/*
 * Stand-in for QMUI's arch module (com.qmuiteam:arch), which is not served: the swipe-back
 * manager that App initialises. Its stack of live activities serves only swipe-back between
 * activities, which no screen of the app offers, so init keeps nothing.
 */
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {

    private QMUISwipeBackActivityManager() {
    }

    /**
     * init registers no activity lifecycle callbacks here, unlike QMUI's manager, which tracks
     * activities through them.
     */
    public static void init(Application application) {
    }
}
