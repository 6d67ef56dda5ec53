/*
 * Builds a PrintSettings from a PrintJobParams and the config given to setConfig, then hands it,
 * with the document data and contact path, to PrintJob2 and returns the int its call yields. Each
 * private apply method copies or maps one group of job fields onto settings setters. countPages
 * runs them in a fixed order, because some steps read or overwrite values that earlier steps
 * wrote. connect resolves the printer address, probes it as an MFP printer and turns probe
 * failures into IOException.
 */
package print.service2;

import android.util.Log;

import print.protocol.PrintProtocol;

import app.evlatra.AppUtils;
import app.evlatra.PlistSettingsParser;
import app.dalvofen.PrintSettings;
import app.printer.ActivityHelper;
import app.settings.PrintJob2;
import deviceoptions.DeviceOptions;
import print.service.PrintJobParams;
import print.service.PrinterInfo2;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceProbeTask;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;
import com.selletor.dse.ebridge.acme.common.ws.ResponseException;
import com.selletor.dse.printservice.discovery.NetworkPrinterValidator;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;

import java.io.IOException;

/**
 * MFP 打印服务实现。
 */
public class MfpPrintService implements PrintProtocol {

    /**
     * Stays null until setConfig is called, and countPages returns -1 while it is null.
     */
    private PlistSettingsParser config;

    /**
     * Maps the job's authentication type onto MFPDevice's type of the same name; any other value
     * leaves NONE. The job's toner-save flag and a fixed false are passed as the last two
     * arguments to configure.
     */
    private void applyAuthentication(PrintJobParams job, PrintSettings settings) {
        String owner = job.getOwnerName();
        String auth = job.getAuthServerName();
        String client = job.getClientName();
        String title = job.getJobName();
        String host = job.getHostName();
        MFPDevice.UserAuthenticationType type = MFPDevice.UserAuthenticationType.NONE;
        switch (job.getAuthenticationType()) {
            case LOCAL:
                type = MFPDevice.UserAuthenticationType.LOCAL;
                break;
            case DOMAIN:
                type = MFPDevice.UserAuthenticationType.DOMAIN;
                break;
            case LDAP:
                type = MFPDevice.UserAuthenticationType.LDAP;
                break;
        }
        settings.configure(owner, client, title, auth, type, host,
                job.isTonerSave(), false);
    }

    /**
     * Only the COLOR_MODE_COLOR status code selects color_auto; every other code gives
     * color_grayscale.
     */
    private void applyColorMode(PrintJobParams job, PrintSettings settings) {
        String value = "color_grayscale";
        IPPPrinterAttribute.ColorMode mode = IPPPrinterAttribute.ColorMode.COLOR_MODE_COLOR;
        if (job.getColorMode() == mode.getStatusCode()) {
            value = "color_auto";
        }
        settings.setColorMode(value);
    }

    /**
     * The paper source index picks the sides value: 2 gives TwoSidedLongEdge, 4 gives
     * TwoSidedShortEdge, and any other index, such as 1 or 3, gives OneSided. The result is stored
     * as the dept code.
     */
    private void applySides(PrintJobParams job, PrintSettings settings) {
        String deptCode;
        int mode = job.getPaperSourceIndex();
        if (mode == 2) {
            deptCode = "TwoSidedLongEdge";
        } else if (mode == 4) {
            deptCode = "TwoSidedShortEdge";
        } else {
            deptCode = "OneSided";
        }
        settings.setDeptCode(deptCode);
    }

    /**
     * Each listed manufacturer maps to MFPDetail's constant of the same name; any other value
     * falls to MANUFACTURER_UNKNOWN.
     */
    private MFPDetail.MFPManufacturer mapManufacturer(PrintJobParams job) {
        MFPDetail.MFPManufacturer result;
        switch (job.getManufacturer()) {

            case MANUFACTURER_TOSHIBA:
                result = MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA;
                break;
            case MANUFACTURER_LEXMARK:
                result = MFPDetail.MFPManufacturer.MANUFACTURER_LEXMARK;
                break;
            case MANUFACTURER_HEWLETT:
                result = MFPDetail.MFPManufacturer.MANUFACTURER_HEWLETT;
                break;
            case MANUFACTURER_WINSERVER:
                result = MFPDetail.MFPManufacturer.MANUFACTURER_WINSERVER;
                break;
            case MANUFACTURER_TOSHIBAOEM:
                result = MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBAOEM;
                break;
            case MANUFACTURER_GOOGLECLOUDPRINT:
                result = MFPDetail.MFPManufacturer.MANUFACTURER_GOOGLECLOUDPRINT;
                break;
            default:
                result = MFPDetail.MFPManufacturer.MANUFACTURER_UNKNOWN;
                break;

        }
        return result;
    }

