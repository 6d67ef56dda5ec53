/*
 * A list adapter that turns discovered printer and scanner devices into rows, keeping its own
 * ArrayList instead of ArrayAdapter's internal storage, so add, getItem and getCount all read and
 * write that list. add replaces an entry with the same endpoint rather than appending a duplicate.
 * getView fills each row from the device: a status icon chosen by device kind, state and night
 * mode, a status string, capability icons, and a flag when the device matches the application's
 * selected print or scan device. An entry whose endpoint equals the "no device found" string is
 * drawn as a reduced placeholder row. removeStaleDevices drops entries older than a timestamp and
 * stops when it reaches that placeholder.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.evlatra.AppUtils;
import app.fetch.MfpDeviceFinder;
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
import com.selletor.dse.ebridge.acme.common.util.MFPDetail.MFPManufacturer;

import java.util.ArrayList;

/**
 * An adapter class to provide view for device list.
 */

@SuppressLint("NewApi")
public class DeviceListAdapter extends ArrayAdapter<MFPDevice> {

	/** The context. */
	private Context context;

	/** The inflater. */
	private LayoutInflater inflater;

	/** The devices. */
	private ArrayList<MFPDevice> devices;

	/**
	 * The application context, cast to BaseActivity; it is read only to find the currently
	 * selected print and scan devices.
	 */
	private BaseActivity application;

	/**
	 * The list is stored by reference, so the caller and this adapter share it. super gets no
	 * list, so ArrayAdapter's own storage stays empty and only the overridden methods expose
	 * devices. The application context must be a BaseActivity, or the cast throws
	 * ClassCastException.
	 */
	DeviceListAdapter(Context context, int resource, ArrayList<MFPDevice> devices) {
		super(context, resource);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.devices = devices;
		application = (BaseActivity) context.getApplicationContext();
	}

	/**
	 * Gets the index of device, if device available in current device list.
	 * @param device
	 *            the device
	 * @return the index
	 */
	private int indexOfDevice(MFPDevice device) {
		// Linear scan that returns the first entry whose endpoint equals the given one exactly
		// (case-sensitive), e.g. endpoint at position 2 gives 2, no match gives -1.
		for (int i = 0; i < this.devices.size(); ++i) {
			// get current item.
			MFPDevice currentItem = this.devices.get(i);

			// compare endpoints.
			if (currentItem.getEndpoint().equals(device.getEndpoint())) {
				// item found, return.
				return i;
			}
		}

		// return -1 to confirm, item not found.
		return -1;

	}

	/**
	 * Picks the status icon for the device state and the current night mode.
	 */
	private int getStatusIcon(MFPDevice device) {

		// If uiMode is neither NIGHT_NO nor NIGHT_YES (for example undefined), no branch below
		// assigns, so this ok icon is returned whatever the device state.
		int iconId = DrawableIds.statusOk; // default status icon

		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		// Masking keeps only the night bits, so other bits of uiMode don't affect the comparisons.
		int uiMode = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK);

