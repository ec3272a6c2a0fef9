/*
 * Shows stored mail accounts in a list or grid. newInstance puts the column count in the
 * arguments, and onCreate reads it back before onCreateView runs. onCreateView loads every
 * AccountConfig stored under the "mail" key in PreferenceStore and hands the list to an
 * EmailAdapter.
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
import com.norribex.vantage.vantagemdm.model.AccountConfigResponse;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmailListFragment extends Fragment {

    /**
     * The default when no arguments are set. A value of 1 or less picks a linear list, and larger
     * values a grid with that many columns; for example, 4 puts four accounts on each row.
     */
    private int mColumnCount = 4;

    public EmailListFragment() {
        // Empty constructor needed for instantiation
    }

    /**
     * Unlike fields, arguments are kept when the framework recreates the fragment through the
     * empty constructor.
     */
    public static EmailListFragment newInstance(int columnCount) {
        EmailListFragment fragment = new EmailListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_list, container, false);
        try {
            List<AccountConfigResponse.AccountConfig> accounts = new ArrayList<>();

            PreferenceStore pref = new PreferenceStore(getContext());
            // Values are cast to AccountConfig below. The Integer keys are ignored, so rows follow
            // the map's iteration order, and a null map leaves the list empty.
            Map<Integer, Object> list = pref.getObjectMap("mail", AccountConfigResponse.AccountConfig.class);
            if(list!= null) {
                for (Map.Entry<Integer, Object> entry : list.entrySet()) {
                    AppLogger.logInfo("[EmailFragment] inside onCreateView() " + entry.getValue());
                    accounts.add((AccountConfigResponse.AccountConfig) entry.getValue());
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
                recyclerView.setAdapter( new EmailAdapter( accounts ));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(getContext()).log("[WebClipFragment] inside onCreateView() Exception is :" + e.toString());
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 for a missing key, which selects the single-column list.
            mColumnCount = getArguments().getInt("column-count");
        }
    }
}
