package app.dalvofen;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.evlatra.PlistSettingsParser;
import app.res.StringIds;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.PlatformEnvironment;
import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PJLHelper;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

/** Class that encapsulates settings required either by ACME, or by the MFP vendor extensions
 *  used in the printing operation. **/
public class PrintSettings
{
    private boolean staplingEnabled;
    private HashMap<String, Object> deviceSettings;
    private HashMap<String, Object> vendorExtensions;
    private String appInfo;
    private String osVersion;
    private String paperTypeName;
    private String paperType;
    private String paperSize;
    private String locale;
    private String endpointUrl;
    private String colorMode;
    private String tonerMode;
    private String twinColorMode;
    private String printMode;
    private String duplexMode;
    private String pageScaling;
    private String deviceModel;
    private CustomPaperSize customPaperSize;
    private String serialNumber;
    private String manufacturerName;
    private String friendlyName;
    private String deptCode;
    private String jobTitle;
    private String privatePin;
    private boolean dualSided;
    private MFPDetail.MFPManufacturer manufacturer;
    private boolean collate;
    private boolean offline;
    private boolean printerReachable;
    private boolean overrideEnabled;
    private boolean authEnabled;
    private boolean duplexEnabled;
    private boolean wifiEnabled;
    private int jobPriority;
    private boolean colorEnabled;
    private boolean tonerSave;
    private boolean omitBlanks;
    private int copies;
    private int resolution;
    private int startPage;
    private int endPage;
    private String authServer;
    private MFPDevice.UserAuthenticationType authType;
    private String userName;
    private String password;
    private boolean autoStart;
    private boolean usbConnected;
    private boolean deviceLocked;

    /** Create from saved settings in the given activity context, with the default extended PJL
        values for the MFP. **/
    public PrintSettings(Context ctx)
    {
        // Picks one of four strings from the two platform flags. It is appended directly after the
        // device name, with no separator added here.
        String context = ctx.getString(PlatformEnvironment.getInstance().isRestricted() ? (PlatformEnvironment.getInstance().canBrowseFiles() ? StringIds.p9 : StringIds.r9)
                                                            : (PlatformEnvironment.getInstance().canBrowseFiles() ? StringIds.o9 : StringIds.q9));
        setAppInfo(AppUtils.getProductName(ctx) + " " + AppUtils.getDeviceName() + context);
        setOsVersion(ctx.getString(StringIds.L) + " " + Build.VERSION.RELEASE);
        setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);

        // Both maps must exist before initFromContext runs, because the loaders only putAll into
        // them.
        deviceSettings = new HashMap<String, Object>();
        vendorExtensions = new HashMap<String, Object>();

        overrideEnabled = false;
        deviceLocked = false;

