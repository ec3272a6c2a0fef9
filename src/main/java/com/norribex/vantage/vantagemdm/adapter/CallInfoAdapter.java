/*
 * Renders the call list from two parallel arrays: numbers sets the row count through ArrayAdapter
 * and names is read at the same index. Each bind resets background and text colours, so reused
 * rows lose an old highlight.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norribex.vantagemdm.kiosk.R;

/**
 * Numbers the child may call, each with its contact name. The row at selectedPosition is
 * highlighted; -99 highlights none.
 */
public class CallInfoAdapter extends ArrayAdapter<String> {

    /**
     * Static, so every CallInfoAdapter shares one highlighted position; it is read on each
     * getView.
     */
    public static int selectedPosition = -99;

    private final String[] numbers;
    private final String[] names;
    private final int resource;
    private final LayoutInflater inflater;

    public CallInfoAdapter(Context context, int resource, String[] numbers, String[] names) {
        super(context, resource, numbers);
        this.numbers = numbers;
        this.names = names;
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        TextView nameText = (TextView) row.findViewById(R.id.call_name_tv);
        TextView numberText = (TextView) row.findViewById(R.id.call_number_tv);
        // A missing names array, or one shorter than numbers, gives a blank name instead of an
        // index error: with three numbers and two names the third row has no name.
        nameText.setText(names != null && position < names.length ? names[position] : "");
        numberText.setText(numbers[position]);
        int textColor;
        if (selectedPosition == position) {
            row.setBackgroundColor(row.getResources().getColor(R.color.TopeBar));
            textColor = row.getResources().getColor(R.color.White);
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
            textColor = row.getResources().getColor(R.color.Black);
        }
        nameText.setTextColor(textColor);
        numberText.setTextColor(textColor);
        return row;
    }
}
