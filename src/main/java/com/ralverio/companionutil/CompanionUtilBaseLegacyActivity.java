package com.ralverio.companionutil;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

/**
 * The base of the library's see-through screens, which are plain Activities with a translucent theme.
 */
public class CompanionUtilBaseLegacyActivity extends Activity {
    /**
     * Lets the status bar colour of the screen below show through.
     */
    void setStatusBarTransparentColor() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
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