        usbConnected = false;
        offline = false;
        jobTitle = "";
        staplingEnabled=false;
        dualSided = false;
        wifiEnabled = false;
        // Runs last because it fills the maps created above. ctx must be an Activity whose
        // Application is a BaseActivity, or the casts in initFromContext throw ClassCastException.
        initFromContext(ctx);
    }

    /** Create given explicitly the app info, and the settings object for MFP vendor extensions
        i.e. as read from a file. **/
    public PrintSettings(final String appInfo, final PlistSettingsParser settings)
    {
        this.setAppInfo(appInfo);
        setOsVersion("Android " + Build.VERSION.RELEASE);
        setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
        this.deviceSettings = new HashMap<String, Object>();
        vendorExtensions = new HashMap<String, Object>();

        // Init overrideEnabled to false
        overrideEnabled = false;
        deviceLocked = false;

        usbConnected = false;
        offline = false;
        jobTitle = "";
        staplingEnabled=false;
        dualSided=false;
        // Runs last because it fills the maps created above. Stapling and dual-sided stay false
        // until set later.
        initFromSettings(settings);
    }

    private void setCollate(boolean collate)
    {
        this.collate = collate;
    }

    private void setStaplingEnabled(boolean stapling)
    {
        this.staplingEnabled=stapling;
    }

    private void setEndpointUrl(String endpointUrl)
    {
        this.endpointUrl = endpointUrl;
    }

    private void setPrivatePin(String privatePin)
    {
        this.privatePin = privatePin;
    }

    private void setAuthServer(String authServer)
    {
        this.authServer = authServer;
    }

    /** Load all PJL values from the given settings object. **/
    private void loadVendorExtensions(final PlistSettingsParser settings)
    {
        // A key already present is replaced by the value from the settings object.
        vendorExtensions.putAll(settings.getDefaultPJL());
    }

    private void initFromContext(Context ctx)
    {
        // Both casts are unchecked. A Context that is not an Activity, or an Application that is
        // not a BaseActivity, throws ClassCastException.
        PlistSettingsParser parser = ((BaseActivity) (((Activity) ctx).getApplication())).getSettings();

        loadSettings(parser);
        loadVendorExtensions(parser);
    }

    private void setDeviceModel(String deviceModel)
    {
        this.deviceModel = deviceModel;
    }

    private void initFromSettings(final PlistSettingsParser settings)
    {
        loadSettings(settings);
        loadVendorExtensions(settings);
    }

    private void setAppInfo(String appInfo)
    {
        this.appInfo = appInfo;
    }

    /** Load all ACME settings from the given settings object. **/
    private void loadSettings(final PlistSettingsParser settings)
    {
        // Order matters: a key found in more than one group keeps the value from the last putAll.
        // For example, a key in both the duplex and staple groups ends up with the staple value.
        deviceSettings.putAll(settings.getAllDuplexesPJL());
        deviceSettings.putAll(settings.getAllPageScalePJL());
        deviceSettings.putAll(settings.getAllPrintModesPJL());
        deviceSettings.putAll(settings.getAllTonerModesPJL());
        deviceSettings.putAll(settings.getTonerSavePJL());
        deviceSettings.putAll(settings.getWhitePaperPJL());
        deviceSettings.putAll(settings.getAllColors());
        deviceSettings.putAll(settings.getAllPaperSizes());
        deviceSettings.putAll(settings.getAllPaperTypes());
        deviceSettings.putAll(settings.getAllStaplesPJL());
    }

    private void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }

    /** Get the map of ACME settings. **/
    public HashMap<String, Object> getDeviceSettings()
    {
        // Returns the live map, not a copy, so changes made by the caller are seen by this object.
        return deviceSettings;
    }

    /** Set the print resolution explicitly. **/
    public void setResolution(int res)
    {
        this.resolution = res;
    }

    /** Get the printer manufacturer. **/
    public MFPDetail.MFPManufacturer getManufacturer()
    {
        return this.manufacturer;
    }

    /** Set the page scaling value explicitly. **/
    public void setPageScaling(String pageScaling)
    {
        this.pageScaling = pageScaling;
    }

    /** Get the flag indicating whether the USB cable is connected. **/
    public boolean getUsbConnected()
    {
        return usbConnected;
    }

    /** Set the twin color mode value explicitly. **/
    public void setTwinColorMode(String twinColorMode)
    {
        this.twinColorMode = twinColorMode;
    }

    /** Get the job title. **/
    public String getJobTitle()
    {
        return jobTitle;
    }

    /** Set the paper type name. **/
    public void setPaperTypeName(String paperTypeName)
    {
        this.paperTypeName = paperTypeName;
    }

    /** Get the duplex mode. **/
    public String getDuplexMode()
    {
        return duplexMode;
    }

    /** Get the print resolution. **/
    public int getResolution()
    {
        return resolution;
    }

    /** Set the locale. **/
    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    /** Get the charset used for PJL commands. **/
    public Charset getCharset()
    {
        return PJLHelper.getCharset();
    }
    
    /** Get the page scaling value to be used for printing. **/
    public String getPageScaling()
    {
        String ret = pageScaling;
        return ret;
    }

    /** Get the twin color mode to be used for printing. **/
    public String getTwinColorMode()
    {
        String ret = twinColorMode;
        return ret;
    }

    /** Get the paper type name to be used for printing. **/
    public String getPaperTypeName()
    {
        String ret = paperTypeName;
        return ret;
    }

    /** Set the auto start flag. **/
    public void setAutoStart(boolean autoStart)
    {
        this.autoStart = autoStart;
    }

    /** Set the job priority. **/
    public void setJobPriority(int priority)
    {
        this.jobPriority = priority;
    }

    /** Get the flag indicating whether collate is enabled. **/
    public boolean getCollate()
    {
        return this.collate;
    }

    /** Set whether authentication is enabled. **/
    public void setAuthEnabled(boolean authEnabled)
    {
        this.authEnabled = authEnabled;
    }

    /** Get the locale string. **/
    public String getLocale()
    {
        return locale;
    }

    /** Set whether color printing is enabled. **/
    public void setColorEnabled(boolean colorEnabled)
    {
        this.colorEnabled = colorEnabled;
    }

    /** Get the flag indicating whether stapling is enabled. **/
    public boolean getStaplingEnabled()
    {
        return this.staplingEnabled;
    }

    /** Set whether duplex printing is enabled. **/
    public void setDuplexEnabled(boolean duplexEnabled)
    {
        this.duplexEnabled = duplexEnabled;
    }

    /** Get the printer URL string. **/
    public String getPrinterUrl()
    {
        return endpointUrl;
    }

    /** Set the generalised paper type string. **/
    public void setPaperType(String paperType)
    {
        this.paperType = paperType;
    }

    /** Get the private pin value. **/
    public String getPrivatePin()
    {
        return privatePin;
    }

    /** Set the generalised paper size string. **/
    public void setPaperSize(String paperSize)
    {
        this.paperSize = paperSize;
    }

    /** Get the auto start flag. **/
    public boolean getAutoStart()
    {
        return autoStart;
    }

    /** Set the toner mode string. **/
    public void setTonerMode(String tonerMode)
    {
        this.tonerMode = tonerMode;
    }

    /** Return whether authentication is enabled. **/
    public boolean getAuthEnabled()
    {
        return authEnabled;
    }

    /** Return whether color printing is enabled. **/
    public boolean isColorEnabled()
    {
        return colorEnabled;
    }

    /** Set the print mode string. **/
    public void setPrintMode(String printMode)
    {
        this.printMode = printMode;
    }

    /** Return whether duplex printing is enabled. **/
    public boolean getDuplexEnabled()
    {
        return this.duplexEnabled;
    }

    /** Get the generalised paper type string. **/
    public String getPaperType()
    {
        return paperType;
    }

    /** Set the device serial number. **/
    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    /** Get the generalised paper size string. **/
    public String getPaperSize()
    {
        return paperSize;
    }

    /** Set whether toner save is enabled. **/
    public void setTonerSave(boolean tonerSave)
    {
        this.tonerSave = tonerSave;
    }

    /** Get the toner mode string. **/
    public String getTonerMode()
    {
        return tonerMode;
    }

    /** Set whether color printing is enabled. **/
    public void setColorEnabledFlag(boolean colorEnabled)
    {
        // Writes the same field as setColorEnabled.
        this.colorEnabled = colorEnabled;
    }

    /** Get the job priority value. **/
    public int getJobPriority()
    {
        return jobPriority;
    }

    /** Get the print mode string. **/
    public String getPrintMode()
    {
        return printMode;
    }

    /** Get the URL of the server doing authentication. **/
    public String getAuthServer()
    {
        return authServer;
    }

    /** Get the device serial number. **/
    public String getSerialNumber()
    {
        return serialNumber;
    }

    /** Set the manufacturer type. **/
    public void setManufacturer(MFPDetail.MFPManufacturer mfpManufacturer)
    {
        // The manufacturer must be assigned before formatting, because the format dereferences it;
        // passing null throws NullPointerException. Every call logs the current settings, with the
        // two "***" arguments masking values.
        manufacturer = mfpManufacturer;
        // the PIN and the password are masked
        FileUtils.logWithCaller("Selected Print settings: " + String.format(Locale.ENGLISH,
                        "manufactuerer = %s\n" +
                        "==============================\n" +
                        "copies = %d\n" +
                        "colorMode = %s\n" +
                        "twinColor = %s\n" +
                        "tonerMode = %s\n" +
                        "printMode = %s\n" +
                        "duplex = %s\n" +
                        "stapling = %s\n" +
                        "papersize = %s\n" +
                        "pagescaling = %s\n" +
                        "papertype = %s\n" +
                        "startPage = %d\n" +
                        "endPage = %d\n" +
                        "tonersave = %s\n" +
                        "omitblanks = %s\n" +
                        "++++++++++++++++++++++++++++++\n" +
                        "privatePin = %s\n" +
                        "deptCode = %s\n" +
                        "authServer = %s\n" +
                        "authPassword = %s\n",
                this.manufacturer.toString(),
                this.getCopies(),
                this.getColorMode(),
                this.getPrintMode(),
                this.getPaperSize(),
                this.getLocale(),
                this.getDeptCode(),
                this.getPaperType(),
                this.getCustomPaperSize()!=null?this.getCustomPaperSize().getLabel():this.getTwinColorMode(),
                this.getPageScaling(),
                this.getPaperTypeName(),
                this.getStartPage(),
                this.getEndPage(),
                this.getTonerMode(),
                this.getDuplexMode(),
                "***",
                this.getUserName(),
                this.getAuthServer(),
                "***"));
    }

    /** Return whether toner save is enabled. **/
    public boolean getTonerSave()
    {
        return tonerSave;
    }

    /** Return whether or not the printer is online. **/
    public boolean getPrinterReachable()
    {
        return printerReachable;
    }

    /** Get the string describing the device model. **/
    public String getDeviceModel()
    {
        return deviceModel;
    }

    /** Set the authentication password. **/
    public void setPassword(String password)
    {
        this.password = password;
    }

    /** Get the string describing the application info. **/
    public String getAppInfo()
    {
        return appInfo;
    }

    /** Set the authentication type. **/
    public void setAuthType(MFPDevice.UserAuthenticationType authType)
    {
        this.authType = authType;
    }

    /** Get the string describing the OS version. **/
    public String getOsVersion()
    {
        return osVersion;
    }

    /**
     * This is the only public way to set the endpoint, credentials, PIN, collate and stapling,
     * since their setters are private. Every value is overwritten, including with null.
     */
    public void configure(String endpointUrl,
                          String username,
                          String authServer,
                          String password,
                          MFPDevice.UserAuthenticationType authType,
                          String privatePin,
                          boolean collate,
                          boolean stapling)
    {
        setEndpointUrl(endpointUrl);
        setUserName(username);
        setAuthServer(authServer);
        setAuthType(authType);
        setPassword(password);
        setPrivatePin(privatePin);
        setCollate(collate);
        setStaplingEnabled(stapling);
    }

    /** Get the authentication password. **/
    public String getPassword()
    {
        return password;
    }

    /** Set whether empty pages are to be omitted. **/
    public void setOmitBlanks(boolean omitBlanks)
    {
        this.omitBlanks = omitBlanks;
    }

    /** Get the authentication type. **/
    public MFPDevice.UserAuthenticationType getAuthType()
    {
        return authType;
    }

    /** Set the color mode. **/
    public void setColorMode(String colorMode)
    {
        this.colorMode = colorMode;
    }

    /** Get the flag indicating whether empty pages are to be omitted. **/
    public boolean getOmitBlanks()
    {
        return omitBlanks;
    }

    /** Set the number of requested copies. **/
    public void setCopies(int copies)
    {
        this.copies = copies;
    }

    /** Get the name of the charset to encapsulate in PJL for the PCL job. **/
    public String getCharsetName()
    {
    	// A fixed name, returned whatever charset getCharset reports.
    	return "CP65001";
    }

    /** Set a custom paper size value. **/
    public void setCustomPaperSize(CustomPaperSize customPaperSize)
    {
        this.customPaperSize = customPaperSize;
    }
    
    /** Get the color mode to be used for printing. **/
    public String getColorMode()
    {
        String ret = colorMode;
        return ret;
    }

    /** Set the authentication username. **/
    private void setUserName(String userName)
    {
        this.userName = userName;
    }

    /** Get the requested number of copies. **/
    public int getCopies()
    {
        return copies;
    }

    /** Set a flag indicating whether override is enabled. **/
    public void setOverrideEnabled(boolean overrideEnabled)
    {
        this.overrideEnabled = overrideEnabled;
    }

    /** Get the custom paper size value. **/
    public CustomPaperSize getCustomPaperSize()
    {
        return customPaperSize;
    }

    /** Set the flag indicating whether the device is locked. **/
    public void setDeviceLocked(boolean locked)
    {
        this.deviceLocked = locked;
    }

    /** Get the map of PJL keys and values to be used to encapsulate PCL. **/
    public HashMap<String, Object> getVendorExtensions()
    {
        // Returns the live map, so PJL values added by the caller become part of these settings.
        return vendorExtensions;
    }

    /** Set the department code. **/
    public void setDeptCode(String deptCode)
    {
        this.deptCode = deptCode;
    }

    /** Get the name for authentication. **/
    public String getUserName()
    {
        return userName;
    }

    /** Set the device "friendly name". **/
    public void setFriendlyName(String friendlyName)
    {
        this.friendlyName = friendlyName;
    }

    /** Get the flag indicating whether override is enabled. **/
    public boolean getOverrideEnabled()
    {
        return this.overrideEnabled;
    }

    /** Set the flag indicating whether duplex is enabled. **/
    public void setDualSidedFlag(boolean dualsided)
    {
        // Writes the same field as setDualSided.
        this.dualSided = dualsided;
    }

    /** Get the flag indicating whether the device is offline. **/
    public boolean getOffline()
    {
        return offline;
    }

    /** The paper size used when none is chosen: Letter in North America, A4 elsewhere. **/
    public String getDefaultPaperSize()
    {
        return AppUtils.isNorthAmericaLocale() ? "na_letter_8.5x11in" : "iso_a4_210x297mm";
    }

    /** Get the flag indicating whether the device is locked. **/
    public boolean getDeviceLocked()
    {
        return deviceLocked;
    }

    /** Set the final page for the print job. **/
    public void setEndPage(int endPage)
    {
        this.endPage = endPage;
    }

    /** Get the department code. **/
    public String getDeptCode()
    {
        return deptCode;
    }

    /** Set the manufacturer name. **/
    public void setManufacturerName(String mfpManufacturerName)
    {
        this.manufacturerName = mfpManufacturerName;
    }

    /** Get the device "friendly name". **/
    public String getFriendlyName()
    {
        return friendlyName;
    }

    /** Set the first page for the print job. **/
    public void setStartPage(int startPage)
    {
        this.startPage = startPage;
    }

    /** Get the final page for the print job. **/
    public int getEndPage()
    {
        return endPage;
    }

    /** Set the flag indicating whether duplex is enabled. **/
    public void setDualSided(boolean dualSided)
    {
        this.dualSided = dualSided;
    }

    /** Get the manufacturer name. **/
    public String getManufacturerName()
    {
        return manufacturerName;
    }

    /** Set the flag indicating whether the device is connected via USB. **/
    public void setUsbConnected(boolean connected)
    {
        this.usbConnected = connected;
    }

    /** Get the start page for the print job. **/
    public int getStartPage()
    {
        return startPage;
    }

    /** Set the job title. **/
    public void setJobTitle(String jobTitle)
    {
        this.jobTitle = jobTitle;
    }

    /** Get the duplex setting. **/
    public boolean getDualSided()
    {
        return dualSided;
    }

    /** Set a flag indicating whether the device is offline. **/
    public void setOffline(boolean offline)
    {
        this.offline = offline;
    }

    /** Get a flag indicating whether Wi-Fi is enabled. **/
    public boolean getWifiEnabled()
    {
        return wifiEnabled;
    }

    /** Set the duplex mode. **/
    public void setDuplexMode(String duplexMode)
    {
        this.duplexMode = duplexMode;
    }
}
