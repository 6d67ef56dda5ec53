/*
 * Builds descriptions of a multifunction device reached through one DPWSRequester, and runs print,
 * scan and event-subscription jobs against that device. getPrintDevice and getScanDevice combine a
 * web-service status request and a discovery probe for the model. For vendor devices they add a
 * series of SNMP reads, and they fall back to a reduced PrintDevice or ScanDevice when those reads
 * throw. sendDescriptorJob and sendFileList create a print job and then send its documents,
 * runScanJob starts a scan job and pulls pages into files, and subscribeToEvents registers a local
 * HTTP server for job events. Every request goes through the shared requester's URL and timeout,
 * so close has to be the last call, because it sets that requester to null.
 */
package app.fetch;

import org.apache.http.client.ClientProtocolException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintCapabilities;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanCapabilities;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.mfp.StringLengthException;
import com.selletor.dse.ebridge.acme.common.network.ClientErrorException;
import com.selletor.dse.ebridge.acme.common.network.SNMPHelper;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;
import com.selletor.dse.ebridge.acme.common.ws.MetadataRequest;
import com.selletor.dse.ebridge.acme.common.ws.ProbeRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.dalvofen.EndpointInfo;
import app.dalvofen.PrintSettings;
import app.dalvofen.ScanParameters;
import app.dalvofen.SoapMetadataParser;
import app.res.StringIds;
import eventing.SubscribeRequest;
import eventing.SubscribeResponse;
import imagelist.ImageListRequest;
import imagelist.ImageListResponse;
import logging.Logger;
import net.sydalor.JobResponse;
import net.sydalor.MultipartResponse;
import net.sydalor.ScannerCapabilitiesParser;
import net.sydalor.ScannerInfoParser;
import net.sydalor.ScannerStatusParser;
import printer.CapabilitiesParser;
import printer.ConfigParser;
import printer.CreateJobResponse;
import printer.DescriptionParser;
import printer.SendDocumentResponse;
import printer.StatusResponse;
import printrequest.CreateJobRequest;
import printrequest.SendDocumentRequest;
import printrequest.StatusRequest;
import scanrequest.ScanJobRequest;
import scanrequest.ScanPageRequest;
import scanrequest.ScannerStatusRequest;

/**
 * Holds one requester per device endpoint; the requester's URL is the device web-service address
 * that every request and every SNMP host lookup derives from.
 */
public class MfpDeviceFinder {
    private String deviceUrl;
    /**
     * Shared by all job and discovery methods; probeModel and the image-list fetches build their
     * own DPWSRequester instead, so they never change this one's URL.
     */
    private DPWSRequester requester;
    /**
     * Set to true at the start of runScanJob and cleared only by resetScanning, never by
     * runScanJob itself, so it stays true after a scan finishes or fails until the caller resets
     * it.
     */
    private boolean scanning = false;

    public MfpDeviceFinder(DPWSRequester request) {
        this.requester = request;
        deviceUrl = "";
    }

    /**
     * Picks the SNMP values to read from the two flags and returns true only when the sign-in
     * value parses to 0 and, where a user-authentication value was read, that value parses to 1.
     * getPrintDevice passes isSSO true and getScanDevice passes false. Example: isPrintAuthType
     * false with isSSO true reads one sign-in OID, sets userAuth to -1 and returns true exactly
     * when that value parses to 0.
     */
    private boolean checkAuthState(String mfpIP, boolean isPrintAuthType, boolean isSSO) {
        int userAuth;
        int userAuthSignIn;
        if (isPrintAuthType && isSSO) {
            userAuth = SNMPHelper.parseMode(SNMPHelper
                    .getRaw(mfpIP, "1.3.6.1.4.1.1129.2.3.50.1.3.21.7.1.16.1.1"));
            userAuthSignIn = SNMPHelper
                    .parseMode(SNMPHelper.getRaw(mfpIP, "1.3.6.1.4.1.1129.2.3.50.1.3.21.7.1.11.1.1"));
        } else if (!isPrintAuthType || isSSO) {
            // without a user authentication mode only the sign-in setting is read
            userAuthSignIn = SNMPHelper.parseMode(SNMPHelper.getRaw(mfpIP,
                    !isPrintAuthType && isSSO ? "1.3.6.1.4.1.1129.2.3.50.1.3.21.3.1.17.1.1"
                            : "1.3.6.1.4.1.1129.2.3.50.1.3.21.3.1.18.1.1"));
            // The -1 marks that no user-authentication value was read, so the first test below
            // accepts on the sign-in value alone.
            userAuth = -1;
        } else {
            userAuth = SNMPHelper.parseMode(SNMPHelper.getRaw(mfpIP, "1.3.6.1.4.1.1129.2.3.50.1.3.21.7.1.16.1.1"));
            userAuthSignIn = SNMPHelper
                    .parseMode(SNMPHelper.getRaw(mfpIP, "1.3.6.1.4.1.1129.2.3.50.1.3.21.7.1.12.1.1"));
        }
        // With isPrintAuthType true and isSSO false, the else branch has read both values, so this
        // test requires userAuth 1 and sign-in 0, for example 1 and 0 gives true while 2 and 0
        // falls through to false.
        if ((isPrintAuthType && userAuth == 1 && userAuthSignIn == 0) || (userAuth == -1 && userAuthSignIn == 0)) {
            return true;
        }
        return !isPrintAuthType && userAuthSignIn == 0;
    }

