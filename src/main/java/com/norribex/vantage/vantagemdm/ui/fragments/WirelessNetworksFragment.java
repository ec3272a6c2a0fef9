/*
 * Shows the stored Wi-Fi configuration on one screen as two lists, saved networks and saved
 * certificates. onCreate takes an optional column count from the arguments written by newInstance.
 * onCreateView inflates a layout with two RecyclerViews and loads networks from the
 * "wirelessNetworks" entry and certificates from "wirelessNetworks_cert" in the preference store.
 * It binds them through WirelessNetworkAdapter and CertificateAdapter, with the same column count
 * for both lists. Any failure is logged and the inflated view is still returned, possibly with one
 * or both lists left without an adapter.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.model.NetworkConfigResponse;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 */
public class WirelessNetworksFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Columns for both lists; 1 or less gives single-column lists, and 4 is kept when no arguments
     * are set.
     */
    private int mColumnCount = 4;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WirelessNetworksFragment() {
    }

    /**
     * Stores the count in the arguments bundle so it survives the framework recreating the
     * fragment through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static WirelessNetworksFragment newInstance(int columnCount) {
        WirelessNetworksFragment fragment = new WirelessNetworksFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wireless_networks_list, container, false);
        try {
            // Both lists are found by id inside the inflated layout. If either id is missing, the
            // later setLayoutManager call throws and the catch block logs it.
            RecyclerView wifiConfigRecyclerView = (RecyclerView) view.findViewById(R.id.wifConfigRV);
            RecyclerView wifiCertRecyclerView = (RecyclerView) view.findViewById(R.id.wifiCertRV);
            List<NetworkConfigResponse.NetworkData.WifiNetwork> networks = new ArrayList<>();
            List<NetworkConfigResponse.NetworkData.CertificateEntry> certificateList = new ArrayList<>();
            PreferenceStore preferenceStore = new PreferenceStore(getActivity());
            // Each stored value is cast to the requested model type. A null map leaves that list
            // empty, and the certificate list is loaded the same way from its own key.
            Map<Integer,Object> wifiMap = preferenceStore.getObjectMap("wirelessNetworks", NetworkConfigResponse.NetworkData.WifiNetwork.class);
            if (wifiMap != null) {
                for (Map.Entry<Integer, Object> entry : wifiMap.entrySet()) {
                    AppLogger.logInfo("[EmailFragment] inside onCreateView() "+entry.getValue());
                    networks.add((NetworkConfigResponse.NetworkData.WifiNetwork) entry.getValue());
                }
            }
            Map<Integer,Object> certMap = preferenceStore.getObjectMap("wirelessNetworks_cert", NetworkConfigResponse.NetworkData.CertificateEntry.class);
            if (certMap  != null) {
                for (Map.Entry<Integer, Object> entry : certMap.entrySet()) {
                    AppLogger.logInfo("[EmailFragment] inside onCreateView() "+entry.getValue());
                    certificateList.add((NetworkConfigResponse.NetworkData.CertificateEntry) entry.getValue());
                }
            }

            // set up the RecyclerView
            if (mColumnCount <= 1) {
                wifiConfigRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                wifiConfigRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mColumnCount));
            }
            // The network list is fully set up before the certificate list is touched, so a
            // failure in the certificate half still leaves the networks shown.
            wifiConfigRecyclerView.setAdapter(new WirelessNetworkAdapter(networks));
            if (mColumnCount <= 1) {
                wifiCertRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                wifiCertRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mColumnCount));
            }
            wifiCertRecyclerView.setAdapter(new CertificateAdapter(certificateList));
        }catch (Exception ex) {
            ErrorLogger.getInstance(getActivity())
                    .logError("[WirelessNetworksFragment] inside onCreateView() Exception is :" + ex.toString());
        }
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so mColumnCount is final by the time both layout managers are
        // built.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }
}
