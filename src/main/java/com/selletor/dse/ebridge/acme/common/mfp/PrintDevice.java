/*
 * Models a printer as an MFPDevice with print capabilities, a print mode, and hard-drive, PDF and
 * personal-authentication flags, and builds a one-line summary of the user's saved print settings.
 * getCurrentSettingsString reads the private "PreferenceFileName" preferences after
 * checkForCompatibility, which wipes every saved setting through clearSavedSettings if Color_Mode
 * cannot be read as a String. Each shown setting is appended as "|  label: value  ", and stored
 * values are swapped for localized text through Constants.formatIdMap when a mapping exists.
 * updateDevice refreshes the printer fields from another PrintDevice after the base class updates
 * its own.
 */
package com.selletor.dse.ebridge.acme.common.mfp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey;

import java.util.ArrayList;

import app.res.StringIds;

public class PrintDevice extends MFPDevice {
    private static final long serialVersionUID = -3344388686909426882L;
    /**
     * Stays null when the object is built with the name-only constructor.
     */
    private PrintCapabilities m_PrintCapabilities = null;
    /**
     * May be null; getPrintModeSetting substitutes NORMAL in that case.
     */
    private Constants.PrintModeSetting m_PrintModeSetting;
    private boolean misPdfCapable = false;
    /**
     * True until a constructor or updateDevice sets it.
     */
    private boolean m_HasHardDrive = true;
    private boolean mPersonalAuth;
    private final String SETTINGS_DISPLAY_BEGIN = "|  ";
    private final String SETTINGS_DISPLAY_DELIM = "  ";
    /**
     * Shown on its own when no copy count has been saved.
     */
    final static public String SETTINGS_DISPLAY_INIT = "....";
    /**
     * Stored Duplex and Stapling values equal to these, ignoring case, count as off and are not
     * shown.
     */
    private final String DUPLEX_OFF = "OneSided";
    private final String STAPLE_OFF = "None";

    public PrintDevice(String name) {
        super(name);
    }

	public PrintDevice(String name, String endpoint, String baseUrl, String manufacturer, String model,
					   boolean departmentCodeEnabled, boolean passwordRequired, UserAuthenticationType authType,
					   String primaryAuthServer, boolean addedThroughNFC, DeviceStatus deviceStatus,
					   PrintCapabilities printCapabilities, String outputManagementEndpoint, ArrayList<String> authServers,
					   Constants.PrintModeSetting printMode, boolean hasHardDrive, String firmware, boolean psOptionEnabled,
                       boolean projectCodeEnabled, boolean personalAuth, boolean isPdfCapable) {
		super(name, endpoint, baseUrl, manufacturer, model, departmentCodeEnabled, passwordRequired, authType,
              deviceStatus, authServers, primaryAuthServer, addedThroughNFC, outputManagementEndpoint, firmware, psOptionEnabled, projectCodeEnabled);
		this.m_PrintCapabilities = printCapabilities;
		this.m_PrintModeSetting = printMode;
		this.m_HasHardDrive = hasHardDrive;
		this.mPersonalAuth = personalAuth;
		this.misPdfCapable = isPdfCapable;
	}

    public PrintCapabilities getPrintCapabilities()
    {
        return this.m_PrintCapabilities;
    }

    public Constants.PrintModeSetting getPrintModeSetting()
    {
        if(this.m_PrintModeSetting != null)
            return this.m_PrintModeSetting;
        else
            return Constants.PrintModeSetting.NORMAL;
    }

    public boolean hasHardDrive() {
    	return this.m_HasHardDrive;
    }
    
    public boolean isPdfCapable() {
    	return misPdfCapable;
    }
    
    /*
     * Checks whether the saved preferences can still be read by the current
     * application and clears all of them if they cannot.
     */
    private void checkForCompatibility(SharedPreferences preferences)
    {
        try {
            // SharedPreferences.getString throws ClassCastException when the key holds a
            // non-String value, which is what triggers the wipe; a missing key just returns null.
            preferences.getString("Color_Mode", null);
        } catch (Exception e) {
            //Clear previous preferences
            clearSavedSettings(preferences);
        }
    }

