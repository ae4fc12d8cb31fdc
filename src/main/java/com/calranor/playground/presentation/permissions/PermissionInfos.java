package com.calranor.playground.presentation.permissions;

/**
 * Describes one permission request: the permissions asked for together, optional texts and the
 * result callback.
 */
public class PermissionInfos {
    // The request code for the permission
    public int m_requestCode = 0;

    /**
     * Shared counter, so each instance gets the next code. The first instance gets 1, and codes
     * stay distinct within the process.
     */
    private static int s_requestCode = 0;

    // The permissions id
    public String[] m_permissions;

    // The rationale text, can be null
    public String m_rationale;

    // The don't ask again text, can be null
    public String m_notAskAgainText;

    public interface ResultCallback {
        void onGranted();
        void onDenied();
    }

    // Callback to get noticed about the result
    public ResultCallback m_resultCallback;

    public PermissionInfos(String[] permission, String rationale, String notAskAgaintText) {
        s_requestCode++;
        m_requestCode = s_requestCode;
        m_permissions = permission;
        m_rationale = rationale;
        m_notAskAgainText = notAskAgaintText;
        // Left null here. PermissionsManager skips requests without a callback, so it must be
        // assigned before requesting.
        m_resultCallback = null;
    }

    public PermissionInfos(String[] permission, String rationale) {
        this(permission, rationale, null);
    }

    public PermissionInfos(String[] permission) {
        this(permission, null, null);
    }
}