    /**
     * Sends a discovery probe to a fixed path under endPoint and, if the reply matches and is not
     * a fault, asks the returned endpoint address for metadata and returns its model name. It
     * returns "" when the probe does not match, when the model name is null or empty, or when any
     * step throws, so callers always get a non-null string.
     */
    private String probeModel(String endPoint, boolean isPrintService) {
        String PrinterModel = "";
        String prob = "";
        try {
            prob = endPoint + "/StableWSDiscoveryEndpoint/schemas-xmlsoap-org_ws_2005_04_discovery";
            String xAcceptHeader = "";
            // A fresh requester is used so the shared requester's URL is left pointing at the
            // device endpoint.
            DPWSRequester DPWSRequest = new DPWSRequester(prob);
            ProbeRequest request = new ProbeRequest(isPrintService);
            EndpointInfo response = (EndpointInfo)DPWSRequest.sendRequest(request);
            String MetaDataUrl = response.getEndpointAddress();
            // MetaDataUrl is read before this check but is used only when the probe matched
            // without a fault.
            if (response.isMatch() && !response.isFault()) {

                FileUtils.logWithCaller("Got printer metadata url from probe response: " + MetaDataUrl);

                // The same local requester is re-aimed at the metadata address returned by the
                // probe before the second request.
                DPWSRequest.setUrl(MetaDataUrl);
                MetadataRequest metadataRequest;
                // When the probe reported a session, its uuid travels with the metadata request as
                // the accept header; otherwise only the URL is given.
                if (response.isSessionFound()) {
                    xAcceptHeader = response.getSessionUuid();
                    metadataRequest = new MetadataRequest(MetaDataUrl, xAcceptHeader);
                } else {
                    metadataRequest = new MetadataRequest(MetaDataUrl);
                }
                SoapMetadataParser soapMetadataParser = (SoapMetadataParser)DPWSRequest.sendRequest(metadataRequest);
                if (soapMetadataParser.getModelName() != null && !soapMetadataParser.getModelName().isEmpty()) {
                    PrinterModel = soapMetadataParser.getModelName();
                }
            }
            return PrinterModel;
        }
        catch(Exception ex)
        {
            FileUtils.logWithCaller("Error occured when trying to get model..." + ex.getMessage());
            return "";
        }
    }

    /**
     * Uses String.matches, so each pattern must match the whole model string; a null model throws
     * NullPointerException, which in getPrintDevice is caught by the vendor branch's catch and
     * produces the reduced device.
     */
    public static boolean isPhoenix2Model(String model) {
        return model.matches(MFPDetail.MFPModel.PHOENIX2_3IN1.getPattern()) || model.matches(MFPDetail.MFPModel.PHOENIX2_4IN1
                .getPattern()) || model.matches(MFPDetail.MFPModel.PHOENIX2_MULTILOW.getPattern()) || model
                .matches(MFPDetail.MFPModel.DRAGON_2H
                        .getPattern());
    }

    /**
     * Phoenix3 models take the same SNMP path as Phoenix2 in getPrintDevice, except that their
     * printer name is never prefixed.
     */
    public static boolean isPhoenix3Model(String model) {
        return model.matches(MFPDetail.MFPModel.PHOENIX3_3IN1.getPattern()) || model.matches(MFPDetail.MFPModel.PHOENIX3_4IN1
                .getPattern()) || model.matches(MFPDetail.MFPModel.DRAGON_3LNIC.getPattern()) || model
                .matches(MFPDetail.MFPModel.DRAGON_3H
                        .getPattern()) || model.matches(MFPDetail.MFPModel.DRAGON_3L.getPattern());
    }

    /**
     * When this returns true, getPrintDevice sets colorLaunchable from the status response's PDF
     * support instead of leaving it true.
     */
    public static boolean isLexmarkRebrandedModel(String model) {
        return model
                .matches(MFPDetail.MFPModel.LEXMARK_REBRANDED_MONO.getPattern()) || model.matches(MFPDetail.MFPModel.LEXMARK_REBRANDED_COLOR
                .getPattern());
    }

    /**
     * Only models matching one of these patterns can keep the anywhere print mode in
     * getPrintDevice; every other model uses the color-mode setting.
     */
    private boolean isLegacyModel(String model) {
        return model.matches(MFPDetail.MFPModel.REUSS.getPattern()) || model.matches(MFPDetail.MFPModel.REUSS_2
                .getPattern()) || model.matches(MFPDetail.MFPModel.REUSS_3L
                .getPattern()) || model.matches(MFPDetail.MFPModel.REUSS_3H
                .getPattern()) || model.matches(MFPDetail.MFPModel.SHASTINA
                .getPattern()) || model.matches(MFPDetail.MFPModel.SHASTINA_2
                .getPattern()) || model.matches(MFPDetail.MFPModel.SHASTINA_3
                .getPattern()) || model.matches(MFPDetail.MFPModel.WEISS_2H
                .getPattern()) || model.matches(MFPDetail.MFPModel.WEISS_2L
                .getPattern()) || model.matches(MFPDetail.MFPModel.WEISS_3H
                .getPattern()) || model.matches(MFPDetail.MFPModel.WEISS_3L
                .getPattern()) || model.matches(MFPDetail.MFPModel.WEISS_4L
                .getPattern()) || model.matches(MFPDetail.MFPModel.WEISS_4H
                .getPattern()) || model.matches(MFPDetail.MFPModel.SHASTA
                .getPattern()) || model.matches(MFPDetail.MFPModel.SHASTA_2
                .getPattern()) || model.matches(MFPDetail.MFPModel.SHASTA_3
                .getPattern()) || model.matches(MFPDetail.MFPModel.CASPIAN
                .getPattern()) || model.matches(MFPDetail.MFPModel.MATTERHORN
                .getPattern());
    }

