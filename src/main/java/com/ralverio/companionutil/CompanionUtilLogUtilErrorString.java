/*
 * Turns an error code into a localized message for two contexts, sign-in and game start, by
 * looking up string resources by name at run time through CompanionUtilResource. Code 0, and for
 * game start also 10, yields an empty string, and codes with a known meaning get their own text.
 * Any other code gets a generic message followed by a new line and "(C-" plus the code from
 * CompanionUtilResult.convertErrorCode in upper-case hex.
 */
package com.ralverio.companionutil;

import android.content.Context;

import java.util.Locale;

public class CompanionUtilLogUtilErrorString {
    /**
     * Number inserted into the device-registration-limit message shown for code 26.
     */
    private static final int DEVICE_REGISTER_MAX = 16;

    /**
     * Codes 6, 14 and 30 share one message, and 2050, 2051, 8 and 17 use the same strings as the
     * game-start table.
     */
    public static String getStringForLogin(Context context, int errorCode) {

        String errorMessage = "";

        switch (errorCode) {
            case 0:
                break;
            case 6:
            case 14:
            case 30:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_log_in_console"));
                break;

            case 7:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_login_error_maximum_user_logon"));
                break;

            case 2050:
                errorMessage = context.getResources()
                        .getString(
                                R_string(context,
                                "com_ralverio_companionutil_msg_comp_error_connection_timeout"));
                break;
            case 33:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_login_error_play_time"));
                break;
            case 2:
                errorMessage = context.getResources()
                        .getString(
                                R_string(context,
                                "com_ralverio_companionutil_msg_comp_error_need_this_app"));
                break;
            case 3:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_comp_error_need_system_update"));
                break;
            case 2051:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_error_while_network_connection"));
                break;
            case 26:
                // The resource string acts as a format pattern and receives "16" as its argument.
                errorMessage = String.format(
                        context.getResources().getString(
                                R_string(context,
                                        "com_ralverio_companionutil_msg_error_register_device_over")),
                                Integer.toString(DEVICE_REGISTER_MAX));
                break;
            case 21:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_error_comp_not_signed_in_ps4"));
                break;
            case 8:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_comp_error_close_syscomp"));
                break;
            case 17:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_comp_error_close_gamecomp"));
                break;

            default:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_error_occurred"))
                        + "\n";
                // If convertErrorCode returned 255 the suffix would read "(C-FF)"; Locale.ENGLISH
                // keeps the upper-casing independent of the device locale.
                errorMessage += "(C-" + Integer.toHexString(CompanionUtilResult.convertErrorCode(errorCode)).toUpperCase(Locale.ENGLISH)
                        + ")";
                break;
        }

        return errorMessage;
    }

    /**
     * Uses the same scheme as getStringForLogin with its own table; here 14 maps to the
     * could-not-start message.
     */
    public static String getStringForGameBoot(Context context, int errorCode) {

        String errorMessage = "";

        switch (errorCode) {
            case 0:
                break;
            // Code 10 produces no message, the same as 0.
            case 10:
                break;
            case 12:
            case 14:
            case 16:
                errorMessage = context.getResources()
                        .getString(
                                R_string(context,
                                "com_ralverio_companionutil_msg_comp_error_could_not_start"));
                break;
            case 18:
                errorMessage = context.getResources()
                        .getString(
                                R_string(context,
                                "com_ralverio_companionutil_msg_comp_error_other_user_using"));
                break;
            case 2050:
                errorMessage = context.getResources()
                        .getString(
                                R_string(context,
                                "com_ralverio_companionutil_msg_comp_error_connection_timeout"));
                break;
            case 2051:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_error_while_network_connection"));
                break;
            case 8:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_comp_error_close_syscomp"));
                break;
            case 17:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_comp_error_close_gamecomp"));
                break;
            default:
                errorMessage = context.getResources().getString(
                        R_string(context, "com_ralverio_companionutil_msg_error_occurred"))
                        + "\n";
                errorMessage += "(C-" + Integer.toHexString(CompanionUtilResult.convertErrorCode(errorCode)).toUpperCase(Locale.ENGLISH)
                        + ")";
                break;
        }

        return errorMessage;
    }

    /**
     * Resolves a string resource id from its name at run time rather than through a compiled R
     * reference.
     */
    private static int R_string(Context context, String string) {
        return CompanionUtilResource.getResourceId(context, "string", string);
    }

}
