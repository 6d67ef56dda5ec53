/*
 * Fills the device list rows. Each row shows a status icon and background, the friendly name, the
 * address, the status text, and capability and active-device icons. Long-pressing a name
 * highlights it, records the device and row in selectedDevice and selectedView, and opens a rename
 * dialog through showDialog, which keeps that dialog in the dialog field. The shared showListener
 * then wires the dialog buttons. A confirmed name is written to the matching device in both caches
 * returned by getRupQueue and getRusQueue. Counting and drawing use the devices list.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.evlatra.AppUtils;
import app.discovery.PersistentDeviceCache;
import app.fetch.MfpDeviceFinder;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintCapabilities;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;

import java.util.List;

public class MfpDeviceAdapter extends ArrayAdapter<MFPDevice> {

    /**
     * Read by getCount and getView; add appends here only, without calling ArrayAdapter.add.
     */
    private List<MFPDevice> devices;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set by showDialog and dismissed by both dialog buttons.
     */
    private AlertDialog dialog;
    private DialogInterface.OnShowListener showListener;
    /**
     * selectedDevice and selectedView are set by the long-click handler before showDialog and read
     * by the dialog buttons, so they refer to the most recently long-pressed row.
     */
    private MFPDevice selectedDevice;
    private View selectedView;
    private BaseActivity app;

    MfpDeviceAdapter(Context context, int resourceId, PersistentDeviceCache registry) {


        super(context, resourceId, registry.getDeviceList());

        // One listener serves every rename dialog. The buttons are wired in onShow because
        // AlertDialog.getButton returns null until the dialog is shown. Replacing the positive
        // button's click listener keeps the dialog open unless dismiss() is called.
        this.showListener = new DialogInterface.OnShowListener() {

            @Override

            public void onShow(final DialogInterface dialogInterface) {

                final AlertDialog alertDialog = (AlertDialog)dialogInterface;


                EditText button = (EditText)alertDialog.findViewById(ViewIds.renameField);
             AppUtils.showKeyboard(button,MfpDeviceAdapter.this.context);
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")

                    @Override

                    public void onClick(View v) {

                        EditText editTxtTemp = AppUtils.getDialogEditText(dialog);

                        // When validation fails, the handler returns before dismiss(), so the
                        // dialog stays open for another try.
                        if (!AppUtils.validateDeviceName(editTxtTemp,selectedDevice.getFriendlyName(),alertDialog,context.getApplicationContext())) return;
                        String response = editTxtTemp.getText().toString();

                        Activity activity = (Activity) context;

                        // Updating multiple copies of same device in discovery areas
                        final PersistentDeviceCache tempRup= ((BaseActivity) activity.getApplication()).getRupQueue();
                        final PersistentDeviceCache tempRus = ((BaseActivity) activity.getApplication()).getRusQueue();

                        TextView showText = (TextView) selectedView.findViewById(ViewIds.deviceName);

                        // Devices are matched by base URL, and only the first match in each cache
                        // is handled. That copy is renamed, written back by endpoint and shown in
                        // the row only when the new text differs from its current friendly name,
                        // so re-entering the same name writes nothing.
                        for(MFPDevice flag:tempRup.getDeviceList()) {
                            if(flag.getBaseUrl().equals(selectedDevice.getBaseUrl())) {
                                if (!response.equals(flag.getFriendlyName())) {
                                    flag.setRenameFriendly(response);
                                    tempRup.updateIfPresent(flag.getEndpoint(),flag);
                                    showText.setText(response);
                                }
                                break;
                            }
                        }

                        for(MFPDevice flag:tempRus.getDeviceList()) {
                            if(flag.getBaseUrl().equals(selectedDevice.getBaseUrl())) {
                                if (!response.equals(flag.getFriendlyName())) {
                                    flag.setRenameFriendly(response);
                                    tempRus.updateIfPresent(flag.getEndpoint(),flag);
                                    showText.setText(response);
                                }
                                break;
                            }
                        }



                        // Undoes the long-press highlight (green text, 1.2 vertical scale) whether
                        // or not anything was renamed.
                        showText.setTextColor(Color.BLACK);
                        showText.setScaleY(1f);

                        dialog.dismiss();
                    }
                });

                Button c = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);


                c.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override

                    public void onClick(View v) {

                        // Cancelling only undoes the highlight; no cache is touched.
                        TextView showText = (TextView) selectedView.findViewById(ViewIds.deviceName);
                        showText.setTextColor(Color.BLACK);
                        showText.setScaleY(1f);
                        dialog.dismiss();
                    }
                });

            }

        };

        this.devices = registry.getDeviceList();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // The application object must be a BaseActivity; updateActiveIcon reads the current print
        // and scan devices from it.
        this.app = (BaseActivity) context.getApplicationContext();

    }
    /**
     * Picks the drawable in two steps: the device state chooses ready, warning or error, and the
     * night-mode bits choose the day or night variant. Devices flagged by isGoogleEvlaTraDevice
     * use the state string (ONLINE is ready, UNKNOWN is warning, anything else is error); others
     * use the DPWS color state. If night mode is neither yes nor no, no case matches and
     * statusReady stays, so an offline device then still gets the ready icon.
     */
    private int getStatusIcon(MFPDevice device) {
        int deviceStatusIcon = DrawableIds.statusReady;

        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (device.isGoogleEvlaTraDevice()) {
            String status = device.getDeviceStatus().getState();
            if (status.equalsIgnoreCase("ONLINE")) {
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        deviceStatusIcon = DrawableIds.statusReadyNight;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        deviceStatusIcon = DrawableIds.statusReady;
                        break;
                }
            } else if (status.equalsIgnoreCase("UNKNOWN")) {
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        deviceStatusIcon = DrawableIds.statusWarningNight;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        deviceStatusIcon = DrawableIds.statusWarning;
                        break;
                }
            } else {
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        deviceStatusIcon = DrawableIds.statusErrorNight;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        deviceStatusIcon = DrawableIds.statusError;
                        break;
                }
            }
        } else {
            Constants.ColorState colorState  =device.getDeviceStatus().getDPWSState().getColorState();
            if (colorState == Constants.ColorState.GREEN) {
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        deviceStatusIcon = DrawableIds.statusReadyNight;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        deviceStatusIcon = DrawableIds.statusReady;
                        break;
                }
            } else if (device instanceof PrintDevice && device.getDeviceStatus().getPrimaryStateReason().equalsIgnoreCase(Constants.DPWSState.MediaJam.toString())) {
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        deviceStatusIcon = DrawableIds.statusWarningNight;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        deviceStatusIcon = DrawableIds.statusWarning;
                        break;
                }
            } else if (colorState == Constants.ColorState.YELLOW) {
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        deviceStatusIcon = DrawableIds.statusWarningNight;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        deviceStatusIcon = DrawableIds.statusWarning;
                        break;
                }
            } else {
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        deviceStatusIcon = DrawableIds.statusErrorNight;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        deviceStatusIcon = DrawableIds.statusError;
                        break;
                }
            }
        }

        return deviceStatusIcon;
    }

    /**
     * Uses the same state choice as getStatusIcon, without night mode; DPWS devices take their
     * text from the resource id their state carries.
     */
    private String getStatusText(MFPDevice device) {
        String statusText;

        if (device.isGoogleEvlaTraDevice()) {
            String status = device.getDeviceStatus().getState();
            if (status.equalsIgnoreCase("ONLINE")) {
                statusText = context.getString(StringIds.statusOnline);
            } else if (status.equalsIgnoreCase("UNKNOWN")) {
                statusText = context.getString(StringIds.statusUnknown);
            } else {
                statusText = context.getString(StringIds.statusOffline);
            }
        } else {
            statusText =  context.getString(device.getDeviceStatus().getDPWSState().getResourceId());
        }

        return statusText;
    }


    private void showDialog(String selectedDeviceName,ViewGroup viewGroup) {

        dialog = AppUtils.createRenameDialog(context,viewGroup,showListener,selectedDeviceName);
        dialog.show();

    }

    /**
     * With eco-friendly support, the color/mono icon is shown only when blue toner is also
     * supported; without eco-friendly support it is always shown. The drawable is set to color or
     * mono whether or not the icon ends up visible. Null capabilities hide both icons.
     */
    private void updateCapabilityIcons(ImageView colorIcon, ImageView ecoFriendlyIcon, PrintCapabilities printCapabilities) {
        if (printCapabilities != null) {
            if (printCapabilities.isEcoFriendlySupported()) {
                ecoFriendlyIcon.setVisibility(View.VISIBLE);
                if (!printCapabilities.isBlueTonerSupported())
                    colorIcon.setVisibility(View.INVISIBLE);
                else
                    colorIcon.setVisibility(View.VISIBLE);
            } else {
                ecoFriendlyIcon.setVisibility(View.INVISIBLE);
                colorIcon.setVisibility(View.VISIBLE);
            }
            colorIcon.setImageResource(printCapabilities.isColorSupported() ? DrawableIds.colorPrint : DrawableIds.monoPrint);
        } else {
            ecoFriendlyIcon.setVisibility(View.INVISIBLE);
            colorIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Print devices that are not cloud devices show the capability layout and have each icon
     * updated. Scan devices that are not DP3DragonLNIC reuse colorIcon for the scanner image and
     * remove the other icons with GONE. Cloud print devices and DP3DragonLNIC scanners get an
     * invisible layout.
     */
    private void updateDeviceIcons(RelativeLayout relativeLayout, ImageView ecoFriendlyIcon, ImageView colorIcon, ImageView printerIcon, ImageView staplerIcon, ImageView onlyImageIcon, MFPDevice device) {


        if (device instanceof PrintDevice) {
            if (!device.isCloudDevice()) {
                relativeLayout.setVisibility(View.VISIBLE);
                PrintDevice printDevice = (PrintDevice) device;
                PrintCapabilities printCapabilities = printDevice.getPrintCapabilities();
                MFPDetail.MFPManufacturer manufacturer = MFPDetail.detectManufacturer(device.getManufacturer(), device.getModel());
                updateCapabilityIcons(colorIcon, ecoFriendlyIcon, printCapabilities);
                updatePrinterIcon(printerIcon, printDevice, manufacturer);
                updateStaplerIcon(staplerIcon, printCapabilities, manufacturer);
                updateOnlyImageIcon(onlyImageIcon, device);
            } else relativeLayout.setVisibility(View.INVISIBLE);
        } else if (device instanceof ScanDevice) {
            if (!device.isDP3DragonLNIC()) {
                relativeLayout.setVisibility(View.VISIBLE);
                colorIcon.setImageResource(DrawableIds.scanner);
                ecoFriendlyIcon.setVisibility(View.GONE);
                printerIcon.setVisibility(View.GONE);
                staplerIcon.setVisibility(View.GONE);
                onlyImageIcon.setVisibility(View.GONE);
            } else relativeLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updatePrinterIcon(ImageView printerIcon, PrintDevice printDevice, MFPDetail.MFPManufacturer manufacturer) {
        PrintCapabilities printCapabilities = printDevice.getPrintCapabilities();

        if (printCapabilities != null) {
            printerIcon.setVisibility(View.VISIBLE);
            // Duplex is shown only when a duplexer is installed, the model is neither Phoenix2 nor
            // Phoenix3, and IsOnlySupportedImage is false; otherwise simplex.
            printerIcon.setImageResource(printCapabilities.isDuplexerInstalled() &&
                    !MfpDeviceFinder.isPhoenix2Model(printDevice.getModel()) && !MfpDeviceFinder.isPhoenix3Model(printDevice.getModel()) && !printDevice.IsOnlySupportedImage(printDevice) ? DrawableIds.duplexPrint : DrawableIds.simplexPrint);
        } else {
            printerIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Visible only when IsOnlySupportedImage is true and the device is not DP3DragonLNIC; such
     * devices get the remote icon in getView.
     */
    private void updateOnlyImageIcon(ImageView onlyImageIcon, MFPDevice device) {
        if(device.IsOnlySupportedImage(device) && !device.isDP3DragonLNIC()){
            onlyImageIcon.setVisibility(View.VISIBLE);
        }else{
            onlyImageIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Print devices are compared with the application's current print device, everything else with
     * its current scan device. Endpoints are compared ignoring case, and with no current device
     * the icon is GONE.
     */
    private void updateActiveIcon(MFPDevice device, ImageView activeIcon) {
        MFPDevice activeDevice;

        if (device instanceof PrintDevice)
            activeDevice = app.getPrintDevice();
        else
            activeDevice = app.getScanDevice();
        activeIcon.setVisibility(activeDevice != null && device.getEndpoint().equalsIgnoreCase(activeDevice.getEndpoint()) ? View.VISIBLE : View.GONE);
    }

    private void updateStaplerIcon(ImageView staplerIcon, PrintCapabilities printCapabilities, MFPDetail.MFPManufacturer manufacturer) {
        // Needs capabilities, an installed stapler and one of the two manufacturer values that
        // detectManufacturer derives from manufacturer and model.
        if (printCapabilities != null && printCapabilities.isStaplerInstalled() && (manufacturer == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA || manufacturer == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBAOEM)) {
            staplerIcon.setVisibility(View.VISIBLE);
        } else {
            staplerIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    @SuppressLint({"InflateParams", "NewApi"})
    public View getView(int position, View convertView, final ViewGroup viewGroup) {

        viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        final View row;

        // A recycled row still shows the previous device, so each field below is set again for the
        // current one.
        if (convertView != null) {
            row = convertView;
        } else {
            row = inflater.inflate(LayoutIds.deviceListRow, null);
        }

        // Positions past the end of devices return the row without filling it.
        if (position < devices.size()) {
            RelativeLayout rowHeader = (RelativeLayout) row.findViewById(ViewIds.rowHeader);
            ImageView deviceIcon = (ImageView) row.findViewById(ViewIds.deviceIcon);

            final TextView deviceName = (TextView) row.findViewById(ViewIds.deviceName);

            TextView ipAddress = (TextView) row.findViewById(ViewIds.ipAddress);
            TextView deviceStatus = (TextView) row.findViewById(ViewIds.deviceStatus);
            RelativeLayout relativeLayout = (RelativeLayout) row.findViewById(ViewIds.capabilityLayout);

            ImageView remoteIcon = (ImageView) row.findViewById(ViewIds.remoteIcon);
            ImageView ecoFriendlyIcon = (ImageView) row.findViewById(ViewIds.ecoFriendlyIcon);
            ImageView colorIcon = (ImageView) row.findViewById(ViewIds.colorIcon);
            ImageView printerIcon = (ImageView) row.findViewById(ViewIds.printerIcon);
            ImageView staplerIcon = (ImageView) row.findViewById(ViewIds.staplerIcon);
            ImageView onlyImageIcon = (ImageView) row.findViewById(ViewIds.onlyImageIcon);
            ImageView activeIcon = (ImageView) row.findViewById(ViewIds.activeIcon);

            final MFPDevice device = devices.get(position);

            int deviceStatusIcon = getStatusIcon(device);
            int rowColor;
            // Any icon other than the day-mode or night-mode ready one gets the alert background.
            if (deviceStatusIcon != DrawableIds.statusReady && deviceStatusIcon != DrawableIds.statusReadyNight) {
                rowColor = ContextCompat.getColor(context, ColorIds.statusAlertBackground);
            } else {
                rowColor = ContextCompat.getColor(context, ColorIds.statusReadyBackground);
            }
            rowHeader.setBackgroundColor(rowColor);
            deviceIcon.setImageResource(deviceStatusIcon);

            deviceName.setText(device.getFriendlyName());

            ipAddress.setVisibility(View.VISIBLE);
            // SMB printers show their endpoint, all others their base URL.
            ipAddress.setText(!device.isSmbPrinterType() ? device.getBaseUrl() : device.getEndpoint());

            remoteIcon.setVisibility(device.isDP3DragonLNIC() ? View.VISIBLE : View.INVISIBLE);
            deviceStatus.setText(getStatusText(device));

            updateDeviceIcons(relativeLayout, ecoFriendlyIcon, colorIcon, printerIcon, staplerIcon, onlyImageIcon, device);

            updateActiveIcon(device, activeIcon);

            // The listener captures this row's device and view, so each time getView fills a
            // recycled row it binds a fresh listener to the new device.
            deviceName.setOnLongClickListener(new View.OnLongClickListener() {
                @SuppressLint("NewApi")

                @Override
                public boolean onLongClick(View view) {
                    deviceName.setTextColor(Color.rgb(102, 255, 0));

                    deviceName.setScaleY(1.2f);
                    selectedDevice = device;
                    selectedView = row;
                    ViewGroup content = (ViewGroup) view.getRootView();
                    // The dialog is built against the root view and seeded with the name currently
                    // shown.
                    showDialog(deviceName.getText().toString(), content);
                    return true;
                }
            });
        }

        return row;
    }

    /**
     * Only appends to devices; because ArrayAdapter.add is not called, no change notification is
     * sent and the row appears at the next notifyDataSetChanged.
     */
    @Override

    public void add(MFPDevice object) {
        this.devices.add(object);
    }

    /**
     * Returns the devices field itself, which MfpListFragment indexes by click position and scans
     * to check the active device.
     */
    public List<MFPDevice> getDevices() {
        return this.devices;
    }
}