    /**
     * Sends the subscription, then polls the listener every 100 ms for at most 2000 ms while it is
     * waiting, and afterwards stops the listener thread and the server wait whether or not a
     * message arrived. The result comes from the response; an IOException or RequestException
     * leaves it false. A failed first attempt sleeps 500 ms and recurses once with isRetry true,
     * so at most two subscriptions are sent.
     */
    private boolean subscribeWithRetry(HttpRequestServer httpServer, SubscribeRequest subscribeRequest, MessageListener msgListener, boolean isRetry) {
        boolean wasSuccessful = false;
        try {
            SubscribeResponse response = (SubscribeResponse)this.requester.sendRequest(subscribeRequest);
            // The 2000 ms deadline is measured from the moment the response has arrived, not from
            // when the request was sent.
            long contactSafetyMaxTime = System.currentTimeMillis() + 2000L;
            try {
                // The loop exits either when the listener stops waiting or on the first check
                // after the deadline, so the wait overshoots 2000 ms by at most one 100 ms sleep.
                while (msgListener.isWaiting()) {
                    if (System.currentTimeMillis() < contactSafetyMaxTime) {
                        Thread.sleep(100L);
                        continue;
                    }
                    break;
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                FileUtils.logWithCaller(ex.toString());
            }
            // The listener thread is interrupted and the server released before the response is
            // inspected, so neither keeps waiting after a failed subscription.
            msgListener.getThread().interrupt();
            httpServer.finishWaiting();
            wasSuccessful = response.isSuccessful();
            if (wasSuccessful) {
                FileUtils.logWithCaller("Subscription succeeded: " + response.getMessage());
            } else {
                FileUtils.logWithCaller("Subscription failed: " + response.getMessage());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            FileUtils.logWithCaller(ex.toString());
        } catch (RequestException ex) {
            ex.printStackTrace();
            FileUtils.logWithCaller(ex.toString());
        }
        // isRetry stops the recursion after the second attempt; the second call's result is
        // returned as is.
        if (!wasSuccessful && !isRetry) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                FileUtils.logWithCaller(ex.toString());
            }
            wasSuccessful = subscribeWithRetry(httpServer, subscribeRequest, msgListener, true);
        }
        return wasSuccessful;
    }

