package com.ralverio.companionutil;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the library's screens.
 */
public class CompanionUtilBaseActivity extends AppCompatActivity {
    /**
     * Colours the window's status bar with the dark primary colour of the activity's theme.
     */
    static void setStatusBarColor(Activity activity, Window window) {
        TypedValue color = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, color, true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color.data);
        }
    }
}
