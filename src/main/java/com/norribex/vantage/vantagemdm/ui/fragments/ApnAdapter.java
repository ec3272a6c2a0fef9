/*
 * Shows a list of APN settings, held as AppDetails items, as rows in a RecyclerView. The
 * RecyclerView calls onCreateViewHolder to inflate a row and look up its fourteen text views once.
 * It then calls onBindViewHolder to fill that row for a position, and getItemCount to size the
 * list. The adapter keeps the list it was given and does not copy it. Nothing in this class tells
 * the RecyclerView when that list changes.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.model.AppGroupModel.AppDetails;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

public class ApnAdapter extends RecyclerView.Adapter<ApnAdapter.ApnViewHolder>  {

    /**
     * The list passed to the constructor, held by reference. Positions index straight into it, so
     * it must not be null, and its size sets the row count.
     */
    private final List<AppDetails> apns;

    public ApnAdapter(List<AppDetails> items) {
        apns = items;
    }

    @Override
    public ApnAdapter.ApnViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself. The
        // parent is still passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_apn, parent, false);
        ApnViewHolder viewHolder = new ApnViewHolder(view);
        // Clears any animation left on the new row view before it is handed back.
        view.clearAnimation();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ApnAdapter.ApnViewHolder holder,
                                 int position) {
        // Kept on the holder so code that has the holder can reach the item it shows.
        holder.apn = apns.get(position);
        // Holders are reused for other positions, so without these resets a recycled row would
        // keep text from the item it showed before.
        holder.apnView.setText("");
        holder.accessPointNameView.setText("");
        holder.accessPointPasswordView.setText("");
        holder.accessPointUserNameView.setText("");
        holder.authTypeView.setText("");
        holder.mccView.setText("");
        holder.mmsProxyView.setText("");
        holder.mmscView.setText("");
        holder.mncView.setText("");
        holder.passwordView.setText("");
        holder.proxyServerView.setText("");
        holder.proxyServerPortView.setText("");
        holder.typeView.setText("");
        holder.userNameView.setText("");


        // Each field is written only when its value is non-null. Every view is cleared first, so a
        // null value leaves that view empty.
        if (apns.get(position).getAccessPointName() != null) {
            holder.accessPointNameView.setText(apns.get(position).getAccessPointName());
        }

        if (apns.get(position).getAccessPointUserName() != null) {
            holder.accessPointUserNameView.setText(apns.get(position).getAccessPointUserName());
        }

        if (apns.get(position).getUserName() != null) {
            holder.userNameView.setText(apns.get(position).getUserName());
        }

        if (apns.get(position).getAccessPointPassword() != null) {
            holder.accessPointPasswordView.setText(apns.get(position).getAccessPointPassword());
        }

        if (apns.get(position).getPassword() != null) {
            holder.passwordView.setText(apns.get(position).getPassword());
        }

        if (apns.get(position).getProxyServer() != null) {
            holder.proxyServerView.setText(apns.get(position).getProxyServer());
        }

        if (apns.get(position).getProxyServerPort() != null) {
            holder.proxyServerPortView.setText(apns.get(position).getProxyServerPort());
        }

        if (apns.get(position).getAuthType() != null) {
            // These fields are joined to an empty string, which turns a non-String value into its
            // text form. For example, a value of 310 shows as "310". The null checks keep the join
            // from ever producing the text "null".
            holder.authTypeView.setText(""+ apns.get(position).getAuthType());
        }

        if (apns.get(position).getMnc() != null) {
            holder.mncView.setText(apns.get(position).getMnc());
        }

        if (apns.get(position).getMcc() != null) {
            holder.mccView.setText(""+ apns.get(position).getMcc());
        }

        if (apns.get(position).getMmsProxy() != null) {
            holder.mmsProxyView.setText(""+ apns.get(position).getMmsProxy());
        }

        if (apns.get(position).getType() != null) {
            holder.typeView.setText(""+ apns.get(position).getType());
        }

        if (apns.get(position).getUserName() != null) {
            holder.userNameView.setText(apns.get(position).getUserName());
        }

        if (apns.get(position).getApn() != null) {
            holder.apnView.setText(apns.get(position).getApn());
        }

        if (apns.get(position).getMmsc() != null) {
            holder.mmscView.setText(""+ apns.get(position).getMmsc());
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list size, so an empty list shows no rows.
        return apns.size();
    }

    /**
     * Finds the row's text views once per inflated row, so binding does not search the view tree
     * again.
     */
    public class ApnViewHolder extends RecyclerView.ViewHolder {
        public final TextView apnView;
        public final TextView accessPointNameView;
        public final TextView accessPointPasswordView;
        public final TextView accessPointUserNameView;
        public final TextView authTypeView;
        public final TextView mccView;
        public final TextView mmsProxyView;
        public final TextView mmscView;
        public final TextView mncView;
        public final TextView passwordView;
        public final TextView proxyServerView;
        public final TextView proxyServerPortView;
        public final TextView typeView;
        public final TextView userNameView;
        /**
         * The item last bound to this holder, replaced on each call to onBindViewHolder.
         */
        public AppDetails apn;

        public ApnViewHolder(View view) {
            super(view);

            // Each id must exist in fragment_apn. A missing id gives a null view, and the setText
            // calls in onBindViewHolder would then throw.
            apnView = view.findViewById(R.id.APN);
            accessPointNameView = view.findViewById(R.id.accessPointName);
            accessPointPasswordView = view.findViewById(R.id.accessPointPassword);
            accessPointUserNameView = view.findViewById(R.id.accessPointUserName);
            authTypeView = view.findViewById(R.id.AuthType);
            mccView = view.findViewById(R.id.MCC);
            mmsProxyView = view.findViewById(R.id.MMSProxy);
            mmscView = view.findViewById(R.id.MMSC);
            mncView = view.findViewById(R.id.MNC);
            passwordView = view.findViewById(R.id.password);
            proxyServerView = view.findViewById(R.id.proxyServer);
            proxyServerPortView = view.findViewById(R.id.proxyServerPort);
            typeView = view.findViewById(R.id.Type);
            userNameView = view.findViewById(R.id.userName);
        }

        /**
         * Reports the access point name currently shown.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + accessPointNameView.getText() + "'";
        }
    }
}
