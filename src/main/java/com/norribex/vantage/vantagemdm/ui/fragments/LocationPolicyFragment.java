/*
 * Shows the stored activation interval in an input field. onCreateView reads it from ConfigStore2
 * with the application context and writes it into the field. Nothing here saves edits back.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

public class LocationPolicyFragment extends Fragment {

    /**
     * Set in onCreateView, and null until the view exists.
     */
    private EditText intervalInput;

    public LocationPolicyFragment() {
        // Empty constructor needed for instantiation
    }

    public static LocationPolicyFragment newInstance() {
        LocationPolicyFragment fragment = new LocationPolicyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_policy, container, false);

        try {
            intervalInput = (EditText) view.findViewById(R.id.locationInterval);
            String interval = ConfigStore2.getActivationInterval( MyApplication.getAppContext());

            // Written without a null check. TextView shows a null text as empty.
            intervalInput.setText(interval);
        } catch (Exception e) {
            // A failure is logged, and the view is returned with the field as the layout left it.
            ErrorLogger.getInstance(MyApplication.getAppContext()) .log("[] inside onCreateView() Exception is :" + e.toString());
        }

        return view;
    }



}
