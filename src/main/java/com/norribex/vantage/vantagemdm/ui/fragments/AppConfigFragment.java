/*
 * Shows the managed configuration stored for one app package. newInstance stores the column count
 * and package name in the arguments, and onCreate copies them into fields. onCreateView reads the
 * stored string for that package from ManagedAppsConfigStore, Base64-decodes it and parses the
 * JSON with Gson into a ConfigurationGroup. Its configuration items then go to an AppConfigAdapter
 * shown as a list or grid.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.content.Context;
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
import com.norribex.vantage.vantagemdm.blockprefs.ManagedAppsConfigStore;
import com.norribex.vantage.vantagemdm.model.ConfigurationGroup;
import com.norribex.vantage.vantagemdm.model.ConfigurationGroup.ConfigurationItem;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class AppConfigFragment extends Fragment {

    private int mColumnCount = 4;
    /**
     * Empty until onCreate reads the argument. The store lookup in onCreateView uses whatever
     * value is here at that point.
     */
    private String packageName = "";

    public AppConfigFragment() {
        // Empty constructor needed for instantiation
    }

    public static AppConfigFragment newInstance(int columnCount,String packageName) {
        AppConfigFragment fragment = new AppConfigFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putString("package-name", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt("column-count");
            // getString returns null when the key is missing, so the lookup then gets a null
            // package name.
            packageName = getArguments().getString("package-name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_config_list, container, false);
        try {
            List<ConfigurationItem> configs = new ArrayList<>();
            String config = ManagedAppsConfigStore.getManagedAppsConfiguration(getContext(),packageName);
            // Strings of five characters or fewer count as no configuration, and the list stays
            // empty. For example, a six-character value is decoded, but a five-character one is
            // not.
            if(config != null && config.length() > 5){
                AppLogger.logInfo("[AppConfigFragment] inside onCreateView() config is not null");
                // The decoded bytes become a String in the platform default charset. Malformed
                // Base64 throws IllegalArgumentException, which the catch below logs.
                ConfigurationGroup clips = new Gson().fromJson(new String(Base64.decode(config, Base64.DEFAULT)), ConfigurationGroup.class);
                // Replaces the empty list with the parsed group's own list.
                configs = clips.getConfigurations();
            }

            // Set the adapter
            if (view instanceof RecyclerView) {
                Context context = view.getContext();
                RecyclerView recyclerView = (RecyclerView) view;
                if (mColumnCount <= 1) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                }
                recyclerView.setAdapter( new AppConfigAdapter( configs ));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(getContext()).log("[WebClipFragment] inside onCreateView() Exception is :" + e.toString());
        }

        return view;
    }
}
