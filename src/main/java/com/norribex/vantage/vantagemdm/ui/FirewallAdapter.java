/*
 * Renders a list of firewall profiles in a RecyclerView, one fragment_firewall row per profile.
 * onCreateViewHolder inflates a row, and the holder looks up its fifteen text views once.
 * onBindViewHolder then blanks every view and fills only those whose profile field is non-null.
 * The adapter keeps the caller's list rather than a copy, so getItemCount and each bind read
 * whatever that list holds at the time.
 */
package com.norribex.vantage.vantagemdm.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.model.FirewallResponse2;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link FirewallResponse2.FirewallProfile}.

 */
public class FirewallAdapter extends RecyclerView.Adapter<FirewallAdapter.FirewallViewHolder> {

    /**
     * This is the same list object passed to the constructor; after the caller changes it,
     * RecyclerView must be told through a notify call before rows show the change.
     */
    private final List<FirewallResponse2.FirewallProfile> items;

    public FirewallAdapter(List<FirewallResponse2.FirewallProfile> items ) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final FirewallViewHolder holder, int position) {
        // Records which profile this holder currently shows; it is overwritten on every bind as
        // holders are recycled between positions.
        holder.rule = items.get(position);
        holder.dns1Text.setText("");
        holder.dns2Text.setText("");
        holder.signatureText.setText("");
        holder.ipAddressRangeText.setText("");
        holder.portNumberRangeText.setText("");
        holder.addressTypeText.setText("");
        holder.nameText.setText("");
        holder.actionText.setText("");
        holder.packageNameText.setText("");
        holder.directionText.setText("");
        holder.applicationsText.setText("");
        holder.redirectIpAddressText.setText("");
        holder.redirectPortNumberText.setText("");
        holder.allowListText.setText("");
        holder.denyListText.setText("");

        // Every view is cleared first, so a null field leaves its view empty rather than showing
        // the value from the last profile bound to this reused holder.
        if (items.get(position).getDns1() != null) {
            holder.dns1Text.setText(items.get(position).getDns1());
        }

        if (items.get(position).getDns2() != null) {
            holder.dns2Text.setText(items.get(position).getDns2());
        }


        if (items.get(position).getSignature() != null) {
            holder.signatureText.setText(items.get(position).getSignature());
        }

        if (items.get(position).getIpAddressRange() != null) {
            holder.ipAddressRangeText.setText(items.get(position).getIpAddressRange());
        }

        if (items.get(position).getPortNumberRange() != null) {
            holder.portNumberRangeText.setText(items.get(position).getPortNumberRange());
        }

        if (items.get(position).getAddressType() != null) {
            holder.addressTypeText.setText(items.get(position).getAddressType());
        }

        if (items.get(position).getName() != null) {
            holder.nameText.setText(items.get(position).getName());
        }

        if (items.get(position).getAction() != null) {
            // Prefixing an empty string turns the value into text through string conversion, so a
            // non-String value is shown by its toString form instead of going to another setText
            // overload.
            holder.actionText.setText(""+items.get(position).getAction());
        }

        if (items.get(position).getPackageName() != null) {
            holder.packageNameText.setText(items.get(position).getPackageName());
        }

        if (items.get(position).getDirection() != null) {
            holder.directionText.setText(""+items.get(position).getDirection());
        }

        if (items.get(position).getApplications() != null) {
            holder.applicationsText.setText(""+items.get(position).getApplications());
        }

        if (items.get(position).getRedirectIpAddress() != null) {
            holder.redirectIpAddressText.setText(""+items.get(position).getRedirectIpAddress());
        }

        if (items.get(position).getRedirectPortNumber() != null) {
            holder.redirectPortNumberText.setText(items.get(position).getRedirectPortNumber());
        }

            if (items.get(position).getAllowList() != null) {
                // The allow list is shown through its toString form; for a Java List that is the
                // bracketed, comma-separated element text, e.g. [a, b].
                holder.allowListText.setText(items.get(position).getAllowList().toString());
            }

            if (items.get(position).getDenyList() != null) {
                holder.denyListText.setText(""+items.get(position).getDenyList().toString());
            }
        }

    @Override
    public FirewallViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        // Passing parent supplies the row's layout parameters, while false leaves attaching the
        // row to RecyclerView, which adds it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_firewall, parent, false);
        FirewallViewHolder ruleViewHolder = new FirewallViewHolder(view);
        // Cancels any animation set on the new row before the holder is returned to RecyclerView.
        view.clearAnimation();
        return ruleViewHolder;
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size; an empty list shows no rows.
        return items.size();
    }

    /**
     * Holds one row's views; as a non-static inner class, each holder also keeps a reference to
     * its adapter.
     */
    public class FirewallViewHolder extends RecyclerView.ViewHolder {

        public final  TextView dns1Text;
        public final TextView dns2Text;
        public final TextView signatureText;
        public final TextView ipAddressRangeText;
        public final TextView portNumberRangeText;
        public final TextView addressTypeText;
        public final TextView nameText;
        public final TextView actionText;
        public final TextView packageNameText;
        public final TextView directionText;
        public final TextView redirectIpAddressText;
        public final TextView redirectPortNumberText;
        public final TextView allowListText;
        public final TextView denyListText;
        public final TextView applicationsText;
        public FirewallResponse2.FirewallProfile rule;

        public FirewallViewHolder(View view) {
            super(view);
            // Each lookup runs once per inflated row, so binding only sets text; every cast needs
            // the id in fragment_firewall to be a TextView, or construction throws
            // ClassCastException.
            dns1Text = (TextView) view.findViewById(R.id.dns1);
            dns2Text = (TextView) view.findViewById(R.id.dns2);
            signatureText = (TextView) view.findViewById(R.id.signature);
            ipAddressRangeText = (TextView) view.findViewById(R.id.ipAddressRange);
            portNumberRangeText = (TextView) view.findViewById(R.id.portNumberRange);
            addressTypeText = (TextView) view.findViewById(R.id.addressType);
            nameText = (TextView) view.findViewById(R.id.name);
            actionText = (TextView) view.findViewById(R.id.action);
            packageNameText = (TextView) view.findViewById(R.id.packageName);
            directionText = (TextView) view.findViewById(R.id.direction);
            redirectIpAddressText = (TextView) view.findViewById(R.id.redirectIpAddress);
            redirectPortNumberText = (TextView) view.findViewById(R.id.redirectPortNumber);
            allowListText = (TextView) view.findViewById(R.id.allowList);
            denyListText = (TextView) view.findViewById(R.id.denyList);
            applicationsText = (TextView) view.findViewById(R.id.applications);
        }

        @Override
        public String toString() {
            // Appends the name text currently shown, in quotes, to the base holder description.
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }

}
