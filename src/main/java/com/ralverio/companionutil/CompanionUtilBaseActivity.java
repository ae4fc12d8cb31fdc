package com.ralverio.companionutil;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The base of the library's screens.
 */
public class CompanionUtilBaseActivity extends AppCompatActivity {
    /**
     * Whether the window draws its own status bar background, so that a screen started over it
     * should let that colour show through.
     */
    static boolean hasStatusBarColor(Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0;
    }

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

    void setStatusBarColor() {
        setStatusBarColor(this, getWindow());
    }

    /**
     * The status bar of a screen that stands as a full-screen dialog: dark, over the toolbar's colour.
     */
    void setStatusBarFullScreenDialogColor() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.BLACK);
    }

    /**
     * Shows the layout under its toolbar, titled with the string; the toolbar's close button calls onCancel.
     */
    void setContentViewWithToolbar(String layout, String title, View.OnClickListener onCancel) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R_layout(layout));
        Toolbar toolbar = findViewById(R_id("com_ralverio_companionutil_toolbar"));
        setSupportActionBar(toolbar);
        toolbar.setTitle(R_string(title));
        toolbar.setNavigationOnClickListener(onCancel);
        setStatusBarColor();
    }

    int R_id(String name) {
        return CompanionUtilResource.getResourceId(this, "id", name);
    }

    int R_layout(String name) {
        return CompanionUtilResource.getResourceId(this, "layout", name);
    }

    int R_string(String name) {
        return CompanionUtilResource.getResourceId(this, "string", name);
    }

    int R_drawable(String name) {
        return CompanionUtilResource.getResourceId(this, "drawable", name);
    }
}