    /**
     * Returns null when the manufacturer SNMP read throws, when the manufacturer is the excluded
     * name, when the status request throws IOException, when the status is null, or when a
     * non-vendor device has no name. Vendor devices with a name get the full SNMP-based
     * description, and any exception during it yields a reduced device with no authentication and
     * no image URLs. Non-vendor devices with a name get a description built without further SNMP.
     */
    @SuppressLint("DefaultLocale")
    public PrintDevice getPrintDevice(String id, boolean isVendorDevice) throws RequestException {
        String ipAddress = id;
        String[] split = id.split("://");
        if (split.length > 1) {
            ipAddress = split[1];
        }

        String manufacturerName;

        try {
            manufacturerName = SNMPHelper.getRaw(ipAddress, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.7.1.1");
        } catch (Exception e) {
            Logger.d("Error Connecting to MFP: " + e.getMessage());
            return null;
        }

        // Devices reporting this manufacturer, compared ignoring case, are not described at all.
        if (manufacturerName.equalsIgnoreCase("OKI DATA CORP")) {
            return null;
        }

        StatusResponse statusResponse;
        String deviceUrl = requester.getUrl();
        StatusRequest statusRequest = new StatusRequest(deviceUrl);
        try {
            statusResponse = (StatusResponse)requester.sendRequest(statusRequest);
        } catch (IOException e) {
            FileUtils.logWithCaller("Could not get status from printer: " + id + ", Exception: " + e
                    .toString());
            return null;
        }
        // A null status is treated like a failed request, and no device is returned.
        if (statusResponse == null) {
            FileUtils.logWithCaller("The printer did not return a Description/Capabilities/Configuration response");
            return null;
        }
        FileUtils.logWithCaller("The printer returned settings: " + statusResponse.getAddress());
        // All three parsers are built from the same status address, so the description,
        // capabilities and configuration come from one response.
        DeviceStatus status = new DeviceStatus(statusResponse);
        DescriptionParser descriptionParser = new DescriptionParser(statusResponse.getAddress());
        CapabilitiesParser capabilitiesParser = new CapabilitiesParser(statusResponse.getAddress());
        ConfigParser configParser = new ConfigParser(statusResponse.getAddress());
        FileUtils.logWithCaller("printer descRes: " + descriptionParser.getDeviceId() + "\n");
        // Stays true unless the model matches the rebranded patterns, in which case it follows the
        // status response's PDF support.
        boolean colorLaunchable = true;
        String printerName = descriptionParser.getPrinterName();

        String model;
        try {
            // probeModel catches its own exceptions and returns "", so in practice this catch is
            // not what supplies the empty model.
            model = probeModel(id, true);
        } catch (Exception ex) {
            FileUtils.logWithCaller("Could not get model from deviceID: ");
            model = "";
        }
        // Set only on the non-Phoenix SNMP path; every other path reports false, except the vendor
        // fallback, which reports whatever was read before the exception.
        boolean serverEnable = false;

        if (printerName != null) {
            FileUtils.logWithCaller(String.format("Printer(%s) name:%s", id, printerName));
        } else {
            FileUtils.logWithCaller(String.format("Printer(%s) does not have a name", id));
        }

        FileUtils.logWithCaller("Printer is " + (isVendorDevice ? "" : "NOT ") + "a Contoso Printer");

        //If it is a vendor device and its name is not an empty string or null
        if (printerName != null && isVendorDevice && !printerName.equals("")) {
            // SNMP in this branch targets the host parsed from the requester URL, not the address
            // stripped from id; a URI that cannot be parsed leaves host as "".
            String host;
            try {
                host = new URI(requester.getUrl()).getHost();
            } catch (URISyntaxException e) {
                FileUtils.logWithCaller(e.toString());
                host = "";
            }

            String firmwareVersion = "";
            try {
                // The description's model name replaces the probed one for all checks below, and a
                // null name makes the next matches call throw, which reaches the reduced-device
                // catch.
                model = descriptionParser.getModelName();
                if (isLexmarkRebrandedModel(model)) {
                    colorLaunchable = statusResponse.getPdfSupported();
                }

                FileUtils.logWithCaller("Device model: " + (model == null ? "" : model));

                ArrayList<String> imageUrlList = new ArrayList<>();
                MFPDevice.UserAuthenticationType userAuth = MFPDevice.UserAuthenticationType.NONE;
                Constants.PrintModeSetting printModeSetting = Constants.PrintModeSetting.NORMAL;
                // Firmware is read before the model-specific branches, so the fallback in the
                // catch can still report it if a later read throws.
                firmwareVersion = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.8.1.1");
                FileUtils.logWithCaller("Device firmware:" + (firmwareVersion == null ? "" : firmwareVersion));

                // The default "3" keeps profileDefault true and lets the non-Phoenix path pass the
                // empty check further down; only the Phoenix branches overwrite it, and an empty
                // SNMP answer there drops the device.
                String paperStockProfileIndex = "3";
                // Starts equal to userAuth (NONE), so authFromOid != userAuth below holds only
                // when the auth OID produced some other type.
                MFPDevice.UserAuthenticationType authFromOid = userAuth;
                boolean isPrintAuthDeviceType = false;
                boolean httpEnable;
                String userAuthServerInfo = "";
                String endpointUrl = "";
                boolean profileDefault = true;
                boolean optionalServicesEnable = false;
                boolean serviceLocked = false;

                // For Phoenix2, HTTP is enabled only when the raw value is exactly "3", and a
                // profile index other than "3" marks the printer by prefixing its name. Example:
                // index "2" sets profileDefault false and turns "Office" into "[JPG] Office".
                if (isPhoenix2Model(model)) {
                    String hardColorMode = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.3.1.10.1.1");
                    httpEnable = !hardColorMode.isEmpty() && hardColorMode.equals("3");

                    paperStockProfileIndex = SNMPHelper.getRaw(host, "1.3.6.1.2.1.43.15.1.1.12.1.5");
                    if (!paperStockProfileIndex.isEmpty()) {
                        profileDefault = paperStockProfileIndex.equals("3");
                        if (!profileDefault) {
                            printerName = "[JPG] " + printerName;
                        }
                    }
                } else if (!isPhoenix3Model(model)) {
                    httpEnable = SNMPHelper.parseYesNo(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.3.1.10.1.1"));
                    String authOption = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.7.1.3.1.1");
                    if (!authOption.isEmpty()) {
                        // A non-numeric value makes Integer.parseInt throw NumberFormatException,
                        // which sends the whole vendor branch to the reduced-device fallback.
                        authFromOid = MFPDevice.convertAuthProcessOIDResult(Integer.parseInt(authOption));
                    }
                    isPrintAuthDeviceType = authFromOid != userAuth;

                    // Only LDAP and DOMAIN read a server-info OID; any other type keeps
                    // userAuthServerInfo as "".
                    if (authFromOid == MFPDevice.UserAuthenticationType.LDAP) {
                        userAuthServerInfo = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.35.2.1.1.4.1.1");
                    } else if (authFromOid == MFPDevice.UserAuthenticationType.DOMAIN) {
                        userAuthServerInfo = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.35.1.1.1.2.1.1");
                    }

                    if (SNMPHelper.parseFlag(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.34.1.1.4.1.1"))) {
                        endpointUrl = "https://" + host + ":" + SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.34.1.1.5.1.1");
                    } else if (!requester.getUrl().toLowerCase().startsWith("https") && SNMPHelper.parseFlag(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.34.1.1.2.1.1"))) {
                        endpointUrl = "http://" + host + ":" + SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.34.1.1.3.1.1");
                    } else {
                        endpointUrl = "";
                    }
                    //Get all remaining multifunction data through SNMP
                    Constants.PrintModeSetting colorModeSetting = Constants.PrintModeSetting.decodeFromString(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.52.1.1"));
                    optionalServicesEnable = SNMPHelper.parseYesNo(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.7.1.17.1.1"));
                    serverEnable = SNMPHelper.parseYesNo(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.7.1.8.1.1"));

                    //Legacy models may use anywhere print if their firmware supports it
                    if (isLegacyModel(model)) {
                        // The anywhere-print mode is kept only if the decoded code equals ANYWHERE
                        // and the firmware passes the multi-print version check for this model;
                        // either test failing falls back to the color-mode setting.
                        printModeSetting = Constants.PrintModeSetting.decodeAnywherePrint(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.69.1.1"));

                        if (!printModeSetting.getCode().equals(Constants.PrintModeSetting.ANYWHERE.getCode()) || !com.selletor.dse.printservice.mfp.constants.MFPModel
                                .isVersionSupportedMultiPrint(model, firmwareVersion)) {
                            printModeSetting = colorModeSetting;
                        }
                    } else {
                        printModeSetting = colorModeSetting;
                    }
                    // Both values are read for every model on this path, but they count only when
                    // the lock setting is "4".
                    String lockSetting = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.53.1.1");
                    String serviceMask = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.54.1.1");

                    if (lockSetting.equals("4")) {
                        // Locked only for mask values "4" through "7"; any other mask, or a lock
                        // setting other than "4", leaves serviceLocked false.
                        serviceLocked = serviceMask.equals("4") || serviceMask.equals("5") || serviceMask.equals("6") || serviceMask.equals("7");
                    }
                } else {
                    String hardColorMode = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.3.1.10.1.1");
                    httpEnable = !hardColorMode.isEmpty() && hardColorMode.equals("3");

                    paperStockProfileIndex = SNMPHelper.getRaw(host, "1.3.6.1.2.1.43.15.1.1.12.1.5");
                    if (!paperStockProfileIndex.isEmpty()) {
                        profileDefault = paperStockProfileIndex.equals("3");
                    }
                }

                // Three outcomes. If a non-Phoenix model has an authentication type and the
                // print-type SSO check passes, the server info is cleared and userAuth stays NONE.
                // Otherwise, if HTTP is on and the sign-in SSO check passes, the OID type is
                // adopted and HTTP is turned off. In every other case the OID type is simply
                // adopted.
                if (!isPhoenix2Model(model) && !isPhoenix3Model(model) && authFromOid != userAuth && checkAuthState(host, true, true)) {
                    userAuthServerInfo = "";
                } else if (httpEnable && checkAuthState(host, false, true)) {
                    userAuth = authFromOid;
                    httpEnable = false;
                } else {
                    userAuth = authFromOid;
                }
                // The list starts with the server info as its only entry, which may be ""; it is
                // replaced only by a non-empty list fetched from the image endpoint.
                imageUrlList.add(userAuthServerInfo);

                boolean doForceSizing;
                // Both paths read the same OID; the model decides whether the value is judged by
                // isStatusActive or by isStatusOn.
                if (Constants.ForceSizingModels.matches(model)) {
                    doForceSizing = SNMPHelper.isStatusActive(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.57.1.1"));
                }else{
                    doForceSizing = SNMPHelper.isStatusOn(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.57.1.1"));
                }

                // Only the Phoenix branches can leave this empty, when their SNMP profile read
                // returned nothing, and such a device is dropped instead of described.
                if (paperStockProfileIndex.isEmpty()) {
                    FileUtils.logWithCaller("SNMP failed: " + id);
                    return null;
                }

                //If Image Url Exists
                if (endpointUrl.length() > 0) {
                    try {
                        DPWSRequester imgDpwsRequest = new DPWSRequester(endpointUrl);
                        ImageListRequest imgDpwsListRequest = new ImageListRequest();
                        ImageListResponse imageListResponse = (ImageListResponse) imgDpwsRequest
                                .sendRequest(imgDpwsListRequest);
                        if (imageListResponse.getList().size() > 0) {
                            imageUrlList = imageListResponse.getList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Capabilities combine the three parsers with the chosen print mode and lock
                // state; the endpoint reported is the shared requester's URL, not endpointUrl.
                PrintCapabilities printCapabilities = new PrintCapabilities(capabilitiesParser, configParser, descriptionParser, printModeSetting, serviceLocked);
                String WSEndpoint = requester.getUrl();

                //Return Result.
                return new PrintDevice(printerName, WSEndpoint, id, "TOSHIBA", model, isPrintAuthDeviceType, httpEnable, userAuth, userAuthServerInfo, false, status,
                        printCapabilities, endpointUrl, imageUrlList, printModeSetting, doForceSizing, firmwareVersion, profileDefault, optionalServicesEnable, serverEnable, colorLaunchable);
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.logWithCaller("Request was not successful, problem with SNMP, destination:" + host);

                Constants.PrintModeSetting printModeSetting = Constants.PrintModeSetting.NORMAL;
                PrintCapabilities printCapabilities = new PrintCapabilities(capabilitiesParser, configParser, descriptionParser, printModeSetting, false);
                String WSEndpoint = requester.getUrl();
                MFPDevice.UserAuthenticationType userAuth = MFPDevice.UserAuthenticationType.NONE;
                //Return Result.
                return new PrintDevice(printerName, WSEndpoint, id, "TOSHIBA", model, false, false, userAuth, null, false, status, printCapabilities, null, null, null,
                        false, firmwareVersion, true, false, serverEnable, colorLaunchable);
            }
        } else {
            // A non-vendor printer with a name is described with the manufacturer from the SNMP
            // read, no authentication, empty firmware and colorLaunchable true.
            if (printerName != null && !printerName.equals("")) {
                FileUtils.logWithCaller("Non-Contoso printer(" + requester.getUrl() + ") - do not SNMP");
                Constants.PrintModeSetting printModeSetting = Constants.PrintModeSetting.NORMAL;
                PrintCapabilities printCapabilities = new PrintCapabilities(capabilitiesParser, configParser, descriptionParser, printModeSetting, false);
                String WSEndpoint = requester.getUrl();
                MFPDevice.UserAuthenticationType userAuth = MFPDevice.UserAuthenticationType.NONE;

                return new PrintDevice(printerName, WSEndpoint, id, manufacturerName, model, false, false, userAuth, null, false, status, printCapabilities, null, null, null,
                        false, "", true, false, false, true);
            } else {
                return null;
            }
        }
    }

    /**
     * Follows the same flow as getPrintDevice, with scanner status and info parsers. The model is
     * re-read from SNMP for vendor devices, and any exception during the SNMP reads produces a
     * reduced ScanDevice. Returns null on the excluded manufacturer, on a status IOException, on a
     * null status, or on a non-vendor scanner with an empty name.
     */
    public ScanDevice getScanDevice(String newDeviceUrl, boolean isVendorPrinter) throws RequestException {
        String manufacturerName;

        // newDeviceUrl must contain "://": the part after it is taken as the SNMP address, and
        // without it the index [1] throws ArrayIndexOutOfBoundsException. This read is not wrapped
        // in a try.
        manufacturerName = SNMPHelper.getRaw(newDeviceUrl.split("://")[1], "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.7.1.1");
        if (manufacturerName.equalsIgnoreCase("OKI DATA CORP")) {
            return null;
        }

        ScannerStatusParser statusResponse;
        String deviceUrl = requester.getUrl();
        ScannerStatusRequest statusRequest = new ScannerStatusRequest(deviceUrl);
        try {
            statusResponse = (ScannerStatusParser)requester.sendRequest(statusRequest);
        } catch (IOException e) {
            FileUtils.logWithCaller("Could not get status from scanner " + newDeviceUrl + "Exception: " + e);
            return null;
        }
        if (statusResponse == null) {
            return null;
        }
        DeviceStatus status = new DeviceStatus(statusResponse);

        ScannerCapabilitiesParser capabilitiesParser = new ScannerCapabilitiesParser(statusResponse.getAddress());
        ScannerInfoParser descriptionParser = new ScannerInfoParser(statusResponse.getAddress());
        FileUtils.logWithCaller("Scanner descRes: " + descriptionParser + "\n");
        String scannerName = descriptionParser.getScannerName();

        // Scan capabilities are built before the vendor check, so every non-null result carries
        // them, including the fallback ones.
        ScanCapabilities scanCapabilities = new ScanCapabilities(capabilitiesParser);
        String mfpModel;
        try {
            mfpModel = probeModel(newDeviceUrl, false);
        } catch (Exception ex) {
            FileUtils.logWithCaller("Could not get model from deviceID: ");
            mfpModel = "";
        }

        String firmwareVersion = "";
        if (isVendorPrinter && !scannerName.equals("")) {
            String host;
            try {
                host = new URI(requester.getUrl()).getHost();
            } catch (URISyntaxException e) {
                FileUtils.logWithCaller(e.toString());
                host = "";
            }
            try {
                // A model value starting with the prefix in the test is reduced to its second
                // space-separated word, so that prefix followed by "X100 Series" gives "X100"; an
                // empty SNMP answer falls back to a second probe.
                mfpModel = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.3.1.1");
                if (mfpModel.startsWith("TOSHIBA ")) {
                    mfpModel = mfpModel.split(" ")[1];
                }
                mfpModel = mfpModel.isEmpty() ? probeModel(newDeviceUrl, false) : mfpModel;

                MFPDevice.UserAuthenticationType resultAuth = MFPDevice.UserAuthenticationType.NONE;
                MFPDevice.UserAuthenticationType userAuth;
                boolean isPrintAuthDeviceType;
                boolean httpEnable;
                String imageServerUrl;
                String serverName;
                boolean optionalServicesEnable;

                // Non-Phoenix models read their authentication type, server name, HTTP flag, image
                // endpoint and optional services from SNMP; Phoenix models use fixed defaults for
                // all of these except the HTTP flag.
                if (!isPhoenix2Model(mfpModel) && !isPhoenix3Model(mfpModel)) {
                    String userAuthOption = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.7.1.3.1.1");
                    if (!userAuthOption.isEmpty()) {
                        userAuth = MFPDevice.convertAuthProcessOIDResult(Integer.parseInt(userAuthOption));
                    } else {
                        userAuth = resultAuth;
                    }
                    // True only when the auth OID was present and converted to a type other than
                    // NONE.
                    isPrintAuthDeviceType = userAuth != resultAuth;

                    // LDAP and DOMAIN each read their own server-name OID; every other type gets
                    // "".
                    if (userAuth == MFPDevice.UserAuthenticationType.LDAP) {
                        serverName = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.35.2.1.1.4.1.1");
                    } else if (userAuth != MFPDevice.UserAuthenticationType.DOMAIN) {
                        serverName = "";
                    } else {
                        serverName = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.35.1.1.1.2.1.1");
                    }

                    httpEnable = SNMPHelper.parseYesNo(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.3.1.10.1.1"));

                    // Same choice as in getPrintDevice: HTTPS when its flag is set, HTTP only when
                    // the requester URL is not already HTTPS, otherwise "". Here the case
                    // conversion uses Locale.ENGLISH.
                    if (SNMPHelper.parseFlag(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.34.1.1.4.1.1"))) {
                        imageServerUrl = "https://" + host + ":" + SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.34.1.1.5.1.1");
                    } else if (!requester.getUrl().toLowerCase(Locale.ENGLISH).startsWith("https") && SNMPHelper
                            .parseFlag(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.34.1.1.2.1.1"))) {
                        imageServerUrl = "http://" + host + ":" + SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.6.1.34.1.1.3.1.1");
                    } else {
                        imageServerUrl = "";
                    }
                    optionalServicesEnable = SNMPHelper.parseYesNo(SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.7.1.17.1.1"));
                } else {
                    String authenticationProcess;
                    if (isPhoenix2Model(mfpModel) || isPhoenix3Model(mfpModel)) {
                        authenticationProcess = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.3.21.3.1.10.1.1");
                    } else {
                        authenticationProcess = "";
                    }
                    userAuth = resultAuth;
                    imageServerUrl = "";
                    serverName = "";
                    // For Phoenix models, HTTP is enabled only when the raw value is exactly "3",
                    // and the authentication type stays NONE.
                    httpEnable = !authenticationProcess.isEmpty() && authenticationProcess.equals("3");
                    isPrintAuthDeviceType = false;
                    optionalServicesEnable = false;
                }
                firmwareVersion = SNMPHelper.getRaw(host, "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.8.1.1");
                FileUtils.logWithCaller("Device firmware:" + (firmwareVersion == null ? "" : firmwareVersion));

                // When a non-Phoenix scanner has an authentication type and the print-type check
                // passes, the server name is cleared and resultAuth stays NONE. Example: userAuth
                // LDAP with a passing check reports NONE and an empty server name. Otherwise
                // resultAuth takes userAuth, and HTTP is switched off if it was on and the sign-in
                // check passes.
                if (!isPhoenix2Model(mfpModel) && !isPhoenix3Model(mfpModel) && userAuth != MFPDevice.UserAuthenticationType.NONE && checkAuthState(host, true, false)) {
                    serverName = "";
                } else if (httpEnable && checkAuthState(host, false, false)) {
                    httpEnable = false;
                    resultAuth = userAuth;
                } else {
                    resultAuth = userAuth;
                }

                // The list starts with the server name as its single entry and is replaced only by
                // a non-empty list fetched from the image server.
                ArrayList<String> imageUrlList = new ArrayList<>();
                imageUrlList.add(serverName);

                if (imageServerUrl.length() > 0) {
                    try {
                        DPWSRequester DPWSRequest = new DPWSRequester(imageServerUrl);
                        ImageListRequest imgRequest = new ImageListRequest();
                        ImageListResponse imageListResponse = (ImageListResponse) DPWSRequest.sendRequest(imgRequest);
                        if (imageListResponse.getList().size() > 0) {
                            imageUrlList = imageListResponse.getList();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        FileUtils.logWithCaller(ex.toString());
                    }
                }
                String wsEndPoint = requester.getUrl();
                // Scanner availability is taken from whether the info parser reports an ADF.
                boolean scannerAvailable = descriptionParser.isAdfPresent();
                return new ScanDevice(scannerName, wsEndPoint, newDeviceUrl, "TOSHIBA", mfpModel, isPrintAuthDeviceType, httpEnable,
                        resultAuth, false, status, scanCapabilities, imageServerUrl, imageUrlList, serverName, firmwareVersion,
                        optionalServicesEnable, scannerAvailable);

            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.logWithCaller("Request was not successful, problem with SNMP, ipDest=" + host);

                String wsEndPoint = requester.getUrl();
                MFPDevice.UserAuthenticationType userAuth = MFPDevice.UserAuthenticationType.NONE;
                return new ScanDevice(scannerName, wsEndPoint, newDeviceUrl, "TOSHIBA", mfpModel, false, false, userAuth, false, status,
                        scanCapabilities, null, null, null, firmwareVersion, false, descriptionParser.isAdfPresent());
            }
        } else {
            // A non-vendor scanner with a name is described with the SNMP manufacturer, the probed
            // model and empty firmware.
            if (!scannerName.equals("")) {
                FileUtils.logWithCaller("Non-Contoso Scanner; do no SNMP");
                String wsEndPoint = requester.getUrl();
                MFPDevice.UserAuthenticationType userAuth = MFPDevice.UserAuthenticationType.NONE;

                ScanDevice scanDevice1 = new ScanDevice(scannerName, wsEndPoint, newDeviceUrl, manufacturerName, mfpModel,
                        false, false, userAuth,
                        false, status, scanCapabilities, null, null, null, "", false, descriptionParser.isAdfPresent());
                return scanDevice1;
            } else {
                return null;
            }
        }
    }

    /**
     * An IOException produces a default DeviceStatus instead of an exception, so callers cannot
     * tell a lost connection from the status itself; RequestException still propagates.
     */
    public DeviceStatus getScannerStatus() throws RequestException, ClientProtocolException {

        ScannerStatusParser statusResponse = null;
        try {

            FileUtils.logWithCaller("Attempting to get scanner status:" + requester.getUrl());
            ScannerStatusRequest statusRequest = new ScannerStatusRequest(requester.getUrl());
            statusResponse = (ScannerStatusParser) requester.sendRequest(statusRequest);
            DeviceStatus deviceStatus = new DeviceStatus(statusResponse);
            return deviceStatus;
        } catch (IOException e) {
            FileUtils.logWithCaller("Did not get scanner status:" + requester.getUrl());
            e.printStackTrace();
            DeviceStatus deviceStatus = new DeviceStatus();
            return deviceStatus;
        }
    }

    public PrintDevice findPrintDevice(String id, boolean isVendorDevice) throws RequestException {
        return getPrintDevice(id, isVendorDevice);
    }

    public ScanDevice findScanDevice(String newDeviceUrl, boolean isVendorPrinter) throws RequestException {
        return getScanDevice(newDeviceUrl, isVendorPrinter);
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isRequesterReady() {
        return requester.isReady();
    }

    /**
     * Sets the requester to null after closing it, so any later method call on this finder throws
     * NullPointerException.
     */
    public void close() {
        requester.close();
        requester = null;
    }

    /**
     * Creates a job and sends the descriptor as document number 1 of that job. Returns the job id
     * on success, or "-1" with the fault logged when either step reports failure; exceptions from
     * the requester propagate unchanged.
     */
    public String sendDescriptorJob(PrintSettings settings, ParcelFileDescriptor descriptor, String mimeType) throws StringLengthException, RequestException, IOException {
        String jobId = "-1";
        CreateJobRequest createJobRequest = new CreateJobRequest(requester.getUrl(), settings);
        CreateJobResponse createJobResponse = (CreateJobResponse)requester.sendRequest(createJobRequest);
        if (createJobResponse.isSuccessful()) {
            jobId = createJobResponse.getJobId();
            SendDocumentRequest sendDocumentRequest = new SendDocumentRequest(requester.getUrl(), descriptor, mimeType,
                    jobId, 1, settings);
            SendDocumentResponse sendDocumentResponse = (SendDocumentResponse)requester.sendRequest(sendDocumentRequest);
            if (sendDocumentResponse.isSuccessful() & true) {
                return jobId;
            } else {
                AppUtils.logLongMessage("RequestHelper", sendDocumentResponse.getFault());
                return "-1";
            }
        } else {
            AppUtils.logLongMessage("RequestHelper", createJobResponse.getFault());
            return "-1";
        }
    }


    /**
     * Creates one job and sends every file in order with a 1-based document number, flagging only
     * the final one as last. Every file is sent even after a failed one, and the id is returned
     * only if all succeed. Example: three files go out as 1, 2, 3 with last set on 3. An empty
     * list sends nothing and still returns the job id.
     */
    public String sendFileList(PrintSettings settings, List<File> filesToPrint) throws StringLengthException, RequestException, IOException {
        CreateJobRequest createJobRequest = new CreateJobRequest(requester.getUrl(), settings);
        CreateJobResponse createJobResponse = (CreateJobResponse)requester.sendRequest(createJobRequest);
        if (createJobResponse.isSuccessful()) {
            boolean result = true;
            for (int i = 0; i < filesToPrint.size(); i++) {
                File file = filesToPrint.get(i);
                boolean isLast = i + 1 >= filesToPrint.size();
                SendDocumentRequest sendDocumentRequest = new SendDocumentRequest(requester.getUrl(), file, createJobResponse.getJobId(),
                        i + 1, isLast, settings);
                SendDocumentResponse sendDocumentResponse = (SendDocumentResponse)requester.sendRequest(sendDocumentRequest);
                // The bitwise AND keeps the loop running after a failure while remembering it, so
                // one failed document makes the whole call return "-1".
                result &= sendDocumentResponse.isSuccessful();
            }
            if (result) {
                return createJobResponse.getJobId();
            }
        }
        return "-1";
    }

    public void resetScanning() {
        scanning = false;
    }

    /**
     * Sets the timeout from the input source, starts the job, then requests pages one at a time
     * until the device returns a not-ready page or an error ends the job. Files larger than 512
     * bytes are collected, and the result pairs them with the error that stopped the job, or with
     * null.
     */
    public ScanResult runScanJob(Context context, Handler handler, ScanParameters scanParameters, String storePath, String fileName) throws RequestException, IOException {
        if (scanParameters.getInputSource().equals("ADF") || scanParameters.getInputSource().equals("ADFDuplex")) {
            // 3600000 ms is one hour for document-feeder sources; every other source gets 120000
            // ms, which is two minutes.
            requester.setTimeout(3600000);
        } else {
            requester.setTimeout(120000);
        }

        // Marked before the job request, so the flag is true even if that request throws.
        scanning = true;
        ScanJobRequest jobRequest = new ScanJobRequest(requester.getUrl(), scanParameters);
        JobResponse jobResponseHolder = (JobResponse)requester.sendRequest(jobRequest);
        List<File> result = new ArrayList<>();
        if (jobResponseHolder.isReady()) {
            boolean success = true;

            int pageNumber = 0;
            int errorCount = 0;

            // The loop ends only when a page comes back not ready or one of the returns inside
            // fires; a successful page always leads to a request for the next one.
            while (success) {
                int nextPage = pageNumber + 1;
                // The requested file name carries the index of the page being asked for, which is
                // one past the last page received.
                ScanPageRequest getImageRequest = new ScanPageRequest(requester.getUrl(),
                        jobResponseHolder.getJobId(), jobResponseHolder.getJobToken(),
                        FileUtils.withIndexSuffix(fileName, nextPage));

                try {
                    MultipartResponse imageResponse = (MultipartResponse)requester.sendRequest(getImageRequest);

                    if (imageResponse.isReady()) {
                        // a page that was received is not requested again, even if saving it fails
                        pageNumber = nextPage;
                        // For the jfif format the message names the page number, such as the
                        // page-received text followed by 3; other formats get one generic
                        // image-received message.
                        String success_message = context.getString(StringIds.scanImageReceived);
                        if (scanParameters.getFormat().equals("jfif")) {
                            success_message = context.getString(StringIds.scanPageReceived) + pageNumber;
                        }
                        handler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", success_message));

                        // The first page uses the plain file name, and later pages use the index
                        // suffix. Example: fileName "scan" with format "jfif" gives "scan" plus
                        // the normalized extension for page 1, then the suffixed name for page 2.
                        File imageFile = new File(storePath + "/" + ((pageNumber > 1) ?
                                FileUtils.withIndexSuffix(fileName, pageNumber) : fileName) + "." +
                                ScanParameters.normalizeFormat(scanParameters.getFormat()));
                        imageResponse.writeBody(new FileOutputStream(imageFile));
                        // Files of 512 bytes or less are written to disk but left out of the
                        // result.
                        if (imageFile.length() > 512)
                            result.add(imageFile);
                    } else {
                        // A not-ready page ends the loop. These three fault strings return a
                        // refusal error carrying the job's fault, and job-not-found returns a
                        // client error; any other not-ready reply falls through to the normal end
                        // with a null error.
                        success = false;
                        FileUtils.logWithCaller("Image retrieval failed:" + imageResponse.toString());
                        if (imageResponse.toString().contains("sca:ServerErrorTemporaryError") || imageResponse.toString()
                                .contains("sca:ServerErrorNotAcceptingJobs") || imageResponse.toString()
                                .contains("wscn:ServerErrorTemporaryError")) {
                            return new ScanResult(result, new RequestException("MFP Refused Job. " + jobResponseHolder.getFault(),
                                    RequestException.RequestError.MFP_REFUSED_REQUEST));
                        } else if (imageResponse.toString().contains("ClientErrorJobIdNotFound")) {
                            return new ScanResult(result, new ClientErrorException(imageResponse.toString()));
                        }
                    }
                } catch (IOException ex) {
                    // connection timeouts are retried up to five times
                    if (!(ex instanceof ConnectTimeoutException) && !(ex instanceof SocketException)) {
                        return new ScanResult(result, ex);
                    }
                    // The counter is never reset by a successful page, so the sixth connection
                    // failure anywhere in the job ends it, returning the files saved so far with
                    // that exception.
                    errorCount++;
                    if (errorCount > 5) {
                        return new ScanResult(result, ex);
                    }
                }
            }
        } else {
            // A job the device would not start returns a refusal error only for the three listed
            // faults; any other fault reaches the end and reports an empty result with a null
            // error.
            requester.resetTimeout();

            FileUtils.logWithCaller("Scan failed:" + jobResponseHolder.toString());
            if (jobResponseHolder.getFault().equalsIgnoreCase("sca:ServerErrorTemporaryError") || jobResponseHolder.getFault()
                    .equalsIgnoreCase("sca:ServerErrorNotAcceptingJobs") || jobResponseHolder.getFault()
                    .equalsIgnoreCase("wscn:ServerErrorTemporaryError")) {
                return new ScanResult(result, new RequestException("MFP Refused Job. " + jobResponseHolder.getFault(),
                        RequestException.RequestError.MFP_REFUSED_REQUEST));
            }
        }
        // Reached after the page loop ends without an early return or after an unrefused start
        // failure; both paths restore the default timeout.
        requester.resetTimeout();

        // The handler gets a completed message only when at least one file passed the size check,
        // and the no-images message otherwise.
        if (result.size() > 0) {
            handler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", context.getString(StringIds.scanCompleted)));
        } else {
            handler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", context.getString(StringIds.scanNoImages)));
        }
        return new ScanResult(result, null);
    }


    /**
     * Starts the HTTP server and a listener thread before sending the subscription, so that
     * subscribeWithRetry has a running listener to wait on. It asks the device to send job-status
     * and job-end-state events to this device's local address and the server's port. Returns
     * subscribeWithRetry's result, which allows at most two attempts.
     */
    public boolean subscribeToEvents(HttpRequestServer httpServer) {
        httpServer.start();

        MessageListener msgListener =
                new MessageListener(
                        null, httpServer, 2000,
                        "Subscribe");
        msgListener.getThread().start();


        ArrayList<String> eventList = new ArrayList<>();
        String JOB_STATUS = "http://schemas.microsoft.com/windows/2006/08/wdp/print/JobStatusEvent";
        eventList.add(JOB_STATUS);
        String JOB_END_STATE = "http://schemas.microsoft.com/windows/2006/08/wdp/print/JobEndStateEvent";
        eventList.add(JOB_END_STATE);
        String deviceAddr = AppUtils.getLocalIpAddress();
        String eventDestUrl = "http://" + deviceAddr +  ":" + httpServer.getPort() + "/";
        SubscribeRequest subscribeRequest = new SubscribeRequest(requester.getUrl(), eventDestUrl, eventList,
                60);
        return subscribeWithRetry(httpServer, subscribeRequest, msgListener, false);
    }

    /**
     * Class to capture what should be returned from the scan job
     */
    public class ScanResult {
        /**
         * Null when the scan ended normally; when set, files still holds the pages saved before
         * the failure.
         */
        public Exception error;
        public List<File> files;

        public ScanResult(List<File> files, Exception error) {
            this.files = files;
            this.error = error;
        }
    }
}
