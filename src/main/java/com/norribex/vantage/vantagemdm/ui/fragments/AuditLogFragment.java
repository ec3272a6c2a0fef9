/*
 * Shows the stored audit log level in an input field. onCreateView inflates the layout, reads the
 * AUDIT_LOG_LEVELTYPE entry from ConfigStore2 with the application context, and writes it into the
 * field when one is stored. Nothing here saves edits back.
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

public class AuditLogFragment extends Fragment {

    /**
     * Set in onCreateView, and null until the view exists.
     */
    private EditText logLevelInput;

    public AuditLogFragment() {
        // Empty constructor needed for instantiation
    }

    /**
     * Takes no arguments, because the shown value comes from the stored setting each time the view
     * is built.
     */
    public static AuditLogFragment newInstance() {
        AuditLogFragment fragment = new AuditLogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audit_log, container, false);
        try{
            logLevelInput = (EditText) view.findViewById(R.id.auditLogType);
            String log = ConfigStore2.getConfiguration( MyApplication.getAppContext(),"AUDIT_LOG_LEVELTYPE");
            // With no stored value, the field keeps whatever text the layout gives it.
            if(log != null){
               logLevelInput.setText(log);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()) .log("[] inside onCreateView() Exception is :" + e.toString());
        }
        return view;
    }
}
