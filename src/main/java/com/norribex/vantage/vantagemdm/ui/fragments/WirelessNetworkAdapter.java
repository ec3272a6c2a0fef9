/*
 * Displays a list of Wi-Fi network configurations in a RecyclerView, one row per network.
 * onCreateViewHolder inflates the row layout, and the holder resolves its eight text views once.
 * onBindViewHolder fills them from the network at the given position, writing strings as they are
 * and the two boolean flags as the words TRUE or FALSE. The list given to the constructor is read
 * directly for both binding and getItemCount.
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

public class WirelessNetworkAdapter extends RecyclerView.Adapter<WirelessNetworkAdapter.WirelessNetworkViewHolder> {


    /**
     * Networks to show, in display order. It must not be null, since getItemCount reads its size.
     */
    private final List<NetworkConfigResponse.NetworkData.WifiNetwork> items;

    public WirelessNetworkAdapter(List<NetworkConfigResponse.NetworkData.WifiNetwork> items) {
        this.items = items;
    }

    @Override
    public WirelessNetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_wireless_networks, parent, false);
        WirelessNetworkViewHolder holder = new WirelessNetworkViewHolder(view);
        // Clears any animation on the newly inflated row before it is returned.
        view.clearAnimation();
        return holder;
    }

    @Override
    public void onBindViewHolder(WirelessNetworkViewHolder holder, int position) {
        // Records which network this row now shows, so code holding the holder can get back to the
        // model.
        holder.item = items.get(position);

        // Nullable strings fall back to an empty string. Both branches set text, so a recycled row
        // never shows the previous network's value.
        if (items.get(position).getSsid() != null) holder.ssidView.setText(items.get(position).getSsid());
        else holder.ssidView.setText("");
        // The boolean flags have no null case, so each is shown as text. For example, an entry
        // with hiddenSsid true and autoConnect false shows TRUE and FALSE in those two views.
        if (items.get(position).isHiddenSsid()) holder.hiddenSsidView.setText("TRUE");
        else holder.hiddenSsidView.setText("FALSE");
        if (items.get(position).getSecurity() != null) holder.securityView.setText(items.get(position).getSecurity());
        else holder.securityView.setText("");
        if (items.get(position).isAutoConnect()) holder.autoConnectView.setText("TRUE");
        else holder.autoConnectView.setText("FALSE");
        if (items.get(position).getPassphrase() != null) holder.passwordView.setText(items.get(position).getPassphrase());
        else holder.passwordView.setText("");
        if (items.get(position).getEapMethod() != null) holder.eapMethodView.setText(items.get(position).getEapMethod());
        else holder.eapMethodView.setText("");
        if (items.get(position).getServerCaRef() != null) holder.serverCaRefView.setText(items.get(position).getServerCaRef());
        else holder.serverCaRefView.setText("");
        if (items.get(position).getClientCertRef() != null) holder.clientCertRefView.setText(items.get(position).getClientCertRef());
        else holder.clientCertRefView.setText("");

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views, looked up once when the row is created so binding skips repeated
     * findViewById calls. item is the network last bound to this row.
     */
    public class WirelessNetworkViewHolder extends RecyclerView.ViewHolder {
        public final TextView hiddenSsidView;
        public final TextView ssidView;
        public final TextView securityView;
        public final TextView autoConnectView;
        public final TextView passwordView;
        public final TextView eapMethodView;
        public final TextView serverCaRefView;
        public final TextView clientCertRefView;
        public NetworkConfigResponse.NetworkData.WifiNetwork item;

        public WirelessNetworkViewHolder(View view) {
            super(view);
            hiddenSsidView = (TextView) view.findViewById(R.id.hiddenSSID);
            ssidView = (TextView) view.findViewById(R.id.SSID);
            securityView = (TextView) view.findViewById(R.id.Security);
            autoConnectView = (TextView) view.findViewById(R.id.AutoConnect);
            passwordView = (TextView) view.findViewById(R.id.password);
            eapMethodView = (TextView) view.findViewById(R.id.eapMethod);
            serverCaRefView = (TextView) view.findViewById(R.id.ServerCARef);
            clientCertRefView = (TextView) view.findViewById(R.id.ClientCertRef);

        }

        /**
         * Debug text: the default holder description followed by the SSID currently shown in the
         * row.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + ssidView.getText() + "'";
        }
    }
}
