/*
 * Singleton that runs Android runtime permission requests for lists of PermissionInfos and routes
 * each platform result to the entry's callback. requestPermissions stores the activity and answers
 * already-granted entries at once. For the rest it either shows the rationale dialog first or
 * requests directly, adding the entry to a pending list matched by request code. The activity must
 * forward onRequestPermissionsResult, which takes the matching entry out and then grants it, asks
 * again or denies it. Below API 23 nothing is requested.
 */
package com.calranor.playground.presentation.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {
    private static PermissionsManager m_instance;
    public static PermissionsManager instance() {
        if (m_instance == null) {
            m_instance = new PermissionsManager();
        }
        return m_instance;
    }

    /**
     * Entries waiting for a platform result, matched by m_requestCode. Each PermissionInfos gets
     * its own code from a counter at construction.
     */
    private ArrayList<PermissionInfos> m_requestedPermissions = new ArrayList<PermissionInfos>();
    private
    Activity m_activity = null;


    private PermissionsManager() {
    }

    /**
     * Drops pending entries and the activity, so results arriving afterwards match nothing and are
     * ignored.
     */
    public void clear() {
        m_requestedPermissions.clear();
        m_activity = null;
    }

    public void requestPermissions(final Activity activity, List<PermissionInfos> permissionsInfos) {
        // Below API 23 this returns before any callback runs, not even onGranted.
        if (activity == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        m_activity = activity;

        for (final PermissionInfos permissionInfos : permissionsInfos) {
            // Entries without a result callback are skipped entirely and never requested.
            if (Build.VERSION.SDK_INT < 23 || permissionInfos.m_resultCallback == null)
                continue;

            // Try to see if the permissions are granted
            if (permissionsGranted(activity, permissionInfos.m_permissions))
                permissionInfos.m_resultCallback.onGranted();
            else {
                // The rationale dialog is shown only when text exists and the platform wants a
                // rationale for at least one permission of the entry. Otherwise the request is
                // made directly.
                if (permissionInfos.m_rationale != null && shouldShowRationale(activity, permissionInfos.m_permissions))
                    showAlert(permissionInfos.m_rationale, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The entry becomes pending only when OK is pressed, and it is added
                            // before the request for the same reason as the direct path below.
                            m_requestedPermissions.add(permissionInfos);
                            ActivityCompat.requestPermissions(activity, permissionInfos.m_permissions, permissionInfos.m_requestCode);
                        }
                    });
                else
                {
                    // Pending before the request: the platform cancels a request made while another
                    // one is open at once, by calling onRequestPermissionsResult from this call.
                    m_requestedPermissions.add(permissionInfos);
                    ActivityCompat.requestPermissions(activity, permissionInfos.m_permissions, permissionInfos.m_requestCode);
                }
            }
        }
    }

    /**
     * A result whose request code matches no pending entry is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // We have to go through the list of requested permissions
        for (final PermissionInfos permissionInfos : m_requestedPermissions) {
            if (permissionInfos.m_requestCode == requestCode) {
                // Taken out before it is handled, so a copy re-added below stays pending, and a
                // re-request that the platform cancels at once finds nothing to ask again.
                m_requestedPermissions.remove(permissionInfos);
                // Granted only if every result is granted. An empty result array, as a cancelled
                // request gives, counts as denied.
                if (verifyResults(grantResults))
                    permissionInfos.m_resultCallback.onGranted();
                else {
                    // We have to check if it's denied or if the user checked "Don't ask again"
                    if (shouldShowRationale(m_activity, permissionInfos.m_permissions)) {
                        // Show rationale again if necessary
                        if (permissionInfos.m_rationale != null) {
                            showAlert(permissionInfos.m_rationale, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    m_requestedPermissions.add(permissionInfos);
                                    ActivityCompat.requestPermissions(m_activity, permissionInfos.m_permissions, permissionInfos.m_requestCode);
                                }
                            });
                        } else {
                            // Ask again without a rationale
                            ActivityCompat.requestPermissions(m_activity, permissionInfos.m_permissions, permissionInfos.m_requestCode);
                            m_requestedPermissions.add(permissionInfos);
                        }

                    } else {
                        // User doesn't want to be asked again
                         if (permissionInfos.m_notAskAgainText != null) {
                             showAlert(permissionInfos.m_notAskAgainText, new AlertDialog.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     // onDenied is called only once the user presses OK on the
                                     // notice.
                                     permissionInfos.m_resultCallback.onDenied();
                                     dialog.dismiss();
                                 }
                             });
                         }
                         else
                            permissionInfos.m_resultCallback.onDenied();
                    }
                }
                // The loop must stop here: the list was changed above, and continuing the for-each
                // over it would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Below API 23 this is always true. For example, {GRANTED, DENIED} gives false at the second
     * entry, and {} gives false.
     */
    static public boolean verifyResults(int[] grantResults) {
        // Verify that permissions have been accepted
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (grantResults.length < 1) {
            return false;
        }

        boolean hasAllPermissions = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasAllPermissions = false;
                break;
            }
        }

        return hasAllPermissions;
    }

    /**
     * Below API 23 this is always true. From 23, a null activity or a null or empty list gives
     * false; otherwise every permission must pass checkSelfPermission, so one refusal gives false.
     */
    static public boolean permissionsGranted(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity == null || permissions == null || permissions.length == 0) {
                return false;
            }

            for (String permission : permissions) {
                int res = activity.checkSelfPermission(permission);
                if (res != PackageManager.PERMISSION_GRANTED)
                    return false;
            }

        }
        return true;
    }

    /**
     * True as soon as any one permission wants a rationale. It is false below API 23 and for a
     * null activity or a null or empty list.
     */
    static public boolean shouldShowRationale(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity == null || permissions == null || permissions.length == 0) {
                return false;
            }

            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                    return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Builds on m_activity, so it depends on requestPermissions having stored an activity. The OK
     * button is the only button, and its listener is responsible for dismissing the dialog.
     */
    private void showAlert(String alertText, AlertDialog.OnClickListener clickListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(m_activity);
        alert.setMessage(alertText);

        alert.setPositiveButton(android.R.string.ok, clickListener);

        alert.show();
    }

}
