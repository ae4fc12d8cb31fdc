/*
 * Fills each row of the Discovery list from the layout passed at construction. A recycled row is
 * reused, or a new one is inflated without attaching it to the parent. The name and status views
 * and the status string are then found by resource name at run time through CompanionUtilResource,
 * so the layout and strings can live in the host app's package.
 */
package com.ralverio.companionutil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of the Discovery screen: each console's name, and whether it runs or rests.
 */
class CompanionUtilServerListAdapter extends ArrayAdapter<CompanionUtilServerData> {
    private final int mLayout;

    CompanionUtilServerListAdapter(Context context, int layout, List<CompanionUtilServerData> list) {
        super(context, layout, list);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        // Reusing convertView assumes every recycled row came from the same mLayout, since the
        // lookups below expect its ids.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(mLayout, parent, false);
        CompanionUtilServerData server = getItem(position);
        // Ids are resolved by name on every call, not cached.
        TextView name = view.findViewById(CompanionUtilResource.getResourceId(context, "id", "com_ralverio_companionutil_id_column_name_text"));
        TextView status = view.findViewById(CompanionUtilResource.getResourceId(context, "id", "com_ralverio_companionutil_id_column_status_text"));
        name.setText(server.getName());
        // Only STATUS_STANDBY shows the rest text; any other status, unknown included, shows the
        // running text.
        status.setText(CompanionUtilResource.getResourceId(context, "string", server.getStatus() == CompanionUtilDiscovery.STATUS_STANDBY
                ? "com_ralverio_companionutil_msg_comp_rest" : "com_ralverio_companionutil_msg_comp_running"));
        return view;
    }
}