    /**
     * A null media type leaves the paper type name as it was.
     */
    private void applyMedia(PrintJobParams job, PrintSettings settings) {
        if (job.getMediaType() != null) {
            settings.setPaperTypeName(job.getMediaType());
        }
    }

    /**
     * The selection is tri-state: null leaves duplex mode unchanged, true writes on and false
     * writes off.
     */
    private void applyPrinterFlag(PrintJobParams job, PrintSettings settings) {
        if (job.getOmitBlankSelection() != null) {
            settings.setDuplexMode(job.getOmitBlankSelection().booleanValue() ? "on" : "off");
        }
    }

    /**
     * Copies the orientation into resolution and turns auto start on; countPages may turn auto
     * start off again afterwards for some models.
     */
    private void applyCopyCount(PrintJobParams job, PrintSettings settings) {
        settings.setResolution(job.getOrientation());
        settings.setAutoStart(true);
    }

    /**
     * Auth is enabled only while the end page is below 65536, so an end of 10 enables it and 65536
     * disables it. Job priority gets the inclusive page count: start 3 and end 7 give 7 - 3 + 1 =
     * 5.
     */
    private void applyPageRange(PrintJobParams job, PrintSettings settings) {
        if (job.getEndPage() < 65536) {
            settings.setAuthEnabled(true);
        } else {
            settings.setAuthEnabled(false);
        }
        settings.setStartPage(job.getStartPage());
        settings.setEndPage(job.getEndPage());
        settings.setJobPriority(job.getEndPage() - job.getStartPage() + 1);
    }

    /**
     * Stores the media size's status code as the twin color mode, which applyPrintMode may later
     * copy into the job title.
     */
    private void applyMediaSize(PrintJobParams job, PrintSettings settings) {
        settings.setTwinColorMode(IPPPrinterAttribute.MediaSizeInfo.toStatusCode(job.getMediaSize()));
    }

    private void applyResolution(PrintJobParams job, PrintSettings settings) {
        settings.setManufacturerName(job.getDocumentName());
        settings.setSerialNumber(job.getUserName());
        settings.setCopies(job.getCopies());
    }

    /**
     * Modes that are not listed keep setting_normal_print, and the chosen key is stored as the
     * locale. Only the anywhere mode also marks the settings offline and copies the twin color
     * mode into the job title. applyMediaSize must therefore run first, or the title gets whatever
     * value was there before.
     */
    private void applyPrintMode(PrintJobParams job, PrintSettings settings) {
        String mode = "setting_normal_print";
        switch (job.getPrintMode()) {
            case PRIVATE_ONLY:
                mode = "setting_private_print";
                break;
            case HOLD_ONLY:
                mode = "setting_hold_print";
                break;
            case ANYWHERE:
                mode = "setting_anywhere_print";
                break;
        }
        settings.setLocale(mode);
        if (mode.equals("setting_anywhere_print")) {
            settings.setOffline(true);
            settings.setJobTitle(settings.getTwinColorMode());
        }
    }

    /**
     * A null staple, or one outside the four listed positions (sort stays null), leaves the paper
     * type unchanged.
     */
    private void applyStaple(PrintJobParams job, PrintSettings settings) {
        if (job.getStaple() != null) {
            String sort = null;
            switch (job.getStaple()) {
                case STAPLE_TOP_LEFT:
                    sort = "TopLeft";
                    break;
                case STAPLE_DUAL_TOP:
                    sort = "DualTop";
                    break;
                case STAPLE_DUAL_LEFT:
                    sort = "DualLeft";
                    break;
                case STAPLE_TOP_RIGHT:
                    sort = "TopRight";
                    break;
            }
            if (sort != null) {
                settings.setPaperType(sort);
            }
        }
    }

