/*
 * Shows entries in a RecyclerView with a checkbox that reflects each entry's allowed flag, and
 * flips that flag when a row is tapped. The constructor keeps the list in a static field shared by
 * all instances. onBindViewHolder sets the name and checkbox, writes the position into
 * positionText, and attaches a click listener. That listener toggles the flag in memory, updates
 * the checkbox, logs the change and saves the new value through
 * DatabaseHelper.updateCategoryAllowed. Exceptions while binding are logged, not thrown.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.model.AppInfo;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

public class VpnSettingAdapter extends RecyclerView.Adapter<VpnSettingAdapter.VpnViewHolder> {
    /**
     * Static, so it is shared by every instance and replaced on each construction; the caller's
     * list object is kept as is.
     */
    static List<AppInfo> apps;
    Context context;

    public class VpnViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView appNameText,positionText;
        CheckBox statusCheckBox;
        /**
         * The row area that receives taps; the checkbox only displays the state.
         */
        RelativeLayout clickLayout;

        public VpnViewHolder(View view) {
            super(view);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView lockIcon =(ImageView) view.findViewById(R.id.lock_icon);
            appNameText = (TextView) view.findViewById(R.id.app_name);
            positionText = (TextView)view.findViewById(R.id.position);
            statusCheckBox = (CheckBox)view.findViewById(R.id.app_status_cb);
            clickLayout = (RelativeLayout) view.findViewById(R.id.click_layout);
        }

        @Override
        public void onClick(View view) {

        }

    }

    public VpnSettingAdapter(Context context,List<AppInfo> categories) {
        this.context = context;
        apps = categories;
    }



    @Override
    public VpnViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot false lets RecyclerView attach the row while the parent still supplies the
        // layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vpn_setting_list_layout, viewGroup, false);
        VpnViewHolder holder = new VpnViewHolder(itemView);
        itemView.clearAnimation();
        return holder;
    }

    @Override
    public void onBindViewHolder(final VpnViewHolder holder, final int position) {
        try {
            AppLogger.logInfo("[VPN_Setting_Adapter] START onBindViewHolder() ");
            // Stored as text so the click listener can read the row index back from the view.
            holder.positionText.setText(position+"");
            holder.appNameText.setText(apps.get(position).getName());
            // An allowed value of 1 means checked; any other value shows unchecked.
            if(apps.get(position).getAllowed() == 1){
                holder.statusCheckBox.setChecked(true);
            }else {
                holder.statusCheckBox.setChecked(false);
            }

            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag index is parsed from positionText, while the name and id used for
                    // logging and saving come from the position captured at bind time.
                    if(apps.get(Integer.parseInt(holder.positionText.getText().toString())).getAllowed() == 1){
                        holder.statusCheckBox.setChecked(false);
                        // Order on a tap of an allowed entry: the checkbox unchecks, the flag
                        // becomes 0, BLOCKED is logged, and the entry's id is saved with 0; the
                        // else branch mirrors this with 1.
                        apps.get(Integer.parseInt(holder.positionText.getText().toString())).setAllowed(0);
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Adapter] inside onClick() BLOCKED : " + apps.get(position).getName());
                        DatabaseHelper.getInstance(context).updateCategoryAllowed(apps.get(position).getId(),0);
                    }else {
                        holder.statusCheckBox.setChecked(true);
                        apps.get(Integer.parseInt(holder.positionText.getText().toString())).setAllowed(1);
                        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[App_Setting_Adapter] inside onClick() ALLOWED : " + apps.get(position).getName());
                        DatabaseHelper.getInstance(context).updateCategoryAllowed(apps.get(position).getId(),1);
                    }
                }
            });
            AppLogger.logInfo("[App_Setting_Adapter] END onBindViewHolder() ");
        }catch (Exception e){
            // Binding failures are logged, and the row keeps whatever was set before the failure.
            ErrorLogger.getInstance(context).log("[App_Setting_Adapter] inside onBindViewHolder() Exception is :"+e.toString());
        }

    }

    @Override
    public int getItemCount() {
        try {
            // If apps is null, size() throws and the catch logs it and returns -1.
            return apps.size();
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[App_Setting_Adapter] inside getItemCount() Exception is :"+e.toString());
            return -1;
        }
    }
}
