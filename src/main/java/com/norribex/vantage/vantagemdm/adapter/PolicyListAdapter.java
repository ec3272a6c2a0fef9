/*
 * Adapts a list of policy name strings to rows of one text view, inflated with the activity's
 * layout inflater and reused when the list hands a row back.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;

/**
 * The names of the policy screens, one row each.
 */
public class PolicyListAdapter extends BaseAdapter {

    private final ArrayList<String> policies;
    private final Activity activity;

    public PolicyListAdapter(ArrayList<String> policies, Activity activity) {
        this.policies = policies;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list asks for no views or items.
        return policies == null ? 0 : policies.size();
    }

    @Override
    public String getItem(int position) {
        return policies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.policy_list_item, parent, false);
        ((TextView) row.findViewById(R.id.policy_list_item_tv)).setText(policies.get(position));
        return row;
    }
}
