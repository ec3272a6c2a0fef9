/*
 * Shows stored APN entries in a list or grid. newInstance puts the column count in the fragment
 * arguments, and onCreate reads it back. onCreateView then loads every AppDetails object stored
 * under the "apn" key in PreferenceStore and hands the list to an ApnAdapter.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.model.AppGroupModel.AppDetails;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApnListFragment extends Fragment {

    /**
     * Used when no arguments are set. A value of 1 or less gives a single-column list, and
     * anything larger gives a grid with that many columns.
     */
    private int mColumnCount = 4;

    public ApnListFragment() {
        // Empty constructor needed for instantiation
    }

    /**
     * The count goes in the arguments rather than a field because the framework keeps arguments
     * when it recreates the fragment through the empty constructor.
     */
    public static ApnListFragment newInstance(int columnCount) {
        ApnListFragment fragment = new ApnListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 for a missing key, which the layout choice below treats as a single
            // column.
            mColumnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apn_list, container, false);
        try {
            List<AppDetails> apps = new ArrayList<>();

            PreferenceStore pref = new PreferenceStore(getContext());
            // Values come back typed as Object and are cast to AppDetails below. The Integer keys
            // are not used, so rows follow the map's iteration order, and a null map leaves the
            // list empty.
            Map<Integer, Object> list = pref.getObjectMap("apn", AppDetails.class);
            if(list!= null) {
                for (Map.Entry<Integer, Object> entry : list.entrySet()) {
                    AppLogger.logInfo("[EmailFragment] inside onCreateView() " + entry.getValue());
                    apps.add((AppDetails) entry.getValue());
                }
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
                recyclerView.setAdapter( new ApnAdapter( apps ));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(getContext()).log("[WebClipFragment] inside onCreateView() Exception is :" + e.toString());
        }

        return view;
    }
}