		// Cloud devices are judged by their state string, matched case-insensitively; any value
		// other than ONLINE or UNKNOWN falls to the error icon.
		if (device.isGoogleEvlaTraDevice()) {
			String printerStatus = device.getDeviceStatus().getState();
			// If it's a cloud device and status is ONLINE, use the ok icon.
			if (printerStatus.equalsIgnoreCase("ONLINE")) {
				if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
					iconId = DrawableIds.statusOk;
				} else if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
					iconId = DrawableIds.statusOkNight;
				}
			} else if (printerStatus.equalsIgnoreCase("UNKNOWN")) {
				if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
					iconId = DrawableIds.statusWarning;
				} else if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
					iconId = DrawableIds.statusWarningNight;
				}
			} else {
				// Offline and other states show the error icon.
				if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
					iconId = DrawableIds.statusError;
				} else if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
					iconId = DrawableIds.statusErrorNight;
				}
			}

		} else {

			// Branch order matters: GREEN is tested first, so a green print device with a MediaJam
			// reason still gets the ok icon, while a non-green print device whose primary reason
			// is MediaJam gets the warning icon even if its color is red.
			Constants.ColorState colorstatus = device.getDeviceStatus()
					.getDPWSState().getColorState();
			// if colorstatus is green, set icon according to UI mode.
			if (colorstatus == Constants.ColorState.GREEN) {
				if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
					iconId = DrawableIds.statusOk;
				} else if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
					iconId = DrawableIds.statusOkNight;
				}
			} else if (device instanceof PrintDevice
					&& device
							.getDeviceStatus()
							.getPrimaryStateReason()
							.equalsIgnoreCase(
									Constants.DPWSState.MediaJam.toString())) {
				if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
					iconId = DrawableIds.statusWarning;
				} else if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
					
					iconId = DrawableIds.statusWarningNight;
				}
			} else if (colorstatus == Constants.ColorState.YELLOW) {
				if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
					iconId = DrawableIds.statusWarning;
				} else if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
					iconId = DrawableIds.statusWarningNight;
				}
			}else {
				if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
					iconId = DrawableIds.statusError;
				} else if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
					iconId = DrawableIds.statusErrorNight;
				}
			}

		}
		return iconId;
	}

	/**
	 * Mirrors the cloud branch of getStatusIcon for the text; other devices take the string
	 * resource id directly from their DPWS state.
	 */
	private String getStatusText(MFPDevice device) {
		String statusString;
		if (device.isGoogleEvlaTraDevice()) {
			String printerStatus = device.getDeviceStatus().getState();

			if (printerStatus.equalsIgnoreCase("ONLINE")) {
				// set device status by string resource ID
				statusString = context
						.getString(StringIds.statusOnline);
			} else if (printerStatus.equalsIgnoreCase("UNKNOWN")) {
				// set device status by string resource ID
				statusString = context
						.getString(StringIds.statusUnknown);
			} else {
				// set device status by string resource ID
				statusString = context
						.getString(StringIds.statusOffline);
			}
		} else {
			statusString = context.getString(device.getDeviceStatus()
					.getDPWSState().getResourceId());
		}

		return statusString;

	}

	/**
	 * is Large Screen.
	 * 
	 * @param context
	 * @return true if screen size is large.
	 */
	private boolean isLargeScreen(Context context) {
		// The size bits are compared with >=, so extra-large screens count as large too.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void add(MFPDevice dev) {
		// Replacing in place keeps a rediscovered device at its old position with fresh data. This
		// method does not call notifyDataSetChanged.
		int index = indexOfDevice(dev);
		if (index != -1) {
			this.devices.set(index, dev);
		} else {
			this.devices.add(dev);
		}
	}

	/**
	 * Returns the live list, so changes made by the caller show up in this adapter.
	 */
	ArrayList<MFPDevice> getDevices() {
		return this.devices;
	}

	@Override
	public MFPDevice getItem(int position) {
		return this.devices.get(position);
	}

	@Override
	public int getCount() {
		return this.devices.size();
	}

	/**
	 * Parameters come in the order (blueToner, eco, pc). With eco support, the eco icon shows and
	 * the blueToner view shows only if blue toner is supported. Without eco support, eco is hidden
	 * and blueToner is always shown. In both cases the blueToner view gets the color or mono
	 * image. With no capabilities, both are hidden.
	 */
	private void updateCapabilityIcons(final ImageView blueToner, final ImageView ecoFriendly, final PrintCapabilities pc) {
		if (pc != null) {
			if (pc.isEcoFriendlySupported()) {
				ecoFriendly.setVisibility(View.VISIBLE);
				if (pc.isBlueTonerSupported()) {
					blueToner.setVisibility(View.VISIBLE);
				} else {
					blueToner.setVisibility(View.INVISIBLE);
				}
			} else {
				ecoFriendly.setVisibility(View.INVISIBLE);
				blueToner.setVisibility(View.VISIBLE);
			}
			blueToner.setImageResource(pc.isColorSupported() ? DrawableIds.colorPrint : DrawableIds.monoPrint);
		} else {
			ecoFriendly.setVisibility(View.INVISIBLE);
			blueToner.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		
		// Blocks focus on the row's child views so the list row itself receives focus and clicks.
		parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		if (view == null) {
			view =  inflater.inflate(LayoutIds.deviceListRow, null);
		}

		// A position outside the shared list returns the view without filling it.
		if (position < this.devices.size()) {
			final RelativeLayout frameRelLayout = (RelativeLayout) view.findViewById(ViewIds.deviceFrame);
			final ImageView imgIcon = (ImageView) view.findViewById(ViewIds.deviceIcon);
			final TextView txtdevice = (TextView) view.findViewById(ViewIds.deviceName);
			final TextView txtEndpoint = (TextView) view.findViewById(ViewIds.deviceEndpoint);
			final TextView txtStatus = (TextView) view.findViewById(ViewIds.deviceStatus);
			final RelativeLayout capabilityLayout = (RelativeLayout) view.findViewById(ViewIds.capabilityLayout);
			final ImageView imgLNICDP3Dragon = (ImageView) view.findViewById(ViewIds.lnicIcon);
			final ImageView imgEco = (ImageView) view.findViewById(ViewIds.ecoIcon);
			final ImageView imgBlueTone = (ImageView) view.findViewById(ViewIds.blueTonerIcon);
			final ImageView imgDuplex = (ImageView) view.findViewById(ViewIds.duplexIcon);
			final ImageView imgStapler = (ImageView) view.findViewById(ViewIds.staplerIcon);
			final ImageView imgPrintOnly = (ImageView) view.findViewById(ViewIds.imageOnlyIcon);
			final ImageView imgSelectedFlag = (ImageView) view.findViewById(ViewIds.selectedIcon);

			final MFPDevice device = this.devices.get(position);

			// Show the LNIC indicator for DP3 Dragon devices.
			if (device.isDP3DragonLNIC()) {
				imgLNICDP3Dragon.setVisibility(View.VISIBLE);
			} else {
				imgLNICDP3Dragon.setVisibility(View.INVISIBLE);
			}

			// Placeholder entry shown when no device is listed.
			if (device.getEndpoint().equalsIgnoreCase(
					context.getString(StringIds.noDeviceFound))) {
				AppUtils.setMargins(context, frameRelLayout, 0, 15, 0, 15);
				imgIcon.setImageResource(DrawableIds.noDevice);
				txtdevice.setText(device.getEndpoint());
				txtEndpoint.setVisibility(View.GONE);
				txtStatus.setVisibility(View.GONE);
				capabilityLayout.setVisibility(View.GONE);
				imgSelectedFlag.setVisibility(View.GONE);
				// setPadding takes pixels: 10 on large screens, 15 otherwise.
				imgIcon.setPadding(0, isLargeScreen(context) ? 10 : 15, 0, 0);
			} else {
				// Rows are recycled, so margins, icon scale, text height and padding are reset
				// here in case the view last showed a placeholder row.
				AppUtils.setMargins(context, frameRelLayout, 0, 0, 0, 0);

				imgIcon.setImageResource(getStatusIcon(device));
				imgIcon.setScaleX(1.0f);
				imgIcon.setScaleY(1.0f);

				txtdevice.setText(device.getFriendlyName());
				txtdevice.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				txtdevice.setPadding(0, 0, 0, 0);

				// endpoint or baseUrl.depending upon the devices.
				if (device.isSmbPrinterType()) {
					txtEndpoint.setText(device.getEndpoint());
				} else {
					txtEndpoint.setText(device.getBaseUrl());
				}
				txtEndpoint.setVisibility(View.VISIBLE);

				txtStatus.setText(getStatusText(device));
				txtStatus.setVisibility(View.VISIBLE);
				updateDeviceTypeViews(capabilityLayout, imgEco, imgBlueTone, imgDuplex, imgStapler, imgPrintOnly, device);
				
				updateSelectedIndicator(device, imgSelectedFlag);

			}
		}

		// return the current row.
		return view;
	}

	/**
	 * Cloud print devices hide the whole capability group. Scan devices reuse the blueToner view
	 * as a scanner icon and hide the other icons. A device that is neither type leaves the group
	 * as the recycled view had it.
	 */
	private void updateDeviceTypeViews(final RelativeLayout capabilityLayout, final ImageView eco, final ImageView blueToner, final ImageView duplex, final ImageView stapler,
			final ImageView printOnly, final MFPDevice device) {
		if (device instanceof PrintDevice) {
			if (device.isCloudDevice()) {
				capabilityLayout.setVisibility(View.INVISIBLE);
			} else {
				capabilityLayout.setVisibility(View.VISIBLE);
				PrintDevice pDevice = (PrintDevice) device;
				PrintCapabilities pc = pDevice.getPrintCapabilities();
				// Detected from manufacturer and model strings; the stapler icon depends on it.
				MFPManufacturer manufacturer = MFPDetail.detectManufacturer(device.getManufacturer(), device.getModel());
				updateCapabilityIcons(blueToner, eco, pc);
				updateDuplexIcon(duplex, pDevice, manufacturer);
				updateStaplerIcon(stapler, pc, manufacturer);
				updateImageOnlyIcon(printOnly, device);
			}
		} else if (device instanceof ScanDevice) {
			capabilityLayout.setVisibility(View.VISIBLE);
			blueToner.setImageResource(DrawableIds.scanner);
			eco.setVisibility(View.GONE);
			duplex.setVisibility(View.GONE);
			stapler.setVisibility(View.GONE);
			printOnly.setVisibility(View.GONE);
		}
	}

	/**
	 * Shown whenever capabilities exist. The enabled image is used only when a duplexer is
	 * installed, the model is neither Phoenix2 nor Phoenix3 according to MfpDeviceFinder, and the
	 * device is not image-only; otherwise the disabled image is used.
	 */
	private void updateDuplexIcon(final ImageView duplex, final PrintDevice pDevice, MFPManufacturer manufacturer) {
		PrintCapabilities pc = pDevice.getPrintCapabilities();
		if (pc != null) {
			duplex.setVisibility(View.VISIBLE);
			duplex.setImageResource((pc.isDuplexerInstalled() 
					&& !MfpDeviceFinder.isPhoenix2Model(pDevice.getModel())
					&& !MfpDeviceFinder.isPhoenix3Model(pDevice.getModel())
					&& !pDevice.IsOnlySupportedImage(pDevice)) ? DrawableIds.duplexEnabled : DrawableIds.duplexDisabled);
		} else {
			duplex.setVisibility(View.INVISIBLE);
		}
	}

	private void updateImageOnlyIcon(final ImageView printOnly, final MFPDevice device) {
		printOnly.setVisibility(device.IsOnlySupportedImage(device) ? View.VISIBLE : View.INVISIBLE);
	}


	/**
	 * Print devices are compared with the application's selected print device, and all others with
	 * its selected scan device. Endpoints match case-insensitively, and the flag is GONE when
	 * nothing is selected.
	 */
	private void updateSelectedIndicator(final MFPDevice device, final ImageView selectedFlag) {
		MFPDevice sDevice = null;
		if (device instanceof PrintDevice) {
			sDevice = this.application.getPrintDevice();
		} else {
			sDevice = this.application.getScanDevice();
		}
		if (sDevice != null && device.getEndpoint().equalsIgnoreCase(sDevice.getEndpoint())) {
			selectedFlag.setVisibility(View.VISIBLE);
		} else {
			selectedFlag.setVisibility(View.GONE);
		}
	}
	/**
	 * Visible only when capabilities exist, a stapler is installed and the manufacturer is Toshiba
	 * or Toshiba OEM.
	 */
	private void updateStaplerIcon(final ImageView stapler, final PrintCapabilities pc, final MFPManufacturer manufacturer) {
		stapler.setVisibility(((pc != null && pc.isStaplerInstalled() && (manufacturer == MFPManufacturer.MANUFACTURER_TOSHIBA 
				|| manufacturer == MFPManufacturer.MANUFACTURER_TOSHIBAOEM)) 
				? View.VISIBLE : View.INVISIBLE));
	}

	/**
	 * Entries after the placeholder are never checked, because the loop breaks on reaching it.
	 * Example: entries A (timestamp 5) and B (timestamp 9) with currentTimeStamp 8: A is removed
	 * at i=0, i drops to -1 and then returns to 0, and B is checked there and kept.
	 */
	void removeStaleDevices(long currentTimeStamp) {
		for (int i = 0; i < this.devices.size(); i++) {

			MFPDevice d = this.devices.get(i);
			// Stop at the placeholder entry shown when no device is listed.
			if (d.getEndpoint().equalsIgnoreCase(
					context.getString(StringIds.noDeviceFound))) {
				break;
			}
			// else remove devices not updated since the given timestamp.
			if (d.getLastUpdateTimestamp() < currentTimeStamp) {
				devices.remove(i);
				// the next device moved into this index.
				i--;
				// Observers are notified after each removal, so removing n devices triggers n
				// notifications.
				notifyDataSetChanged();
			}
		}
	}

}
