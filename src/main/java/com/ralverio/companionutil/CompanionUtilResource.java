package com.ralverio.companionutil;

import android.content.Context;

/**
 * Looks up the library's resources by type and name, in the package of the app that holds them.
 */
public class CompanionUtilResource {
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
