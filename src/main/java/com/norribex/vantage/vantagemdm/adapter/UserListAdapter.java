/*
 * Lists user names from a string array with prefix filtering, highlights the row at the static
 * selectedPosition, and opens List1 with a user's details when a row's detail area is tapped.
 * items holds the names on screen, which may be filtered, while allItems keeps the full array; the
 * filter rebuilds items from allItems, and fullIndex maps a shown row back to its index in
 * allItems. On a tap, loadUserDetails reads that user from the licence JSON in MainUserInfo and
 * fills detailLines. The listener then hands those lines to List1 through static fields before
 * starting the activity.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.registration.MainUserInfo;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantagemdm.kiosk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListAdapter extends ArrayAdapter<String> implements View.OnClickListener, Filterable {


    /**
     * Holds name, dob, gender and a devices string for the last tapped user; slot 4 is never
     * written here.
     */
    String[] userDetails = new String[5];
    /**
     * The three header lines for List1; one array is reused, so List1.headerValues points at the
     * same array that later taps overwrite.
     */
    String[] detailLines = new String[3];
    /**
     * Static and shared by every instance; getView highlights the row whose position equals it.
     */
    public static int selectedPosition;

    Context context = null;

    // Declare Variables
    private String[] items, allItems;
    private LayoutInflater inflater;
    private int resource;


    public UserListAdapter(Context context, int resource, String[] Items) {
        super(context, resource, Items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = Items;
        // Both start as the same array; publishResults replaces only items, so allItems keeps the
        // full list.
        this.allItems = items;
        this.context = context;
        this.resource = resource;

    }

    @Override
    public int getCount() {
        // Counts the filtered array, so the visible list shrinks after filtering even though
        // ArrayAdapter's own data is not changed.
        return items.length;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After items is replaced, notifying makes getCount, getView and getItem read the
                // filtered array.
                items = (String[]) results.values;
                notifyDataSetChanged();
            }


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                List<String> FilteredArrList = new ArrayList<String>();

                // Case-insensitive prefix match: "Jo" keeps "john" and "JOAN" but not "Mojo", and
                // an empty constraint keeps every entry.
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < allItems.length; i++) {
                    String m = allItems[i];
                    if (m.toLowerCase().startsWith(constraint.toString())) {
                        FilteredArrList.add(allItems[i]);
                    }
                }

                results.count = FilteredArrList.size();
                // Stored as a String[] so publishResults can cast it directly.
                results.values = FilteredArrList.toArray(new String[FilteredArrList.size()]);
                AppLogger.logInfo(results.values.toString());
                return results;

            }
        };
        return filter;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi;
        vi = inflater.inflate(resource, null);
        if (selectedPosition == position) {
            vi.setBackgroundColor(vi.getResources().getColor(R.color.TopeBar));
            TextView name_txt_color = (TextView) vi.findViewById(R.id.select_license_txt_first_Item);
            name_txt_color.setTextColor(vi.getResources().getColor(R.color.White));

            // With a single entry the row is rounded on all corners; otherwise the last row takes
            // the last-item shape, the first row the first-item shape, and middle rows keep the
            // solid colour set above.
            if (allItems.length == 1) {
                vi.setBackgroundResource(R.drawable.selected_list_view_rounded_corners);
            } else {
                if ((allItems.length - 1) == position) {
                    vi.setBackgroundResource(R.drawable.selected_list_view_last_item_rounded_corners);

                }
                if (position == 0) {
                    vi.setBackgroundResource(R.drawable.selected_list_view_first_item_rounded_corners);
                }
            }


        } else {
            // Unselected rows always take the same rounded background and black text.
            vi.setBackgroundResource(R.drawable.un_selected_list_view_rounded_corners);
            TextView name_txt_color = (TextView) vi.findViewById(R.id.select_license_txt_first_Item);
            name_txt_color.setTextColor(vi.getResources().getColor(R.color.Black));
        }


        TextView name_txt = (TextView) vi.findViewById(R.id.select_license_txt_first_Item);
        name_txt.setText(items[position]);


        LinearLayout detailBacground = (LinearLayout) vi.findViewById(R.id.select_license_first_item_detail_btn_linear_layout);
        // The row's index in allItems travels as the tag and is parsed back in the listener.
        detailBacground.setTag(fullIndex(position));
        detailBacground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout view = (LinearLayout) v;
                AppLogger.logInfo("getView " + view.getTag());
                // loadUserDetails uses the parsed allItems index to pick an entry from the users
                // JSON array.
                loadUserDetails(Integer.parseInt(view.getTag().toString()));
                // detailLines must be filled before List1 starts, because these static fields are
                // how List1 receives its header lines and the adapter to use.
                List1.headerValues = detailLines;
                List1.adapterName = "UserInfoAdapter";

                Intent list_intent_obj = new Intent(context, List1.class);
                context.startActivity(list_intent_obj);
            }
        });


        return vi;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a position in the filtered items to the index of the same entry in allItems. The
     * filter copies references from allItems, so identity tells apart entries with equal names.
     */
    private int fullIndex(int position) {
        for (int i = 0; i < allItems.length; i++) {
            if (allItems[i] == items[position]) {
                return i;
            }
        }
        // If no entry of allItems is the same object, the filtered position itself is returned.
        return position;
    }

    private void loadUserDetails(int position) {

        try {

            // The licence is chosen by MainUserInfo.licenseCount from the shared
            // MainUserInfo.licenses list.
            JSONObject jsonObj = (JSONObject) MainUserInfo.licenses.get(MainUserInfo.licenseCount);
            AppLogger.logInfo("inside JSONObject" + jsonObj.toString(0));
            JSONArray jsonArray;


            // With no users, userDetails gets placeholder labels while detailLines keeps the
            // values from the previous tap.
            if (jsonObj.isNull("users")) {
                userDetails[0] = "";
                userDetails[1] = "Age: ";
                userDetails[2] = "Gender: ";


            } else {
                jsonArray = jsonObj.getJSONArray("users");

                AppLogger.logInfo("inside getSubUserDetails :" + jsonArray.length());

                // An index beyond the users array throws, and the catch below leaves both arrays
                // partly updated.
                JSONObject map = jsonArray.getJSONObject(position);
                AppLogger.logInfo("Map :" + map.length());

                userDetails[0] = map.getString("userName");
                detailLines[0] = map.getString("userName");
                // A missing or null dob becomes an empty string, so the header reads "Age:
                // years"; gender is handled the same way.
                userDetails[1] = map.isNull("dob") ? "" : map.getString("dob");
                detailLines[1] = "Age: " + userDetails[1] + " years";

                userDetails[2] = map.isNull("gender") ? "" : map.getString("gender");
                detailLines[2] = "Gender: " + userDetails[2];
                // getJSONArray throws if "devices" is missing or not an array, which skips the
                // rest, including the userKey step.
                JSONArray deviceArray = map.getJSONArray("devices");

                // detailLines only holds the three header lines shown in List1
                if (deviceArray != null) {
                    userDetails[3] = "Devices :" + deviceArray.toString();
                } else {
                    userDetails[3] = "";
                }

                // getString throws if userKey is absent; otherwise the key is stored in the static
                // MainUserInfo.selectedLabel.
                String userKey = map.getString("userKey");

                if (userKey != null) {
                    MainUserInfo.selectedLabel = userKey;
                }

                AppLogger.logInfo("name :" + userDetails[0]);
                AppLogger.logInfo("age :" + userDetails[1]);
                AppLogger.logInfo("gender :" + userDetails[2]);
                AppLogger.logInfo("devices :" + userDetails[3]);
            }


        } catch (Exception e) {
            // Any JSON or cast failure is only logged; the click listener still opens List1 with
            // whatever detailLines holds.
            AppLogger.logInfo("getLicenseDetails] Exception occuerred :" + e.toString());
        }
    }
}
