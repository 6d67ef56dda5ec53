/*
 * Collects everything needed to send one print job: the printer connection, authentication, device
 * settings, and the Android job and document info. The short constructor pulls these values from a
 * PrinterInfo2 and a PrintJob, hands them to the full constructor, and then sets the SNMP
 * community and check flags, which the full constructor has no parameters for. The full
 * constructor stores the values and derives a 1-based page range from the job's selected pages.
 * Getters return either stored fields or values read live from the job attributes and the print
 * settings.
 */
package print.service;

import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.print.PrintJobInfo;
import android.printservice.PrintJob;

import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.printservice.authentication.AuthenticationType;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;
import com.selletor.dse.printservice.mfp.constants.MFPModel;

import k7.PrintSettings;

public class PrintJobParams {

    private final String address;
    private final int port;
    private final String contactPath;
    private final String payloadPath;
    private final AuthenticationType authenticationType;
    private final boolean tonerSave;
    private final boolean omitBlankSelection;
    private final String authServerName;
    private final MFPDetail.MFPManufacturer manufacturer;
    private final String model;
    private final String userName, jobName, hostName, clientName;
    private final String ownerName;
    /**
     * The non-final fields below are assigned only during construction in the code shown here.
     */
    private String printerName;
    private String documentTitle;
    private final IPPPrinterAttribute.PrintMode printMode;
    /**
     * startPage and endPage form a 1-based, inclusive range computed in the full constructor.
     */
    private int startPage;
    private int endPage;
    private int paperSourceIndex;
    private IPPPrinterAttribute.Staple staple;
    private IPPPrinterAttribute.TonerMode tonerMode;
    private final ParcelFileDescriptor documentData;
    private final PrintDocumentInfo documentInfo;
    private final PrintJobInfo jobInfo;
    private final PrintSettings printOptions;
    private final String maxCopies;
    private final int verticalDpi, horizontalDpi;
    /**
     * These are set only by the PrinterInfo2-based constructor. With the full constructor they
     * stay null and false.
     */
    private String community;
    private boolean checkSnmpFirst, checkSnmpSecond;

    public PrintJobParams(PrinterInfo2 printerInfo, PrintJob printJob, PrintDocumentInfo documentInfo,
                          String userName, String jobName, String hostName, String clientName, String ownerName,
                          IPPPrinterAttribute.PrintMode printMode, int paperSourceIndex, IPPPrinterAttribute.Staple staple, IPPPrinterAttribute.TonerMode tonerMode,
                          String documentTitle, String printerName) {
        // getCapabilities() is dereferenced here, so the PrinterInfo2 must already have
        // capabilities, which initCapabilities provides. The manufacturer is detected from both
        // the manufacturer and model strings.
        this(printerInfo.getAddress(), printerInfo.getPort(), printerInfo.getContactPath(), printerInfo.getPayloadPath(),
                printerInfo.getSelectedOptions(), documentInfo, printJob.getInfo(), printJob.getDocument().getData(),
                printerInfo.getAuthType(), printerInfo.isPersonalAuthEnabled(), printerInfo.isPinRequired(),
                printerInfo.getAuthServerName(), MFPDetail.detectManufacturer(printerInfo.getManufacturer(), printerInfo.getModel()), printerInfo.getModel(),
                userName, jobName, hostName, clientName, ownerName, printMode, paperSourceIndex, staple, tonerMode,
                documentTitle, printerName, printerInfo.getCapabilities().getResolution().getVerticalDpi(), printerInfo.getCapabilities().getResolution().getHorizontalDpi(),
                printerInfo.getCapabilities().getMaxCopies());
        // These values can only be copied after delegation, because the full constructor has no
        // parameters for them.
        community = printerInfo.getCommunity();
        checkSnmpFirst = printerInfo.isCheckSnmpFirst();
        checkSnmpSecond = printerInfo.isCheckSnmpSecond();
    }