    /**
     * Returns the localized "on" text for "on" or for the scaling value
     * "pg_scaling_fit_printable_printable", and an empty string for anything else, null included,
     * so callers show a setting only when it is on. The context must be an Activity, or the cast
     * throws.
     */
    private String checkOnOff(Context context, String settingExtn)
    {
        String finalSettingExtn = "";
        if(settingExtn != null && (settingExtn.equals("on") || settingExtn.equals("pg_scaling_fit_printable_printable")))
        {
            finalSettingExtn = ((Activity)context).getString(StringIds.on);
        }

        return finalSettingExtn;
    }

    /**
     * A raw value with an entry in Constants.formatIdMap is replaced by that resource's text; any
     * other value is shown as stored.
     */
    private void showSelectedSettings(Context context, StringBuilder sb, String setting, int labelId)
    {
        String finalSetting = setting;
        Integer mappedId = Constants.formatIdMap.get(setting);
        if(mappedId != null)
        {
            finalSetting = ((Activity)context).getString(mappedId);
        }
        sb.append(SETTINGS_DISPLAY_BEGIN + context.getString(labelId) + ": " + finalSetting + SETTINGS_DISPLAY_DELIM);
    }

    /**
     * Removes the fourteen keys that getCurrentSettingsString reads, each with its own synchronous
     * commit.
     */
    protected void clearSavedSettings(SharedPreferences preferences)
    {
        preferences.edit().remove("Copies").commit();
        preferences.edit().remove("Color_Mode").commit();
        preferences.edit().remove("Twin_Color").commit();
        preferences.edit().remove("Print_Mode").commit();
        preferences.edit().remove("Duplex").commit();
        preferences.edit().remove("Stapling").commit();
        preferences.edit().remove("Paper_Size").commit();
        preferences.edit().remove("Paper_Type").commit();
        preferences.edit().remove("Page_Scaling").commit();
        preferences.edit().remove("Page_End").commit();
        preferences.edit().remove("Page_Start").commit();
        preferences.edit().remove("Omit_Blank").commit();
        preferences.edit().remove("Toner_Save").commit();
        preferences.edit().remove("Page_All").commit();
    }

