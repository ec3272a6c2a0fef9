/*
 * Shows the stored firewall configuration as two lists, one of profiles and one of rules.
 * onCreateView reads the "defenderFirewall" entry from ConfigStore2, Base64-decodes it and parses
 * the JSON with Gson into FirewallResponse2. It copies the profiles and rules from that data into
 * the domains and ipAddresses fields. Each non-null list then gets its own layout manager, chosen
 * from the same column count, and its own adapter. FirewallAdapter serves the profiles in
 * domainsList, and IpFirewallAdapter serves the rules in ipList.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.model.FirewallResponse2;
import com.norribex.vantage.vantagemdm.ui.FirewallAdapter;
import com.norribex.vantage.vantagemdm.ui.IpFirewallAdapter;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class FirewallFragment extends Fragment {
    /**
     * Starts empty, so with no stored configuration both lists still get adapters and show no
     * rows.
     */
    List<FirewallResponse2.FirewallProfile> domains = new ArrayList<>();
    /**
     * Replaced by the parsed rules list, which can be null if the data has none. A null list skips
     * that list's setup.
     */
    List<FirewallResponse2.FirewallRule> ipAddresses = new ArrayList<>();
    /**
     * Applies to both lists: 1 or less gives a single column, and anything else a grid with that
     * many columns.
     */
    private int mColumnCount = 4;

    public FirewallFragment() {
        // Empty constructor needed for instantiation
    }

    public static FirewallFragment newInstance(int columnCount) {
        FirewallFragment fragment = new FirewallFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firewall_list, container, false);

        try {

        // Both ids must exist in fragment_firewall_list. A missing one gives null, and
        // setLayoutManager then throws into the catch below.
        RecyclerView domainRecyclerView = (RecyclerView) view.findViewById(R.id.domainsList);
        RecyclerView ipRecyclerView = (RecyclerView) view.findViewById(R.id.ipList);

        String defenderConfiguration = ConfigStore2.getConfiguration( MyApplication.getAppContext(),"defenderFirewall");
            FirewallResponse2 clips = null;
            // Values of five characters or fewer count as no configuration, and the empty starting
            // lists are kept.
            if(defenderConfiguration != null && defenderConfiguration.length() > 5){
                // Malformed Base64 or JSON throws here, which skips both adapters.
                clips = new Gson().fromJson(new String(Base64.decode(defenderConfiguration, Base64.DEFAULT)), FirewallResponse2.class);
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[FirewallFragment] inside onCreateView() " + "done");

                // Without data, the fields keep the lists they already hold.
                if(clips != null && clips.getData() != null) {
                    domains = clips.getData().getProfiles();
                    ipAddresses = clips.getData().getRules();
                }
            }

            // Each list is set up separately, so a null profile list does not stop the rules from
            // showing.
            if (domains !=null ) {
                if (mColumnCount <= 1) {
                    domainRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else {
                    domainRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
                }
                domainRecyclerView.setAdapter(new FirewallAdapter(domains));
            }

            if (ipAddresses !=null ) {
                if (mColumnCount <= 1) {
                    ipRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else {
                    ipRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
                }
                ipRecyclerView.setAdapter(new IpFirewallAdapter(ipAddresses));
            }

        } catch (Exception e) {
            // Any failure is logged, and the view is returned even if neither list got an adapter.
            ErrorLogger.getInstance(getContext()).log("[FirewallFragment] inside onCreateView() Exception is :" + e.toString());
        }

        return view;
    }
}
