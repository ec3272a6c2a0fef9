/*
 * Lists Wi-Fi scan results by SSID with a security icon, reusing row views through a holder stored
 * in each row's tag. A WiFiManager obtained with the application context classifies each result's
 * security type. It also checks whether the SSID matches a configured network, which decides
 * between a lock icon and a plain icon. getWifiList returns the same list object the adapter
 * reads.
 */
package com.norribex.vantage.vantagemdm.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.wifi.SecurityType;
import com.norribex.vantage.vantagemdm.wifi.WiFiManager;
import com.norribex.vantagemdm.kiosk.R;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    // Declare Variables
    private List<ScanResult> wifiList;
    private LayoutInflater inflater;
    private Context context;
    private WiFiManager wifiManager;

    public WifiListAdapter(List<ScanResult> wifiList, Context context) {
        this.wifiList = wifiList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wifiManager = WiFiManager.getInstance(MyApplication.getAppContext());
    }

    public List<ScanResult> getWifiList() {
        return wifiList;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the ScanResult.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts as convertView so the catch can still return whatever view exists.
        View vi = convertView;
        try {
            WifiViewHolder holder;
            // New rows inflate and cache their views in the tag, and recycled rows read the holder
            // back, so every field below must be set again on each call.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.wifi_list_item, null);
                holder = new WifiViewHolder();
                holder.ssidText = (TextView) vi.findViewById(R.id.wifi_ssid_tv);
                holder.securityIcon = (ImageView) vi.findViewById(R.id.wifi_security_type_img);
                vi.setTag(holder);
            } else {
                holder =  (WifiViewHolder)vi.getTag();
            }


            holder.ssidText.setText(wifiList.get(position).SSID);
            SecurityType securityType = wifiManager.getSecurityType(wifiList.get(position));
            // Only WPA2, WPA and WEP set an icon here. For any other type securityIcon is
            // cleared.
            if ((securityType == SecurityType.WPA2 || securityType == SecurityType.WPA || securityType == SecurityType.WEP)) {

                // A secured network that is already configured gets the lock icon; a secured
                // network that is not configured gets the plain Wi-Fi icon.
                if (wifiManager.getConfigFromConfiguredNetworksBySsid(wifiList.get(position).SSID) != null){
                    holder.securityIcon.setImageResource( R.drawable.wifi_lock_grey_ic);
              }else {
                    holder.securityIcon.setImageResource( R.drawable.wifi_grey_ic);
                }
            } else {
                holder.securityIcon.setImageDrawable(null);
            }
            return vi;
        }catch (Exception e){
            // On failure the error is logged and the row is returned as far as it was filled.
            ErrorLogger.getInstance(context).log("[WifiListAdapter] inside getView() Exception is : "+ e.toString());
            return  vi;
        }

    }

    public class WifiViewHolder {
        TextView ssidText;
        ImageView securityIcon;
    }
}