    public PrintJobParams(String address, int port, String contactPath, String payloadPath, PrintSettings printOptions,
                           PrintDocumentInfo documentInfo, PrintJobInfo jobInfo, ParcelFileDescriptor documentData,
                           AuthenticationType authenticationType, boolean tonerSave, boolean omitBlankSelection,
                           String authServerName, MFPDetail.MFPManufacturer manufacturer, String model, String userName,
                           String jobName, String hostName, String clientName, String ownerName, IPPPrinterAttribute.PrintMode printMode,
                           int paperSourceIndex, IPPPrinterAttribute.Staple staple, IPPPrinterAttribute.TonerMode tonerMode, String documentTitle, String printerName,
                           int verticalDpi, int horizontalDpi, String maxCopies)
    {
        this.address = address;
        this.port = port;
        this.contactPath = contactPath;
        this.payloadPath = payloadPath;
        this.printOptions = printOptions;
        this.documentInfo = documentInfo;
        this.jobInfo = jobInfo;
        this.documentData = documentData;
        this.horizontalDpi = horizontalDpi;
        this.verticalDpi = verticalDpi;
        this.authenticationType = authenticationType;
        this.tonerSave = tonerSave;
        this.omitBlankSelection = omitBlankSelection;
        this.authServerName = authServerName;
        this.manufacturer = manufacturer;
        this.model = model;
        this.userName = userName;
        this.jobName = jobName;
        this.hostName = hostName;
        this.clientName = clientName;
        this.ownerName = ownerName;
        this.printMode = printMode;
        this.paperSourceIndex = paperSourceIndex;
        this.staple = staple;
        this.tonerMode = tonerMode;
        this.documentTitle = documentTitle;
        this.printerName = printerName;

        //  Prepare page range to send with job when no page range selected
        if (jobInfo.getPages() == null) {
            // With no page selection the whole document is sent, from page 1 to the reported page
            // count.
            startPage = 1;
            endPage = documentInfo.getPageCount();

        } else {
            // Each range overwrites the previous one, so only the last range survives. For
            // example, the ranges [0-1] and [4-6] give startPage 5 and endPage 7. An empty array
            // leaves both values at 0.
            for (PageRange range : jobInfo.getPages()) {
                startPage = range.getStart() + 1;
                int end = range.getEnd();
                // Android ranges are 0-based, hence the +1. An open end, meaning the end of
                // ALL_PAGES (Integer.MAX_VALUE) or -1, maps to the document's page count. If that
                // count is PAGE_COUNT_UNKNOWN (-1), endPage becomes -1.
                endPage = (end == PageRange.ALL_PAGES.getEnd() || end == -1) ? documentInfo.getPageCount() : range.getEnd() + 1;
            }
        }
        this.maxCopies = maxCopies;
    }

    public String getJobName() { return jobName; }

    public String getUserName() { return userName; }

    /**
     * Model-family checks delegate to MFPModel using the stored model string.
     */
    public boolean isDr2Ph2Model() { return MFPModel.isDr2Ph2(model); }

    public boolean isDr3Ph3Model() { return MFPModel.isDr3Ph3(model); }

    public String getAddress() { return address; }

    public String getCommunity() { return community; }

    public boolean isCheckSnmpFirst() { return checkSnmpFirst; }

    public boolean isCheckSnmpSecond() { return checkSnmpSecond; }

    public String getPrinterName() { return printerName; }

    public String getAuthServerName() { return authServerName; }

    public AuthenticationType getAuthenticationType() { return authenticationType; }

    public int getColorMode() {
        // The color mode is read from the job's attributes on each call; nothing is cached.
        return jobInfo.getAttributes().getColorMode();
    }

    public int getCopies() {

        // maxCopies caps the count when it parses as an integer. Otherwise the parse failure is
        // ignored and the job's count is kept.
        int copies = jobInfo.getCopies();

        try {
            copies = Math.min(copies, Integer.parseInt(getMaxCopies()));

        } catch (Exception ignored) { }

        // The count is never below 1. For example, a job count of 0 gives 1, 10 copies with a
        // maxCopies of "5" gives 5, and 10 copies with a maxCopies of "abc" or null gives 10.
        return Math.max(1, copies);
    }

    public ParcelFileDescriptor getDocumentData() { return documentData; }

    public String getClientName() { return clientName; }

    public String getDocumentName() { return documentInfo.getName(); }

    public int getPaperSourceIndex() { return paperSourceIndex; }

    public int getEndPage() { return endPage; }

    public MFPDetail.MFPManufacturer getManufacturer() { return manufacturer; }

    public String getMaxCopies() { return maxCopies; }

    public PrintAttributes.MediaSize getMediaSize() { return jobInfo.getAttributes().getMediaSize(); }

    public String getMediaType() {
        // Without print settings this returns null. Otherwise it reads the key that PrinterInfo2's
        // default settings store, which is itself null until a media type is chosen.
        if (printOptions == null) return null;
        return printOptions.getString("media_type");
    }

    public Boolean getOmitBlankSelection() {
        // This returns null when there are no print settings, and otherwise the stored flag, which
        // defaults to false when the printer supports the option.
        if (printOptions == null) return null;
        return printOptions.getBoolean("omit_blank_selection");
    }

    /**
     * Returns 0 for portrait and 1 for any other media. This requires the job attributes to carry
     * a media size.
     */
    public int getOrientation() { return jobInfo.getAttributes().getMediaSize().isPortrait() ? 0 : 1; }

    public String getContactPath() { return contactPath; }

    public boolean isTonerSave() { return tonerSave; }

    public IPPPrinterAttribute.PrintMode getPrintMode() { return printMode;}

    public String getOwnerName() { return ownerName; }

    public String getHostName() { return hostName; }

    public IPPPrinterAttribute.Staple getStaple() { return staple; }

    public int getStartPage() { return startPage; }

    public IPPPrinterAttribute.TonerMode getTonerMode() { return tonerMode; }

    public Boolean getTonerSaveSelection() {
        // This follows the same null-or-stored-value rule as getOmitBlankSelection, using the
        // toner-save key.
        if (printOptions == null) return null;
        return printOptions.getBoolean("toner_save_selection");
    }

}
