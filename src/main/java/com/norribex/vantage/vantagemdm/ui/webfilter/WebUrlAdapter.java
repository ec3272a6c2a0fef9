/*
 * Lists web filter entries; each row shows a title, a URL, an allowed-or-blocked icon and a delete
 * image. The adapter reads rows straight from the list it is given. Taps on the delete image go to
 * the supplied OnItemClickListener with the row position, and removing the item and refreshing the
 * adapter are left to that listener. Errors while binding a row are logged instead of thrown.
 */
package com.norribex.vantage.vantagemdm.ui.webfilter;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class WebUrlAdapter extends RecyclerView.Adapter<WebUrlAdapter.WebUrlViewHolder> {

    /**
     * Backing list shared with the caller. Binding and getItemCount read it directly, so the
     * caller's changes appear once the adapter is notified.
     */
    List<WebUrlItem> items;
    Context context;
    /**
     * Receives delete taps. It must be non-null, because the click handler calls it without a
     * check.
     */
    private OnItemClickListener listener;
    private List<WebUrlItem> webUrlItems = new ArrayList<WebUrlItem>();
    public WebUrlAdapter(Context context, List<WebUrlItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        Application application = (Application) context.getApplicationContext();
    }


    @Override
    public WebUrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_url_list_layout, parent, false);
        WebUrlViewHolder vh = new WebUrlViewHolder(v);
        v.clearAnimation();
        return vh;
    }




    @Override
    public void onBindViewHolder(WebUrlViewHolder holder, int position) {
        try {
            AppLogger.logInfo("[Bed_Adapter] START onBindViewHolder() ");
            holder.titleView.setText(items.get(position).getTitle());
            holder.urlView.setText(items.get(position).getUrl());
            // Status is compared without regard to case, so "ALLOWED" or "allowed" shows the
            // checked icon and any other value shows the other icon. A null status throws here and
            // is caught below, which leaves the row partly bound.
            if (items.get(position).getStatus().equalsIgnoreCase("ALLOWED")) {
                holder.allowBlockImage.setImageDrawable(context.getDrawable(R.drawable.circle_icons8_checked_25));
            } else {
                holder.allowBlockImage.setImageDrawable(context.getDrawable(R.drawable.circle_icons8_against_25));
            }

            // A new listener is set on every bind, replacing the one left from the row's previous
            // item. A tap therefore reports the position this row was last bound to.
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });

            AppLogger.logInfo("[Bed_Adapter] END onBindViewHolder() ");
        }catch (Exception ex) {
            ErrorLogger.getInstance(context)
                    .logError("[Bed_Adapter] inside onBindViewHolder() Exception is :" + ex.toString());
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Caches the row's four views, looked up once when the row is inflated.
     */
    public class WebUrlViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView titleView;
        TextView urlView;
        ImageView deleteImage;
        ImageView allowBlockImage;



        public WebUrlViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            urlView = (TextView) itemView.findViewById(R.id.url);
            deleteImage = (ImageView) itemView.findViewById(R.id.delete_image);
            allowBlockImage = (ImageView) itemView.findViewById(R.id.allow_block);
        }

        @Override
        public void onClick(View v) {
            AppLogger.logInfo("[CustomViewHolder] inside onClick() ");
        }
    }

    /**
     * Implemented by the owner of the list to act on a delete tap at the given adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
