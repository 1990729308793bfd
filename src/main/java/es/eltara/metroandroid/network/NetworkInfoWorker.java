/*
 * Background WorkManager job that takes a snapshot of the device's network state and broadcasts it
 * inside the app as text. It first takes a signal strength from the first network's capabilities,
 * the Wi-Fi network id and the extra info of connected networks. It then overwrites the signal
 * strength and label with values from registered WCDMA, GSM or LTE cells. The collected values go
 * into one string under "info_key" of a "network_info_action" local broadcast, together with an
 * error message if a step threw. The broadcast is sent from the finally block, so it also goes out
 * after the early return.
 */
package es.eltara.metroandroid.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

public class NetworkInfoWorker extends Worker {

    public NetworkInfoWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        // These start as empty strings so the finally block can append them even when a step fails
        // before setting them.
        String signalStrength = "", extraInfo = "", NET_ID = "";

        StringBuilder infoMsg = new StringBuilder();


        Intent wakeupIntent = null;

        try {

            TelephonyManager telephonyManager = (TelephonyManager)
                    getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            Network[] networks = cm.getAllNetworks();

            // Only the first network returned is inspected; with an empty array, signalStrength
            // stays empty unless a registered cell sets it below.
            if (networks.length > 0) {
                NetworkCapabilities cap = cm.getNetworkCapabilities(networks[0]);
                cm.getNetworkInfo(networks[0]);

                // NetworkCapabilities reports Integer.MIN_VALUE when no strength is specified. Any
                // value read here is overwritten if a registered cell is found later.
                int si = cap.getSignalStrength();

                signalStrength = String.valueOf(si);
            }

            NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();

            WifiManager manager = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));

            WifiInfo wi = manager.getConnectionInfo();

            // WifiInfo.getNetworkId gives -1 when the device is not associated with a Wi-Fi
            // network, so "-1" can appear in the message.
            if (wi != null) {
                NET_ID = String.valueOf(wi.getNetworkId());
            }

            // Each connected entry overwrites extraInfo, so when several networks are connected
            // the last one in the array wins.
            for (NetworkInfo networkInfo : allNetworkInfo) {
                if(networkInfo.isConnected())
                    extraInfo = networkInfo.getExtraInfo();
            }


            List<CellInfo> cellInfoList;

            cellInfoList = telephonyManager.getAllCellInfo();



            // getAllCellInfo can return null. Returning here still runs the finally block, so the
            // broadcast carries whatever was gathered before this point.
            if(cellInfoList == null)
                return Result.success();

            // Only registered cells count, and each overwrites the previous one, so the last
            // registered WCDMA, GSM or LTE entry decides both values. Other cell types are
            // skipped. For example, [LTE registered at -95 dBm, GSM not registered] gives
            // signalStrength "-95".
            for(int i = 0; i < cellInfoList.size(); i++) {
                if(cellInfoList.get(i).isRegistered()) {
                    //signal strength
                    if (cellInfoList.get(i) instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfoList.get(i);
                        CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                        signalStrength = String.valueOf(cellSignalStrengthWcdma.getDbm());
                        extraInfo = "WCDMA "+cellInfoWcdma.getCellIdentity().getOperatorAlphaLong();
                    } else if (cellInfoList.get(i) instanceof CellInfoGsm) {
                        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfoList.get(i);
                        CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                        signalStrength = String.valueOf(cellSignalStrengthGsm.getDbm());
                        extraInfo = "GSM "+cellInfoGsm.getCellIdentity().getOperatorAlphaLong();
                    }else if (cellInfoList.get(i) instanceof CellInfoLte) {
                        CellInfoLte cellInfoLte = (CellInfoLte) cellInfoList.get(i);
                        CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                        signalStrength = String.valueOf(cellSignalStrengthLte.getDbm());
                        extraInfo = "LTE" + cellInfoLte.getCellIdentity().getOperatorAlphaLong();
                    }
                }
            }
        } catch (Exception e) {
            // A failure in any step is recorded here instead of failing the job, and the values
            // gathered before it are still reported.
            infoMsg.append("error message: ").append(e.getMessage()).append("\n");

        }

        finally {
            // The finally block runs after success, after an exception and after the early return
            // alike, so the intent is always built and sent from here.
            wakeupIntent = new Intent("network_info_action");
            infoMsg.append("NetworkInfo: ").append(extraInfo).append("\n");
            infoMsg.append("Signal strength: ").append(signalStrength).append("\n");

            infoMsg.append("Net ID: ").append(NET_ID);

            wakeupIntent.putExtra("info_key", infoMsg.toString());
            // LocalBroadcastManager delivers only to receivers registered with it inside this
            // process.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(wakeupIntent);

        }

        // The job reports success even when collection failed; the error travels in the broadcast
        // text instead.
        return Result.success();

    }
}