    /**
     * Returns "...." when Copies is missing or 0; otherwise entries follow a fixed order: copies,
     * color, print mode, duplex, stapling, paper size, scaling, paper type, page range, toner
     * save, omit blank. When shortSettings is true, duplex, stapling, scaling, page range and
     * omit-blank are left out. shortSettings is unboxed, so it must not be null, and context must
     * be an Activity.
     */
    public String getCurrentSettingsString(Boolean shortSettings, Context context)
    {
        StringBuilder sb = new StringBuilder();
        SharedPreferences preferences = ((Activity)context).getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        checkForCompatibility(preferences);
        int copies = preferences.getInt("Copies", 0);
        if(copies != 0){
            // Copies = 2 picks the plural label and appends "|  <label>: 2  "; Copies = 1 picks
            // the singular label.
            int copiesLabel = (copies > 1) ? StringIds.copies_setting : StringIds.copy_setting;
            sb.append(SETTINGS_DISPLAY_BEGIN + context.getString(copiesLabel) + ": " + copies + SETTINGS_DISPLAY_DELIM);

            String setting = preferences.getString("Color_Mode", "");
            if(!setting.isEmpty()) {
                // In twin-color mode the chosen color pair, stored under Twin_Color, is shown
                // instead of the mode, and nothing is shown when that key is empty.
                if(setting.equals(PrintSettingsKey.ColorMode.TWINCOLOR.toString())) {
                    setting = preferences.getString("Twin_Color", "");
                    if(!setting.isEmpty()) {
                        showSelectedSettings(context, sb, setting, StringIds.twin_color);
                    }
                }
                else {
                    showSelectedSettings(context, sb, setting, StringIds.color_mode_setting);
                }
            }
            setting = preferences.getString("Print_Mode", "");
            if(!setting.isEmpty())
            {
                showSelectedSettings(context, sb, setting, StringIds.press_exp_setting);
            }

            if(!shortSettings) {
                setting = preferences.getString("Duplex", "");
                if(!setting.isEmpty() && !setting.equalsIgnoreCase(DUPLEX_OFF)) {
                    showSelectedSettings(context, sb, setting, StringIds.two_side_setting);
                }

                setting = preferences.getString("Stapling", "");
                if(!setting.isEmpty() && !setting.equalsIgnoreCase(STAPLE_OFF)) {
                    showSelectedSettings(context, sb, setting, StringIds.stapling_setting);
                }
            }

            setting = preferences.getString("Paper_Size", "");
            if(!setting.isEmpty()) {
                showSelectedSettings(context, sb, setting, StringIds.paper_size_setting);

                // Scaling is shown only for paper sizes other than the same-as-original option,
                // and only as the localized "on" text.
                if(!setting.equals("setting_ebpc_custom_same_as_original") &&
                        !shortSettings) {
                    setting = preferences.getString("Page_Scaling", "");
                    setting = checkOnOff(context, setting);
                    if(!setting.isEmpty()) {
                        showSelectedSettings(context, sb, setting, StringIds.scaling);
                    }
                }
            }

            setting = preferences.getString("Paper_Type", "");
            if(!setting.isEmpty()) {
                showSelectedSettings(context, sb, setting, StringIds.paper_type_label);
            }

            if(!shortSettings) {
                // Page_All defaults to true, so a range is shown only when it was saved as false;
                // start 3 and end 7 show as "3 - 7", and missing bounds read as 0.
                boolean pageAll = preferences.getBoolean("Page_All", true);
                if(!pageAll) {
                    int pageStart = preferences.getInt("Page_Start", 0);
                    int pageEnd = preferences.getInt("Page_End", 0);
                    String pages = pageStart + " - " + pageEnd;
                    sb.append(SETTINGS_DISPLAY_BEGIN + context.getString(StringIds.page_setting) + ": " + pages + SETTINGS_DISPLAY_DELIM);
                }
            }

            setting = preferences.getString("Toner_Save", "");
            setting = checkOnOff(context, setting);
            if(!setting.isEmpty()) {
                // Toner save, like omit-blank below, appends only its label when on, with no
                // value.
                sb.append(SETTINGS_DISPLAY_BEGIN + context.getString(StringIds.toner_save) + SETTINGS_DISPLAY_DELIM);
            }

           	if(!shortSettings) {
                setting = preferences.getString("Omit_Blank", "");
                setting = checkOnOff(context, setting);
                if(!setting.isEmpty()) {
                    sb.append(SETTINGS_DISPLAY_BEGIN + context.getString(StringIds.omit_blank_page_setting) + SETTINGS_DISPLAY_DELIM);
                }
            }
        }
        else {
            sb.append(PrintDevice.SETTINGS_DISPLAY_INIT);
        }
        return sb.toString();
    }

	@Override
	public void updateDevice(MFPDevice updatedDeviceDetails) {
		// Base fields are updated first; printer fields are copied only when the source is also a
		// PrintDevice, and otherwise keep their values.
		super.updateDevice(updatedDeviceDetails);
		if (updatedDeviceDetails instanceof PrintDevice) {
			PrintDevice device = (PrintDevice) updatedDeviceDetails;
			m_PrintCapabilities = device.getPrintCapabilities();
			// Read through the getter, so a null mode on the source arrives here as NORMAL.
			m_PrintModeSetting = device.getPrintModeSetting();
			m_HasHardDrive = device.hasHardDrive();
			mPersonalAuth = device.getPersonalAuth();
		}
	}

    public boolean getPersonalAuth() {
        return mPersonalAuth;
    }
}
