/*
 * Stand-in for QMUI's arch module (com.qmuiteam:arch), which is not served: the base activity the
 * app's screens extend. The served QMUI widgets and the AppCompat activity do the work.
 */
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public abstract class QMUIActivity extends AppCompatActivity {
}
