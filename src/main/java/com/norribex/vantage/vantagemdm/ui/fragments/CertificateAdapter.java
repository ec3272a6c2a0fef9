/*
 * Displays a list of certificate entries in a RecyclerView, one row per entry. onCreateViewHolder
 * inflates the row layout, and the holder looks up its four text views once. onBindViewHolder then
 * copies the key, certificate, GUID and type of the entry at the given position into those views.
 * The constructor's list is kept by reference, so its size drives getItemCount and later changes
 * to it show once the adapter is notified.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.model.NetworkConfigResponse;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.CertificateViewHolder> {


    /**
     * Rows to show, in display order. It must not be null, since getItemCount reads its size
     * directly.
     */
    private final List<NetworkConfigResponse.NetworkData.CertificateEntry> items;

    public CertificateAdapter(List<NetworkConfigResponse.NetworkData.CertificateEntry> items) {
        this.items = items;
    }

    @Override
    public CertificateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // RecyclerView while leaving the attaching to RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_wireless_networks_certificate, parent, false);
        CertificateViewHolder holder = new CertificateViewHolder(view);
        // Clears any animation on the freshly inflated row before it is handed to RecyclerView.
        view.clearAnimation();
        return holder;
    }

    @Override
    public void onBindViewHolder(CertificateViewHolder holder, int position) {
        // Keeps the bound entry on the holder, so code that has the holder can reach the model
        // without the position.
        holder.item = items.get(position);

        // Each field falls back to an empty string when null. Both branches set text because rows
        // are recycled, so a reused row never keeps the previous entry's value.
        if (items.get(position).getKey() != null) holder.keyView.setText(items.get(position).getKey());
        else holder.keyView.setText("");
        if (items.get(position).getCertificate() != null) holder.certificateView.setText(items.get(position).getCertificate());
        else holder.certificateView.setText("");
        if (items.get(position).getGuid() != null) holder.guidView.setText(items.get(position).getGuid());
        else holder.guidView.setText("");
        if (items.get(position).getType() != null) holder.typeView.setText(items.get(position).getType());
        else holder.typeView.setText("");

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CertificateViewHolder extends RecyclerView.ViewHolder {
        public final TextView keyView;
        public final TextView certificateView;
        public final TextView guidView;
        public final TextView typeView;
        public NetworkConfigResponse.NetworkData.CertificateEntry item;

        public CertificateViewHolder(View view) {
            super(view);
            keyView = (TextView) view.findViewById(R.id.key);
            certificateView = (TextView) view.findViewById(R.id.certificate);
            guidView = (TextView) view.findViewById(R.id.GUID);
            typeView = (TextView) view.findViewById(R.id.Type);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + keyView.getText() + "'";
        }
    }
}
