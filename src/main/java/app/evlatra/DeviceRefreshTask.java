/*
 * Refreshes one device's status off the UI thread and hands the result to the discovery screen.
 * doInBackground fetches fresh data through AppUtils.refreshDeviceStatus and fills blank identity
 * fields from the old object. If that fetch gives null, it instead returns the old device with a
 * fresh DeviceStatus. onPostExecute merges the result into the original device and then notifies
 * the activity.
 */
package app.evlatra;

import android.os.AsyncTask;

import com.selletor.dse.ebridge.acme.common.capture.ScanSettingsActivity;
import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.discovery.DiscoveryButtonActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;

/**
 * Refresh a selected device.
 */
public class DeviceRefreshTask extends AsyncTask<Void, Void, MFPDevice> {
    private MFPDevice device;
    private DiscoveryButtonActivity activity;

    public DeviceRefreshTask(MFPDevice device, DiscoveryButtonActivity activity) {
        this.device = device;
        this.activity = activity;
    }

    @Override
    protected MFPDevice doInBackground(Void... voids) {
        MFPDevice newData = AppUtils.refreshDeviceStatus(device);
        if (newData != null) {
            // Null or empty name, manufacturer and model keep the old values, so a partial reply
            // cannot erase them.
            if (newData.getFriendlyName() == null || newData.getFriendlyName().isEmpty()) {
                newData.setFriendlyName(device.getFriendlyName());
            }

            if (newData.getManufacturer() == null || newData.getManufacturer().isEmpty()) {
                newData.setManufacturer(device.getManufacturer());
            }

            if (newData.getModel() == null || newData.getModel().isEmpty()) {
                newData.setModel(device.getModel());
            }

            // Refresh once more when a local device reports a red status
            if (!newData.isCloudDevice()) {
                if (newData.getDeviceStatus().getDPWSState().getColorState().equals(Constants.ColorState.RED)) {
                    // The retry result is returned unchecked; if it is null, onPostExecute skips
                    // every update.
                    newData = AppUtils.refreshDeviceStatus(device);
                }
            }

            return newData;

        } else {
            // The DeviceStatus(false) constructor is used only when isDr3LNic accepts the HTTPS
            // form of the base URL.
            if (device != null && MFPDevice.isDr3LNic("https://" + device.getBaseUrl())) {
                device.setDeviceStatus(new DeviceStatus(false));
            } else {
                device.setDeviceStatus(new DeviceStatus());
            }
            return device;
        }
    }

    @Override
    protected void onPostExecute(MFPDevice newDevice) {
        // A cancelled task changes nothing; setScanFlag(false) runs only for ScanSettingsActivity.
        if (!isCancelled() && newDevice != null) {
            device.updateDevice(newDevice);
            activity.refreshDevice(newDevice);
            activity.markDiscoveryCompleted();
            if (activity instanceof ScanSettingsActivity) {
                ((ScanSettingsActivity) activity).setScanFlag(false);
            }
            activity.onDiscoveryFinished();
        }
    }

}
