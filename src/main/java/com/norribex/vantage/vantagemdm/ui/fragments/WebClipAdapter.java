/*
 * Shows web clips as rows of label and URL in a RecyclerView. onCreateViewHolder inflates a row
 * and finds its two text views, and onBindViewHolder writes one clip's label and URL into them.
 * getItemCount sizes the list from the list given to the constructor.
 */
package com.norribex.vantage.vantagemdm.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.model.WebClip;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

public class WebClipAdapter extends RecyclerView.Adapter<WebClipAdapter.WebClipViewHolder>  {

    /**
     * Held by reference, not copied, and must not be null.
     */
    private final List<WebClip> clips;

    public WebClipAdapter(List<WebClip> items) {
        clips = items;
    }

    @Override
    public WebClipAdapter.WebClipViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_web_clip, parent, false);
        WebClipViewHolder viewHolder = new WebClipViewHolder(view);
        view.clearAnimation();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final WebClipAdapter.WebClipViewHolder holder,
                                 int position) {
        holder.clip = clips.get(position);
        // Both texts are overwritten on every bind, so a recycled row never keeps an earlier
        // clip's text. A null value shows as empty.
        holder.labelView.setText(clips.get(position).getLabel());
        holder.urlView.setText(clips.get(position).getUrl());
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    public class WebClipViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelView;
        public final TextView urlView;

        /**
         * The clip last bound to this row, replaced on each bind.
         */
        public WebClip clip;

        public WebClipViewHolder(View view) {
            super(view);

            labelView = (TextView) view.findViewById(R.id.label);
            urlView = (TextView) view.findViewById(R.id.url);
        }

        @Override
        public String toString() {
            // The debug text shows the URL currently displayed in the row.
            return super.toString() + " '" + urlView.getText() + "'";
        }
    }
}