    /**
     * Null handling matches applyStaple: only NORMAL and ERASABLE_BLUE write a key, through
     * setPaperSize.
     */
    private void applyTonerSetting(PrintJobParams job, PrintSettings settings) {
        if (job.getTonerMode() != null) {
            String mode = null;
            switch (job.getTonerMode()) {
                case NORMAL:
                    mode = "setting_toner_black";
                    break;
                case ERASABLE_BLUE:
                    mode = "setting_toner_erasable_blue";
                    break;
            }
            if (mode != null) {
                settings.setPaperSize(mode);
            }
        }
    }

    /**
     * A null selection leaves toner mode unchanged; true gives on and false gives off.
     */
    private void applyCollate(PrintJobParams job, PrintSettings settings) {
        if (job.getTonerSaveSelection() != null) {
            settings.setTonerMode(job.getTonerSaveSelection().booleanValue() ? "on" : "off");
        }
    }

    private MFPDevice discoverDevice(PrinterInfo2 info) throws RequestException, ResponseException {
        new NetworkPrinterValidator();
        String address = info.getAddress();
        String[] parts = address.split("://");
        if (parts.length > 1) {
            address = parts[1];
        }
        if (!ActivityHelper.isValidIpAddress(address)) {
            address = AppUtils.resolveHostAddress(address);
        }
        DeviceProbeTask task = new DeviceProbeTask(address, MFPDevice.Type.PRINTER);
        return task.call();
    }

    @Override
    public DeviceOptions createJob(PrintDevice printDevice) {
        return new DeviceOptions(printDevice);
    }

    @Override
    public int countPages(PrintJobParams printJob) {
        if (config == null) {
            return -1;
        }
        // Starts from the printer name and the shared config; each apply step below changes this
        // object in place.
        PrintSettings settings = new PrintSettings(printJob.getPrinterName(), config);
        applyResolution(printJob, settings);
        applyColorMode(printJob, settings);
        applyTonerSetting(printJob, settings);
        applyStaple(printJob, settings);
        applyPrinterFlag(printJob, settings);
        applySides(printJob, settings);
        applyMediaSize(printJob, settings);
        applyPrintMode(printJob, settings);
        applyCollate(printJob, settings);
        applyPageRange(printJob, settings);
        applyAuthentication(printJob, settings);
        applyMedia(printJob, settings);
        // Runs after the other steps and sets auto start to true, which the model checks below may
        // reset.
        applyCopyCount(printJob, settings);

        // The two model checks are exclusive, and Dr2Ph2 wins if both hold. Each turns auto start
        // off and sets the friendly name to PDF; they differ only in setting override or device
        // lock.
        if (printJob.isDr2Ph2Model()) {
            settings.setOverrideEnabled(true);
            settings.setAutoStart(false);
            settings.setFriendlyName("PDF");
        } else if (printJob.isDr3Ph3Model()) {
            settings.setDeviceLocked(true);
            settings.setAutoStart(false);
            settings.setFriendlyName("PDF");
        }
        settings.setManufacturer(mapManufacturer(printJob));
        return new PrintJob2(settings, printJob.getDocumentData(), printJob.getContactPath()).call();
    }

    @Override
    public PrintDevice connect(PrinterInfo2 printerInfo) throws IOException {
        try {
            // The probed MFPDevice is cast to PrintDevice, so a device that is not a PrintDevice
            // raises ClassCastException here.
            return (PrintDevice) discoverDevice(printerInfo);
        } catch (RequestException | ResponseException e) {
            // Either probe exception is logged under the WSRequest tag and rethrown as IOException
            // with the original as its cause, as the method's throws clause requires.
            Log.e("WSRequest", e.getMessage(), e);
            throw new IOException(e);
        }
    }

    /**
     * Sets the configuration for this print protocol.
     *
     * @param plistSettingsParser
     *            the configuration
     */
    public void setConfig(PlistSettingsParser plistSettingsParser) {
        config = plistSettingsParser;
    }

}
