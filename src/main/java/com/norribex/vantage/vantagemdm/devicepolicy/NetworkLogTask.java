package com.norribex.vantage.vantagemdm.devicepolicy;

import android.app.admin.ConnectEvent;
import android.app.admin.DevicePolicyManager;
import android.app.admin.DnsEvent;
import android.app.admin.NetworkEvent;
import android.content.Context;

import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Fetches one batch of device-owner network logs (DNS lookups and connections), writes it to a
 * "<mappingId>-NETWORKLOG-<time>.txt" file and uploads that file; the network twin of AuditLogTask.
 */
public class NetworkLogTask implements Runnable {

    private final long batchToken;
    private final int count;
    private final Context context;

    public NetworkLogTask(long batchToken, int count, Context context) {
        this.batchToken = batchToken;
        this.count = count;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ErrorLogger.getInstance(context).log("[NetworkLogTask] inside run() batchToken " + batchToken + " count " + count);
            DevicePolicyManager dpm = DpcUtil.getDevicePolicyManager(context);
            // null when the batch is no longer available
            List<NetworkEvent> events = dpm.retrieveNetworkLogs(DeviceOwnerReceiver.getComponentName(context), batchToken);
            if (events == null) {
                ErrorLogger.getInstance(context).log("[NetworkLogTask] inside run() no network logs for batchToken " + batchToken);
                return;
            }
            String fileName = ConfigStore2.getMappingId(context) + "-NETWORKLOG-" + MpcUtil.formatDateByType(7, System.currentTimeMillis()) + ".txt";
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_APPEND);
            for (NetworkEvent event : events) {
                String data;
                if (event instanceof DnsEvent) {
                    DnsEvent dnsEvent = (DnsEvent) event;
                    data = event.getTimestamp() + "\tDNS\t" + event.getPackageName() + "\t" + dnsEvent.getHostname() + "\t" + dnsEvent.getInetAddresses() + "\r\n";
                } else if (event instanceof ConnectEvent) {
                    ConnectEvent connectEvent = (ConnectEvent) event;
                    data = event.getTimestamp() + "\tCONNECT\t" + event.getPackageName() + "\t" + connectEvent.getInetAddress() + ":" + connectEvent.getPort() + "\r\n";
                } else {
                    data = event.getTimestamp() + "\t" + event.getPackageName() + "\r\n";
                }
                fos.write(data.getBytes("UTF-8"));
            }
            fos.close();
            AppLogger.logInfo("[NetworkLogTask] inside run() written " + events.size() + " events to " + fileName);
            int counter = 0;
            while (counter < MpcUtil.callbackRetryCount) {
                if (HttpsClient.uploadFile(context, fileName)) {
                    context.deleteFile(fileName);
                    break;
                }
                counter++;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[NetworkLogTask] inside run() Exception is : " + e.toString());
        }
    }
}
