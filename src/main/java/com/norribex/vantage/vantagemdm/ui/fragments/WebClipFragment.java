/*
 * Shows the stored web clips as a list or grid. onCreate reads an optional column count from the
 * arguments written by newInstance, keeping the default of four otherwise. onCreateView then
 * inflates the list layout, loads every saved web clip from the preference store under the
 * "webClips" key and hands them to a WebClipAdapter. Any exception during loading or setup is
 * logged and the inflated view is still returned, so the screen comes up without rows instead of
 * failing.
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
import com.norribex.vantage.vantagemdm.model.WebClip;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 */
public class WebClipFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Number of grid columns; 1 or less selects a single-column linear list. It stays 4 unless the
     * arguments supply another value.
     */
    private int mColumnCount = 4;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WebClipFragment() {
    }

    /**
     * Puts the column count in the arguments bundle rather than a field, so the value survives the
     * framework recreating the fragment through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static WebClipFragment newInstance(int columnCount) {
        WebClipFragment fragment = new WebClipFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_clip_list, container, false);
        try {
            List<WebClip> webClips = new ArrayList<>();
            PreferenceStore preferenceStore = new PreferenceStore(getActivity());
            // Each stored value is cast to WebClip, and the list follows the order in which the
            // returned map iterates. A null map leaves the list empty.
            Map<Integer, Object> objectMap = preferenceStore.getObjectMap("webClips", WebClip.class);
            if (objectMap != null) {
                for (Map.Entry<Integer, Object> entry : objectMap.entrySet()) {
                    WebClip webClip = (WebClip) entry.getValue();
                    webClips.add(webClip);
                }
            }
            // Layout manager and adapter are set only when the root of the inflated layout is
            // itself a RecyclerView; otherwise the view is returned without an adapter.
            if (view instanceof RecyclerView) {
                Context context = view.getContext();
                RecyclerView recyclerView = (RecyclerView) view;
                // For example, a count of 4 gives a four-column GridLayoutManager, while 0 or 1
                // gives a vertical LinearLayoutManager.
                if (mColumnCount <= 1) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                }
                recyclerView.setAdapter(new WebClipAdapter(webClips));
            }
        }catch (Exception ex) {
            ErrorLogger.getInstance(getActivity())
                    .logError("[WebClipFragment] inside onCreateView() Exception is :" + ex.toString());
        }
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the count is settled before the layout manager is chosen.
        // Without arguments, as when built through the public constructor, the default of 4
        // remains.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }
}
