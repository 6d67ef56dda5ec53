package com.selletor.dse.printservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintService;
import android.printservice.IPrintServiceClient;
import android.printservice.PrintService;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Android's print spooler loads a print service and talks to it over IPrintService; Robolectric
 * has no spooler, so this example does its part and no more. It creates ToshibaPrintService as
 * Android does, opens a discovery session, starts discovery and state tracking, and queues a job
 * of a PDF it makes through the platform's PrintJob. {@link Spooler} is the spooler's side the
 * service calls back: it keeps the printers and the job states and hands over the document.
 */
public class PrintSpoolerExample {

    public final ToshibaPrintService service;
    public final Spooler spooler = new Spooler();
    private final IPrintService host;

    public PrintSpoolerExample() throws Exception {
        service = Robolectric.buildService(ToshibaPrintService.class).create().get();
        // For a binder in the same process, asInterface returns the stub itself, so the calls
        // below go straight to the service.
        host = IPrintService.Stub.asInterface(service.onBind(new Intent(PrintService.SERVICE_INTERFACE)));
        // The client is set before any session, so printer and job callbacks reach the spooler
        // from the first one.
        host.setClient(spooler);
    }

    /** Opens a discovery session and starts discovery, as the print dialog does when it opens. */
    public void startDiscovery() throws Exception {
        host.createPrinterDiscoverySession();
        // No printers are known in advance, so the priority list is empty.
        host.startPrinterDiscovery(new ArrayList<PrinterId>());
        idle();
    }

    /** Waits for a printer whose description (its address) is the given one. */
    public PrinterInfo awaitPrinter(String address) {
        await(() -> find(address) != null);
        return find(address);
    }

    /** Tracks the printer, as the dialog does for the chosen one, until it has capabilities. */
    public PrinterInfo track(PrinterId id) throws Exception {
        host.startPrinterStateTracking(id);
        // A printer can be reported before it has capabilities; each later report replaces its map
        // entry, so the entry is read again after the wait.
        await(() -> spooler.printers.get(id) != null && spooler.printers.get(id).getCapabilities() != null);
        return spooler.printers.get(id);
    }

    public void destroyDiscovery() throws Exception {
        // Discovery is stopped before the session is destroyed, in the dialog's order.
        host.stopPrinterDiscovery();
        host.destroyPrinterDiscoverySession();
        idle();
    }

    /** Queues a one-page PDF job on the printer and waits until the job is completed or failed. */
    public PrintJobInfo print(PrinterId printer, PrintAttributes attributes, int copies) throws Exception {
        PrintJobInfo job = new PrintJobInfo();
        job.setId(new PrintJobId());
        job.setLabel("example.pdf");
        job.setPrinterId(printer);
        job.setCopies(copies);
        job.setAttributes(attributes);
        job.setDocumentInfo(new PrintDocumentInfo.Builder("example.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build());
        // The job is stored before it is queued, so the service's state, tag and data calls find
        // it by id; the service gets a copy, and await reads the stored job.
        job.setState(PrintJobInfo.STATE_QUEUED);
        spooler.jobs.put(job.getId(), job);
        host.onPrintJobQueued(new PrintJobInfo(job));
        // A cancelled job also ends the wait; otherwise it would run to the timeout.
        await(() -> job.getState() == PrintJobInfo.STATE_COMPLETED || job.getState() == PrintJobInfo.STATE_FAILED
                || job.getState() == PrintJobInfo.STATE_CANCELED);
        return job;
    }

    private PrinterInfo find(String address) {
        for (PrinterInfo printer : spooler.printers.values()) {
            // address is compared first, so a printer without a description does not throw;
            // address must not be null.
            if (address.equals(printer.getDescription()))
                return printer;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the service works on other threads too. */
    public static void await(BooleanSupplier condition) {
        // At most 60 seconds; each round runs the looper and sleeps 50 ms, so about 1200 rounds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for the print service");
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs once more so that work posted along with the change is done before the caller goes
        // on.
        idle();
    }

    static byte[] onePagePdf() throws IOException {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /** The spooler's side: the printers the service reports and the jobs with their states. */
    public static class Spooler extends IPrintServiceClient.Stub {
        public final Map<PrinterId, PrinterInfo> printers = new ConcurrentHashMap<>();
        final Map<PrintJobId, PrintJobInfo> jobs = new ConcurrentHashMap<>();

        @Override
        public List<PrintJobInfo> getPrintJobInfos() {
            return new ArrayList<>(jobs.values());
        }

        @Override
        public PrintJobInfo getPrintJobInfo(PrintJobId id) {
            return new PrintJobInfo(jobs.get(id));
        }

        @Override
        public boolean setPrintJobState(PrintJobId id, int state, String error) {
            // The status is set before the state, so a caller that sees the failed state can
            // already read its message.
            jobs.get(id).setStatus(error);
            jobs.get(id).setState(state);
            return true;
        }

        @Override
        public boolean setPrintJobTag(PrintJobId id, String tag) {
            jobs.get(id).setTag(tag);
            return true;
        }

        /** The document's data: the spooler writes the PDF it holds for the job. */
        @Override
        public void writePrintJobData(ParcelFileDescriptor fd, PrintJobId id) {
            // Closing this stream closes the descriptor, which ends the data the service reads.
            try (FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd)) {
                out.write(onePagePdf());
            } catch (IOException e) {
                // Wrapped because this method declares no checked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void setProgress(PrintJobId id, float progress) {
        }

        @Override
        public void setStatus(PrintJobId id, CharSequence status) {
        }

        @Override
        public void setStatusRes(PrintJobId id, int status, CharSequence appPackageName) {
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPrintersAdded(ParceledListSlice list) {
            // ParceledListSlice is raw, hence the cast; a printer reported again replaces the
            // earlier entry.
            for (PrinterInfo printer : (List<PrinterInfo>) list.getList())
                printers.put(printer.getId(), printer);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPrintersRemoved(ParceledListSlice list) {
            for (PrinterId id : (List<PrinterId>) list.getList())
                printers.remove(id);
        }

        @Override
        public void onCustomPrinterIconLoaded(PrinterId id, Icon icon) {
        }
    }
}
