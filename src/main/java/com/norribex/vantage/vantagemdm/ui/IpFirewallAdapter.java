/*
 * Renders firewall rules in a RecyclerView using the fragment_ip_firewall row layout, with
 * thirteen text views per row covering interface, protocol, address, port, action, direction and
 * redirect fields. Each row is created once by onCreateViewHolder and rebound by onBindViewHolder,
 * which blanks all views before writing the rule's non-null fields. The list is the one given to
 * the constructor, held by reference.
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
 * {@link RecyclerView.Adapter} that can display a {@link FirewallResponse2.FirewallRule}.

 */
public class IpFirewallAdapter extends RecyclerView.Adapter<IpFirewallAdapter.IpFirewallViewHolder> {

    /**
     * Shared with the caller, not copied; row count and bound values always reflect its current
     * contents.
     */
    private final List<FirewallResponse2.FirewallRule> items;

    public IpFirewallAdapter(List<FirewallResponse2.FirewallRule> items ) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final IpFirewallViewHolder holder, int position) {
        // Keeps the rule now bound to this holder; a recycled holder gets a new rule here on each
        // bind.
        holder.rule = items.get(position);
        holder.interfaceTypeText.setText("");
        holder.protocolText.setText("");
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

        // Every view is cleared first, so a null field leaves its view empty rather than showing
        // the value from the last rule bound to this reused holder.
        if (items.get(position).getInterfaceType() != null) {
            // Fields are written only when non-null, so a missing value leaves the blank set above
            // rather than stale text from a previous rule.
            holder.interfaceTypeText.setText(items.get(position).getInterfaceType());
        }

        if (items.get(position).getProtocol() != null) {
            holder.protocolText.setText(items.get(position).getProtocol());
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
            // String concatenation converts the action to text, so a value that is not a String
            // still displays its toString form.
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
        }

    @Override
    public IpFirewallViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        // Inflating against parent without attaching gives the row correct layout parameters and
        // lets RecyclerView decide when to add it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_ip_firewall, parent, false);
        IpFirewallViewHolder ruleViewHolder = new IpFirewallViewHolder(view);
        // Stops any animation left on the newly inflated row before RecyclerView uses it.
        view.clearAnimation();
        return ruleViewHolder;
    }

    @Override
    public int getItemCount() {
        // Matches the current size of the shared list, so a removal without a notify call can
        // leave a bind asking for a position past the end.
        return items.size();
    }

    /**
     * Caches the row's views so binding avoids repeated tree searches; being non-static, it also
     * references its adapter.
     */
    public class IpFirewallViewHolder extends RecyclerView.ViewHolder {

        public final  TextView interfaceTypeText;
        public final TextView protocolText;
        public final TextView applicationsText;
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
        public FirewallResponse2.FirewallRule rule;

        public IpFirewallViewHolder(View view) {
            super(view);
            // Each id must name a TextView in fragment_ip_firewall; a view of another type makes
            // this cast throw when the holder is built.
            interfaceTypeText = (TextView) view.findViewById(R.id.interfaceType);
            protocolText = (TextView) view.findViewById(R.id.protocol);
            applicationsText = (TextView) view.findViewById(R.id.applications);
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
        }

        @Override
        public String toString() {
            // Adds the displayed name, in quotes, after the base holder description.
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }
}
