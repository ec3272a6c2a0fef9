/*
 * Binds a list of raw log entries to a RecyclerView, one row per entry showing its type, name,
 * value, status and a formatted timestamp. The constructor stores the list in a static field, so
 * every instance reads the list passed most recently. onCreateViewHolder inflates each row into a
 * RawLogViewHolder, and the two onBindViewHolder overloads fill it. Errors while binding or
 * counting are written to ErrorLogger rather than thrown.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.model.RawLogEntry;
import com.norribex.vantage.vantagemdm.model.RawLogModelDao;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

public class RawLogAdapter extends RecyclerView.Adapter<RawLogAdapter.RawLogViewHolder> {
    /**
     * Static, so it is shared by all instances and replaced each time the constructor runs; the
     * caller's list is kept by reference.
     */
    static List<RawLogEntry> logs;
    Context context;

    public class RawLogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Looked up once per inflated row so binding does not search the view tree again.
         */
        TextView typeText, nameText,positionText,detailText,statusText,timeText;

        public RawLogViewHolder(View view) {
            super(view);
            typeText = (TextView) view.findViewById(R.id.type);
            nameText = (TextView)view.findViewById(R.id.name);
            positionText = (TextView)view.findViewById(R.id.position);
            detailText = (TextView)view.findViewById(R.id.detail);
            statusText = (TextView)view.findViewById(R.id.status);
            timeText = (TextView)view.findViewById(R.id.time);
            LinearLayout clickLayout = (LinearLayout) view.findViewById(R.id.click_layout);
        }

        @Override
        public void onClick(View view) {

        }

    }

    @Override
    public void onBindViewHolder(RawLogViewHolder holder, int position, List<Object> payloads) {
        // The base payload version calls the two-argument onBindViewHolder, so the full bind runs
        // first and the position text is then written again.
        super.onBindViewHolder(holder, position, payloads);
        holder.positionText.setText(position+"");
    }

    public RawLogAdapter(Context context,List<RawLogEntry> models, RawLogModelDao modelDao) {
        this.context = context;
        logs = models;
    }



    @Override
    public RawLogAdapter.RawLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false applies the layout params from the XML root
        // while letting RecyclerView attach the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_logs_list_layout, viewGroup, false);
        RawLogAdapter.RawLogViewHolder holder = new RawLogAdapter.RawLogViewHolder(itemView);
        itemView.clearAnimation();
        return holder;
    }

    @Override
    public void onBindViewHolder(RawLogViewHolder holder, final int position) {
        try {
            AppLogger.logInfo("[App_Setting_Adapter] START onBindViewHolder() ");
            holder.positionText.setText(position+"");
            holder.typeText.setText("Type : " +logs.get(position).getType());
            holder.nameText.setText("Name : " +logs.get(position).getName());
            holder.detailText.setText("Value : " +logs.get(position).getValue());
            holder.statusText.setText("Status : " +logs.get(position).getStatus());
            // The timestamp format is chosen by the type code passed to MpcUtil.formatDateByType.
            String time = MpcUtil.formatDateByType(21,logs.get(position).getDateTime());
            holder.timeText.setText("Date & Time : " +time);
            AppLogger.logInfo("[App_Setting_Adapter] END onBindViewHolder() ");
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[App_Setting_Adapter] inside onBindViewHolder() Exception is :"+e.toString());
        }

    }

    @Override
    public int getItemCount() {
        try {
            // If logs is null, size() throws and the catch logs it and returns -1.
            return logs.size();
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[App_Setting_Adapter] inside getItemCount() Exception is :"+e.toString());
            return -1;
        }
    }
}
