/*
 * Drives discovery and selection of a multifunction device for either print or scan use, chosen by
 * the PrintWorkflow intent extra. Static helpers probe a host over WS-Discovery, fetch its SOAP
 * metadata, find the print or scan service and build an MFPDevice, or build one from SNMP values.
 * The fragment then passes the chosen device through optional authentication dialogs to
 * onDeviceSelected. That method stores the device in the application and then either finishes the
 * activity or hands the device to an entry app. The fragment's pendingDevice, authInputField and
 * authDialog are shared with the package's listener classes, which call back into onDeviceSelected
 * once a dialog is confirmed.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.evlatra.AppUtils;
import app.evlatra.CredentialStore;
import app.evlatra.FileUtils;
import app.dalvofen.EndpointInfo;
import app.dalvofen.SoapMetadataParser;
import app.aldelin.AldeLin;
import app.fetch.MfpDeviceFinder;
import app.res.StringIds;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.network.SNMPHelper;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.MetadataRequest;
import com.selletor.dse.ebridge.acme.common.ws.ProbeRequest;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;

import logging.Logger;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseDiscoveryFragment extends Fragment
{

    /**
     * Receives discovery results: onDeviceReady for an accepted device, and onCertificateHtml for
     * the HTML summary of an HTTPS service certificate.
     */
    public interface DiscoveryCallback
    {
        void onDeviceReady(final MFPDevice device);
        void onCertificateHtml(String html);
    }

    protected AlertDialog loginDialog;
    protected AlertDialog authDialog;
    protected SharedPreferences preferences;
    protected String dialogKey;
    /**
     * True between onResume and onPause; read through isFragmentResumed.
     */
    private boolean resumed;
    /**
     * Text field of the current authDialog, set by showAuthDialog; onDeviceSelected saves its text
     * as a user ID or department code.
     */
    private EditText authInputField;
    /**
     * Device waiting for auth confirmation or queuing; the listeners read it through
     * getPendingDevice, and queueDevice puts it in a queue.
     */
    private MFPDevice pendingDevice;
    protected boolean printMode;
    protected Activity activity;
    protected String certificateHtml;
    protected BaseActivity app;
    protected AlertDialog deviceDialog;
    /**
     * One listener of each kind lives as long as the fragment; showAuthDialog updates their flags
     * before every dialog.
     */
    protected AuthSettingsListener authSettingsListener = new UserAuthListener(this);
    protected AuthSettingsListener departmentSettingsListener = new DepartmentAuthListener(this);

    /**
     * Probes the host and, when the probe yields an endpoint with a path segment and no fault,
     * follows the metadata to build a device. skipWarnings also acts as the print-workflow flag:
     * true picks the printer address and findPrintDevice, false picks the scanner address and
     * findScanDevice. Returns true only when the device is accepted and has a friendly name,
     * manufacturer and model. Request failures propagate as RequestException or IOException.
     */
    public static boolean discoverPrinter(
            final String ip,
            final DPWSRequester requester,
            final Boolean autoSelectFirst,
            final boolean skipWarnings,
            final DiscoveryCallback callback,
            final Context context
    ) throws RequestException, IOException
    {
        final String endPoint = ip + "/StableWSDiscoveryEndpoint/schemas-xmlsoap-org_ws_2005_04_discovery";
        final DPWSRequester soapRequester = new DPWSRequester(endPoint);

        boolean result = false;
        final ProbeRequest probeRequest = new ProbeRequest(skipWarnings);
        final EndpointInfo probeEndpoint = (EndpointInfo) soapRequester.sendRequest(probeRequest);
        final String primaryEndpoint = probeEndpoint.getEndpointAddress();

        if (probeEndpoint.hasPathSegment() && !probeEndpoint.isFault()) {
            FileUtils.logWithCaller("Got printer metadata url from probe response: " + primaryEndpoint);

            soapRequester.setAddress(primaryEndpoint);

            // The session UUID from the probe is passed on only when the probe reported one.
            final MetadataRequest metadataTask = probeEndpoint.isSessionFound()
                    ? new MetadataRequest(primaryEndpoint, probeEndpoint.getSessionUuid())
                    : new MetadataRequest(primaryEndpoint);
            final SoapMetadataParser parser = (SoapMetadataParser) soapRequester.sendRequest(metadataTask);
            final MFPDetail.MFPManufacturer manufacturer =
                    MFPDetail.detectManufacturer(parser.getManufacturer(), parser.getModelName());
            final boolean isToshibaDevice =
                    manufacturer == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA
                            || manufacturer == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBAOEM;

            // For the two flagged manufacturers, on scan discovery with a primary endpoint ending
            // in :80, the scanner address is derived from the printer address, e.g.
            // .../PrinterService becomes .../ScannerService. Every other case takes the address
            // that matches the workflow, which may be null.
            final String targetAddress = isToshibaDevice
                    && primaryEndpoint.endsWith(":80")
                    && !skipWarnings
                    ? parser.getPrinterAddress().replace("PrinterService", "ScannerService")
                    : selectAddress(parser, skipWarnings);

            // With no service address for the workflow there is nothing to query, so discovery
            // fails.
            if (targetAddress == null) {
                return false;
            }

            soapRequester.setAddress(targetAddress);

            final MfpDeviceFinder deviceFinder = new MfpDeviceFinder(soapRequester);
            final MFPDevice device = skipWarnings
                    ? deviceFinder.findPrintDevice(ip, isToshibaDevice)
                    : deviceFinder.findScanDevice(ip, isToshibaDevice);

            if (device != null && !device.isUnsupported()) {
                // This is the value returned when acceptSupportedDevice declines the device;
                // otherwise it is replaced below.
                result = device.getDeviceStatus().getState().equals(Constants.DPWSState.Offline.toString());
                applySoapMetadata(device, parser, isToshibaDevice, skipWarnings);

                // Certificate handling runs only for an accepted device whose service address is
                // HTTPS, and only when a context is available for the label strings.
                if (acceptSupportedDevice(device, skipWarnings, callback)) {
                    if (targetAddress.contains("https://") && context != null) {
                        final String certificate = buildCertificateHtml(soapRequester.getServerCertificate(), context);
                        callback.onCertificateHtml(certificate);
                        soapRequester.verifyCertificate();
                    }

                    result = device.getFriendlyName() != null
                            && device.getManufacturer() != null
                            && device.getModel() != null;
                }
            }
        }

        return result;
    }

    /**
     * Accepts a device that is non-null, supported and passes the isNot2051Or2551 model check. It
     * reports the device through callback.onDeviceReady before returning true; callback is used
     * only in that case.
     */
    public static boolean acceptSupportedDevice(
            final MFPDevice device,
            final boolean skipWarnings,
            final DiscoveryCallback callback
    )
    {
        boolean supported = false;
        if (device != null && !device.isUnsupported() && Constants.PrinterModels.isNot2051Or2551(device.getModel()))
        {
            callback.onDeviceReady(device);
            supported = true;
        }

        return supported;
    }

    /**
     * Builds an HTML block holding the subject CN, the issuer CN and the validity dates, under
     * localized labels from context. Each name falls back to the full DN when it has no CN= part,
     * e.g. subject "CN=printer.example, O=Org" shows "printer.example". Returns an empty string
     * for a null certificate, or when any step throws, in which case the error is logged.
     */
    protected static String buildCertificateHtml(
            final X509Certificate x509Certificate,
            Context context)
    {
        String cert = "";
        try
        {
            if (x509Certificate == null)
            {
                return cert;
            }
            // The capture stops at the first comma, so only the CN value is kept.
            Pattern pattern = Pattern.compile("CN=([^,]+)");
            String issuerName = x509Certificate.getIssuerDN().toString();
            String subjectName = x509Certificate.getSubjectDN().toString();

            Matcher subjectMatcher = pattern.matcher(subjectName);
            Matcher issuerMatcher = pattern.matcher(issuerName);

            cert = "<b>" + context.getString(StringIds.certificateSubjectLabel) + "</b>" + "<br/>"
                    + (subjectMatcher.find() ? subjectMatcher.group(1) : subjectName)
                    + "<br/><br/><b>"
                    + context.getString(StringIds.certificateIssuerLabel)
                    + "</b><br/>"
                    + (issuerMatcher.find() ? issuerMatcher.group(1) : issuerName)
                    + "<br/><br/><br/><b>"
                    + context.getString(StringIds.certificateValidityLabel)
                    + "</b><br/><br/>"
                    + context.getString(StringIds.certificateValidFromLabel)
                    + "<br/>"
                    + x509Certificate.getNotBefore().toString()
                    + "<br/>"
                    + "<br/>"
                    + context.getString(StringIds.certificateValidToLabel)
                    + "<br/>"
                    + x509Certificate.getNotAfter().toString()
                    + "<br/>"
                    + "<br/>";
        }
        catch (Exception e)
        {
            FileUtils.logWithCaller("getCertificateInHtmlError: " + e.toString());
        }

        return cert;
    }

    /**
     * Builds a print device from SNMP values alone, without DPWS; its status is a new
     * DeviceStatus(true), its flags are false and its authentication is NONE.
     */
    public static PrintDevice createPrintDevice(String ipAddress)
    {
        String mfpName = readDeviceName(ipAddress);
        String snmpModel1345Name = SNMPHelper.get(
                ipAddress,
                "1.3.6.1.4.1.1129.2.3.50.1.2.3.1.3.1.1");
        // The model is the full SNMP name with the device name removed, e.g. "Lobby MFP 6000"
        // minus "Lobby MFP" gives " 6000", with the space kept; a null device name leaves the full
        // name unchanged.
        String modelName = snmpModel1345Name.replace(mfpName != null ? mfpName : "", "");
        String address = SNMPHelper.get(ipAddress, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.8.1.1");

        return new PrintDevice(
                modelName,
                "",
                ipAddress,
                mfpName,
                snmpModel1345Name,
                false,
                false,
                MFPDevice.UserAuthenticationType.NONE,
                "",
                false,
                new DeviceStatus(true),
                null,
                "",
                new ArrayList<String>(),
                null,
                false,
                address,
                false,
                false,
                false,
                false
        );
    }

    /**
     * Scan counterpart of createPrintDevice, with the same SNMP reads and the same model
     * derivation.
     */
    public static ScanDevice createScanDevice(String ipAddress)
    {
        final String mfpName = readDeviceName(ipAddress);
        final String fullMfpName = SNMPHelper.get(
                ipAddress,
                "1.3.6.1.4.1.1129.2.3.50.1.2.3.1.3.1.1");
        final String modelName = fullMfpName.replace(mfpName != null ? mfpName : "", "");
        final String address = SNMPHelper.get(ipAddress, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.8.1.1");

        return new ScanDevice(
                modelName,
                "",
                ipAddress,
                mfpName,
                fullMfpName,
                false,
                false,
                MFPDevice.UserAuthenticationType.NONE,
                false,
                new DeviceStatus(true),
                null,
                "",
                new ArrayList<String>(),
                "",
                address,
                false,
                false
        );
    }

    public static MFPDevice createDevice(String ipAddress, boolean isPrintWorkflow)
    {
        if (isPrintWorkflow)
        {
            return createPrintDevice(ipAddress);
        }
        else
        {
            return createScanDevice(ipAddress);
        }
    }

    /**
     * Returns null when the SNMP read throws; the exception message is logged.
     */
    public static String readDeviceName(String ip)
    {
        String name = null;
        try
        {
            name = SNMPHelper.get(
                    ip,
                    "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.7.1.1");
        }
        catch (Exception e)
        {
            Logger.d("Error Connecting to MFP: " + e.getMessage());
        }

        return name;
    }

    public static DPWSRequester createRequester(String ipAddress, boolean isPrintWorkflow)
    {
        String port = isPrintWorkflow ? ":50082" : ":50083";
        return new DPWSRequester(ipAddress + port);
    }

    /**
     * Unlike discoverPrinter, always passes true as the finder's second argument, the value
     * discoverPrinter passes for the flagged manufacturers.
     */
    public static MFPDevice findDevice(
            String ipAddress,
            DPWSRequester dpwsRequester,
            boolean isPrintWorkflow
    ) throws RequestException
    {
        return (isPrintWorkflow)
                ? new MfpDeviceFinder(dpwsRequester).findPrintDevice(ipAddress, true)
                : new MfpDeviceFinder(dpwsRequester).findScanDevice(ipAddress, true);
    }

    private static String selectAddress(SoapMetadataParser parser, boolean isPrintWorkflow)
    {
        return isPrintWorkflow ? parser.getPrinterAddress() : parser.getScannerAddress();
    }

    /**
     * For the flagged manufacturers the device keeps what the finder set and is only logged; for
     * all others the manufacturer and model are taken from the SOAP metadata.
     */
    private static void applySoapMetadata(
            MFPDevice device,
            SoapMetadataParser parser,
            boolean isToshibaDevice,
            boolean isPrintWorkflow)
    {
        String msg = "";
        if (isToshibaDevice)
        {
            msg += isPrintWorkflow ? "Toshiba printer: " : "Toshiba scanner: ";
        }
        else
        {
            device.setManufacturer(parser.getManufacturer());
            device.setModel(parser.getModelName());

            // The friendly name is replaced with the metadata one only when the manufacturer
            // equals the vendor word and the current friendly name lacks it. Upper-casing in
            // Locale.ENGLISH keeps the comparison independent of the device locale.
            if (device.getManufacturer().toUpperCase(Locale.ENGLISH).equals("TOSHIBA") &&
                    !device.getFriendlyName().toUpperCase(Locale.ENGLISH).contains("TOSHIBA"))
            {
                device.setFriendlyName(parser.getFriendlyName());
            }

            msg += isPrintWorkflow ? "Non-Toshiba printer: " : "Non-Toshiba scanner: ";
        }
        msg += device.toString();
        FileUtils.logWithCaller(msg);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.resumed = false;
        this.activity = this.getActivity();
        // printMode is read once here and holds for the fragment's lifetime; the fragment must be
        // attached, because getActivity is dereferenced.
        this.printMode = this.activity.getIntent().getBooleanExtra("PrintWorkflow", false);
        this.preferences = this.activity.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
    }

    @Override
    public void onPause()
    {
        this.resumed = false;

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.resumed = true;
        // The activity reference is refreshed on every resume so that dialogs and results use the
        // current host.
        this.activity = this.getActivity();
    }

    /**
     * Shown when a DRAGON_3LNIC device is selected and the entry app is not installed;
     * loginDialogShowListener wires the buttons once the dialog shows.
     */
    public void showLoginDialog()
    {
        this.loginDialog = AppUtils.createTitledDialog(
                this.activity,
                this.loginDialogShowListener,
                StringIds.entryAppDialogTitle,
                StringIds.entryAppDialogMessage,
                StringIds.entryAppDialogPositive,
                StringIds.entryAppDialogNegative);
        this.loginDialog.show();
    }

    /**
     * Positive queues the pending device, calls AldeLin.openInStore and dismisses; negative
     * dismisses and sets RESULT_OK with an empty intent.
     */
    protected DialogInterface.OnShowListener loginDialogShowListener = new DialogInterface.OnShowListener()
    {
        @Override
        public void onShow(final DialogInterface dialogInterface)
        {
            loginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            queueDevice();
                            AldeLin.openInStore(activity);

                            loginDialog.dismiss();
                        }
                    });

            loginDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            loginDialog.dismiss();

                            final Intent results = new Intent();
                            activity.setResult(Activity.RESULT_OK, results);
                        }
                    });
        }
    };

    /**
     * Final step of selection, reached directly or from a confirm listener. Saves any auth input,
     * marks discovery completed and stores the device in the application as the print or scan
     * device. For a DRAGON_3LNIC model the device stays pending and goes to the entry app or the
     * login dialog; any other model finishes the activity with RESULT_OK.
     */
    protected void onDeviceSelected(
            final MFPDevice device,
            final boolean rememberSession,
            final boolean skipSave)
    {
        if (device.isToshibaDevice())
        {
            // Only the flagged-vendor branch saves the field text, and user authentication takes
            // precedence over the department code.
            if (device.isUserAuthenticationEnabled() && this.authInputField != null)
            {
                this.savePreference(StringIds.userIdKey, this.authInputField.getText().toString());
            }
            else if (device.isDepartmentCodeEnabled() && this.authInputField != null)
            {
                this.savePreference(StringIds.departmentCodeKey, this.authInputField.getText().toString());
            }
        }

        this.preferences.edit().putBoolean("DiscoveryCompleted", true).apply();

        final BaseActivity application = (BaseActivity) this.activity.getApplication();
        // DRAGON_3LNIC devices are never saved, and skipSave stops saving for all other devices.
        final boolean saveDevice = !skipSave && !device.isDP3DragonLNIC();

        MFPDetail.MFPModel.DRAGON_3LNIC.getPattern();

        if (this.printMode)
        {
            application.setPrintDevice(device, saveDevice, device.isDP3DragonLNIC());
        }
        else
        {
            application.setScanDevice(device, saveDevice, device.isDP3DragonLNIC());
        }

        if (device.isDP3DragonLNIC())
        {
            this.pendingDevice = device;

            // Check for E-BPC Entry Application
            // If this app is already installed, launch it, otherwise prompt user to install it
            if (AldeLin.isEbpcEntryAppInstalled(this.activity.getApplicationContext()))
            {
                // The device is queued before the entry app is launched; queueDevice does nothing
                // while app is null.
                this.queueDevice();

                AldeLin.launchEbpcEntry(
                        this.activity.getApplicationContext(),
                        application.getDeviceName());
            }
            else
            {
                this.showLoginDialog();
            }
        }
        else
        {
            final Intent results = new Intent();
            this.activity.setResult(Activity.RESULT_OK, results);
            this.activity.finish();
        }
    }

    /**
     * index is a string resource id that names the key; a missing key reads as an empty string.
     */
    public String getPreferenceString(int index)
    {
        return this.preferences.getString(this.getString(index), "");
    }

    public abstract int getDiscoveryType();

    public boolean isFragmentResumed()
    {
        return resumed;
    }

    /**
     * Stores the certificate summary in certificateHtml and returns whether the requester accepts
     * the certificate.
     */
    protected boolean checkCertificate(final DPWSRequester dpwsRequester)
    {
        this.certificateHtml = buildCertificateHtml(dpwsRequester.getServerCertificate(), this.activity);
        return dpwsRequester.verifyCertificate();
    }

    public void savePreference(final int key, final String id)
    {
        this.preferences.edit().putString(this.getString(key), id).apply();
    }

    protected void selectDevice(final MFPDevice device)
    {
        // Plain selection path: no remembered session, and saving allowed.
        this.handleDeviceSelection(device, false, false);
    }

    /**
     * Shows the found device (name, model, address) and selects it when the user confirms; kept in
     * deviceDialog so the subclasses can restore it after recreation.
     */
    protected void showDeviceDialog(final MFPDevice device)
    {
        // Confirming calls selectDevice, so the device passes through the auth check in
        // handleDeviceSelection with both flags false.
        this.deviceDialog = new AlertDialog.Builder(this.activity)
                .setTitle(device.getFriendlyName())
                .setMessage(device.getModel() + "\n" + device.getBaseUrl())
                .setPositiveButton(StringIds.ok, (dialog, which) -> this.selectDevice(device))
                .setNegativeButton(StringIds.cancel, null)
                .create();
        this.deviceDialog.show();
    }

    /**
     * For the flagged vendor, a true result from showAuthDialog means a dialog is up and its
     * listener will call onDeviceSelected later, so this method stops there. Otherwise any visible
     * login dialog is closed and the device is selected at once.
     */
    protected void handleDeviceSelection(
            final MFPDevice device,
            final boolean rememberSession,
            final boolean skipSave)
    {
        if (device.isToshibaDevice() && this.showAuthDialog(device, rememberSession, skipSave))
        {
            return;
        }
        else if (this.loginDialog != null && this.loginDialog.isShowing())
        {
            this.loginDialog.dismiss();
        }

        this.onDeviceSelected(device, rememberSession, skipSave);
    }

    /**
     * Returns true only when it has shown a dialog. With user authentication on, a device needing
     * output management or a password gets the login dialog with the user listener, but only if no
     * password is stored. Other such devices get it with the department listener, but only if no
     * username is saved. Without user authentication, an enabled department code with the user tab
     * off and no saved code gets a code input dialog. Any other case returns false, first
     * finishing the activity unless the model matches the DRAGON_3LNIC pattern.
     */
    protected boolean showAuthDialog(
            MFPDevice device,
            final boolean rememberSession,
            final boolean skipSave)
    {
        // Stored before any branch so that the confirm listeners can fetch the device through
        // getPendingDevice.
        this.pendingDevice = device;
        this.authSettingsListener.setRememberSession(rememberSession);
        this.authSettingsListener.setSkipSave(skipSave);
        this.departmentSettingsListener.setRememberSession(rememberSession);
        this.departmentSettingsListener.setSkipSave(skipSave);

        final Pattern pattern = Pattern.compile(MFPDetail.MFPModel.DRAGON_3LNIC.getPattern());
        final boolean isDP3DragonLNIC = pattern.matcher(device.getModel()).matches();

        if (device.isUserAuthenticationEnabled())
        {
            final String user = AppUtils.getUsername(this.getActivity());
            final String password = CredentialStore.getStoredPassword(this.getActivity(), user);

            if (device.isOutputManagementEnabled() || device.isPasswordRequired())
            {
                if (password.length() == 0)
                {
                    this.authDialog = AppUtils.buildLoginDialog(
                            this.getActivity(),
                            device.getPrimaryAuthServer(),
                            device.getAuthType() == MFPDevice.UserAuthenticationType.LOCAL ?
                                    null : device.getAuthServers(),
                            this.authSettingsListener,
                            device.getAuthType(),
                            true,
                            false);
                }
                else
                {
                    return false;
                }
            }
            else if (user.length() == 0)
            {
                this.authDialog = AppUtils.buildLoginDialog(
                        this.getActivity(),
                        device.getPrimaryAuthServer(),
                        device.getAuthServers(),
                        this.departmentSettingsListener,
                        device.getAuthType(),
                        false,
                        false);
            }
            else
            {
                return false;
            }
        }
        else if (!device.isUserAuthenticationTabEnabled() &&
                device.isDepartmentCodeEnabled() &&
                this.getPreferenceString(StringIds.departmentCodeKey).length() == 0)
        {
            this.authDialog = AppUtils.createInputDialog(
                    this.getActivity(),
                    this.departmentSettingsListener,
                    StringIds.departmentCodePrompt);
        }
        else
        {
            if (pattern != null && !isDP3DragonLNIC)
            {
                this.activity.finish();
            }

            return false;
        }

        if (this.authDialog != null)
        {
            this.authDialog.show();
            // authInputField points at this dialog's text field so that confirm can check or save
            // its value; the hint is cleared.
            this.authInputField = AppUtils.getDialogEditText(this.authDialog);
            this.authInputField.setHint("");
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * A dialog show listener that also carries the two selection flags through to the confirm
     * handler.
     */
    interface AuthSettingsListener extends DialogInterface.OnShowListener
    {
        void setRememberSession(final boolean rememberSession);

        void setSkipSave(final boolean skipSave);
    }

    /**
     * These package-level accessors let the listener classes read the private fields and trigger
     * queueDevice.
     */
    static EditText getAuthInputField(BaseDiscoveryFragment baseDiscoveryFragment)
    {
        return baseDiscoveryFragment.authInputField;
    }

    static MFPDevice getPendingDevice(BaseDiscoveryFragment baseDiscoveryFragment)
    {
        return baseDiscoveryFragment.pendingDevice;
    }

    static void queueDeviceFor(BaseDiscoveryFragment baseDiscoveryFragment)
    {
        baseDiscoveryFragment.queueDevice();
    }

    /**
     * Does nothing until app is set; the subclasses set it in onCreate.
     */
    private void queueDevice()
    {
        // The queue matches printMode: getRupQueue for print and getRusQueue for scan.
        if (this.app != null)
        {
            (this.printMode
                    ? this.app.getRupQueue()
                    : this.app.getRusQueue()).putDevice(this.pendingDevice);
        }
    }
}
