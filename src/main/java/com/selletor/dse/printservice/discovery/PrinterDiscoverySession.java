/*
 * Android print-service discovery session that publishes printers from saved preferences, a shared
 * PrinterCache and a discovery strategy chosen by the factory method, NSD or WS. Strategy
 * callbacks are posted to a main-looper Handler, so additions and removals run on one thread.
 * Tracking schedules a CapabilityChecker on a single background thread; its run() queries the
 * device and hands the data to MfpSupportChecker, whose reply reaches onResult, which either
 * republishes the printer with capabilities or removes it on any exception. onDestroy nulls the
 * strategy, and several callbacks skip their strategy step once it is null.
 */
package com.selletor.dse.printservice.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.print.PrintSettingsPanel;
import com.selletor.dse.ebridge.acme.common.util.MfpSupportChecker;
import com.selletor.dse.printservice.ToshibaPrintService;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute.MediaSizeInfo;
import com.selletor.dse.printservice.mfp.capabilities.IPPPrinterCapabilitiesAdapter;

import app.evlatra.AppUtils;
import app.evlatra.PlistSettingsParser;

import deviceoptions.DeviceOptions;

import m7.WsPrinter;

import print.service.PrinterInfo2;

import nordeno.CapabilityFactory;
import nordeno.PrintCapabilityBuilder;
import nordeno.PrinterCapability;

import printer.paper.PaperTypeProbe;

import print.discovery.DiscoveryStrategy;
import print.discovery.JmDnsDiscovery;
import print.discovery.MfpDiscovery;
import print.discovery.NsdDiscovery;
import print.discovery.PrinterCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PrinterDiscoverySession extends android.printservice.PrinterDiscoverySession implements PrinterCallback {
    /**
     * Key store handed to each MfpSupportChecker built in CapabilityChecker.run().
     */
    private final PlistSettingsParser plist;
    /**
     * One scheduled checker per tracked printer id, kept so cancelTracking can stop it.
     */
    private final Map<PrinterId, ScheduledFuture<?>> trackingTasks;
    private final ToshibaPrintService service;
    /**
     * Printers published by the last onStartPrinterDiscovery; addPrinterToList checks their
     * descriptions for duplicates, and the field is replaced only in onStartPrinterDiscovery.
     */
    private List<PrinterInfo> printers;
    /**
     * Single thread, so the periodic checks of all tracked printers run one after another.
     */
    private final ScheduledExecutorService scheduler;
    private DiscoveryStrategy discoveryStrategy;
    /**
     * Bound to the main looper; work posted from discovery and checker threads runs there in
     * order.
     */
    private final Handler handler;

    private PrinterDiscoverySession(ToshibaPrintService service, final String strategy) {
        this.service = service;
        plist = AppUtils.openKeyStore(service);
        this.handler = new Handler(service.getMainLooper());
        discoveryStrategy = createStrategy(strategy);
        trackingTasks = new ConcurrentHashMap<>();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        printers = new ArrayList<PrinterInfo>();
    }

    public static android.printservice.PrinterDiscoverySession createNsdSession(final ToshibaPrintService service) {
        return new PrinterDiscoverySession(service, "NSD");
    }

    public static android.printservice.PrinterDiscoverySession createWsSession(final ToshibaPrintService service) {
        return new PrinterDiscoverySession(service, "WS");
    }

    private void addPrinterInfo(final PrinterInfo2 mfpPrinter) {
        addPrinterToList(mfpPrinter, false);
    }

    /**
     * With shouldForce, which postAddPrinter uses for capability results, the printer is always
     * republished and recorded in the strategy and the cache. Without it, a printer whose
     * description (the address set in onPrinterFound) matches any entry in printers is skipped,
     * and the cache is not touched.
     */
    private void addPrinterToList(final PrinterInfo2 mfpPrinter, final boolean shouldForce) {
        // Posted runnables can run after destruction, so late additions are dropped here.
        if (isDestroyed()) {
            Log.w("PrinterDiscoverySession", "addPrinter callback ignored, because DiscoverySession is destroyed.");
            return;
        }
        if (shouldForce) {
            addPrinters(new ArrayList<PrinterInfo>(Arrays.asList(mfpPrinter.getPrinterInfo())));
            discoveryStrategy.addPrinter(mfpPrinter);
            PrinterCache.getInstance(service).addPrinter(mfpPrinter);
        } else {
            final PrinterInfo pi = mfpPrinter.getPrinterInfo();
            boolean existing = false;
            for (PrinterInfo printerInfo : printers) {
                if (pi.getDescription().equals(printerInfo.getDescription())) {
                    existing = true;
                    break;
                }
            }
            if (!existing) {
                addPrinters(new ArrayList<PrinterInfo>(Arrays.asList(pi)));
                discoveryStrategy.addPrinter(mfpPrinter);
            }
        }
    }

    /**
     * An unrecognized name logs an error and yields null, which makes handlePrinterFound drop
     * every found printer.
     */
    private DiscoveryStrategy createStrategy(final String protocol) {
        switch (protocol) {
            case "NSD":
                return NsdDiscovery.create(this, service);
            case "JmDns":
                return JmDnsDiscovery.create(this, service);
            case "WS":
                return MfpDiscovery.create(this);
            default:
                Log.e("PrinterDiscoverySession", "No strategy selected");
                return null;
        }
    }

    /**
     * Wraps the printer with its protocol; after onDestroy the strategy is null and the printer is
     * ignored.
     */
    private void handlePrinterFound(final PrinterInfo printer, final DiscoveryProtocol protocol) {
        if (discoveryStrategy != null) {
            addPrinterInfo(new PrinterInfo2(printer, protocol));
        }
    }

    /**
     * Runs on the main thread. Connection details come from the cache when the local id is cached;
     * otherwise a new PrinterInfo2 is built from the matching printer already shown in the session
     * and given the passed address, port, model name and suffix. If neither source has the
     * printer, nothing is scheduled.
     */
    private void startTracking(final PrinterId id, final String printerAddress, final int port, final String modelName, final String suffix) {
        handler.post(new Runnable() {
            public void run() {
                PrinterInfo2 printer = PrinterCache.getInstance(service).getPrinter(id.getLocalId());
                if (printer == null) {
                    for (final PrinterInfo pi : PrinterDiscoverySession.this.getPrinters()) {
                        if (pi.getId().equals(id)) {
                            printer = new PrinterInfo2(pi, discoveryStrategy.getProtocol());
                            printer.setConnection(printerAddress, port, modelName, suffix);
                            break;
                        }
                    }
                }
                if (printer == null) {
                    Log.e("PrinterDiscoverySession", "Asked to track an uncached and missing printer: " + id.getLocalId());
                } else {
                    // First check after 500 ms, then one every 15000 ms until cancelTracking; a
                    // printer tracked for a minute is checked at 0.5, 15.5, 30.5 and 45.5 seconds.
                    trackingTasks.put(id, scheduler.scheduleAtFixedRate(new CapabilityChecker(printer), 500L, 15000L, TimeUnit.MILLISECONDS));
                }
            }
        });
    }

    /**
     * Checker threads call this; posting moves the forced add onto the main thread.
     */
    private void postAddPrinter(final PrinterInfo2 printer) {
        handler.post(new Runnable() {
            public void run() {
                addPrinterToList(printer, true);
            }
        });
    }

    /**
     * cancel(false) lets a check already running finish but stops later runs.
     */
    private void cancelTracking(final PrinterId id) {
        if (trackingTasks.containsKey(id)) {
            trackingTasks.get(id).cancel(false);
            trackingTasks.remove(id);
        }
    }

    /**
     * Also called from CapabilityChecker on failure. The printer leaves the session and the
     * strategy and its tracking stops, but its PrinterCache entry stays.
     */
    @Override
    public void onPrinterRemoved(final PrinterId printerId) {
        handler.post(new Runnable() {
            public void run() {
                new StringBuilder().append("Removing printer ").append(printerId);
                final List<PrinterId> printerIds = new ArrayList<>();
                printerIds.add(printerId);
                removePrinters(printerIds);
                if (discoveryStrategy != null) {
                    discoveryStrategy.removePrinter(printerId);
                }
                cancelTracking(printerId);
            }
        });
    }

    /**
     * The printer id comes from the address and the description is set to the address, which is
     * what addPrinterToList compares for duplicates. A failure generating the id drops the printer
     * with a log entry.
     */
    @Override
    public void onPrinterFound(final String printerName, final String printerAddress, final DiscoveryProtocol discoveryService) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    final PrinterId printerId = service.generatePrinterId(printerAddress);
                    new StringBuilder().append("Adding printer ").append(printerId);
                    final PrinterInfo.Builder builder = new PrinterInfo.Builder(printerId, printerName, PrinterInfo.STATUS_IDLE);
                    builder.setDescription(printerAddress);
                    handlePrinterFound(builder.build(), discoveryService);
                } catch (Exception e) {
                    Log.e("PrinterDiscoverySession", "Can not generate local id");
                }
            }
        });
    }

    /**
     * startTracking posts its work, so the lookup and scheduling happen on the main thread
     * whichever thread calls this.
     */
    @Override
    public void onPrinterResolved(final PrinterId printerId, final String printerAddress, final int port, final String modelName, final String suffix) {
        startTracking(printerId, printerAddress, port, modelName, suffix);
    }

    /**
     * Nulling the strategy makes later posted callbacks that check it skip their strategy calls.
     */
    @Override
    public void onDestroy() {
        Log.w("PrinterDiscoverySession", "onDestroy");
        if (discoveryStrategy != null) {
            discoveryStrategy.stopDiscovery();
            discoveryStrategy = null;
        }
    }

    /**
     * Order matters: priority printers get one-off capability checks first, then the saved list is
     * rebuilt, printers no longer in it are removed, the rest are published, and only then does
     * discovery start, so discovery callbacks compare against the new printers list.
     */
    @Override
    public void onStartPrinterDiscovery(final List<PrinterId> priorityList) {
        onValidatePrinters(priorityList);
        SharedPreferences prefs = service.getApplicationContext().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        PrinterCache printerCache = PrinterCache.getInstance(service);
        List<printerlist.PrinterInfo> savedPrinters = loadSavedPrinters(prefs);
        List<PrinterInfo> newPrinters = buildPrinterInfos(savedPrinters, printerCache);
        boolean foundFlag = false;
        if (!printers.isEmpty()) {
            List<PrinterId> deleted = new ArrayList<>();
            for (PrinterInfo printer : printers) {
                // Entries without an id or local id are never removed here.
                if (printer.getId() != null && printer.getId().getLocalId() != null) {
                    foundFlag = false;
                    for (PrinterInfo newPrint : newPrinters) {
                        if (printer.getId() == newPrint.getId()) {
                            foundFlag = true;
                            break;
                        }
                    }
                    if (!foundFlag) {
                        deleted.add(printer.getId());
                    }
                }
            }
            if (!deleted.isEmpty()) {
                removePrinters(deleted);
            }
        }
        addPrinters(newPrinters);
        // From here on, duplicate checks in addPrinterToList compare against the saved set.
        printers = newPrinters;
        discoveryStrategy.startDiscovery();
    }

    /**
     * Missing or empty saved data gives an empty list. Any other string must be a JSON array of
     * printerlist.PrinterInfo.
     */
    static List<printerlist.PrinterInfo> loadSavedPrinters(SharedPreferences prefs) {
        Gson gson = new Gson();
        String json = prefs.getString("add_printer_data", "");
        List<printerlist.PrinterInfo> list;
        if (json.length() > 0) {
            // The anonymous TypeToken subclass keeps the element type, so Gson builds
            // printerlist.PrinterInfo objects rather than generic maps; malformed JSON makes Gson
            // throw, and the exception leaves onStartPrinterDiscovery.
            list = gson.fromJson(json, new TypeToken<ArrayList<printerlist.PrinterInfo>>() {
            }.getType());
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Entries with a null or empty address are skipped. A cached printer is reused as is;
     * otherwise a placeholder is built with the saved name, the address as description and default
     * IPP connection details, and cached so onStartPrinterStateTracking finds it.
     */
    List<PrinterInfo> buildPrinterInfos(List<printerlist.PrinterInfo> savedPrinters, PrinterCache printerCache) {
        List<PrinterInfo> newPrinters = new ArrayList<>();
        for (printerlist.PrinterInfo saved : savedPrinters) {
            if (saved.getAddress() != null) {
                if (!saved.getAddress().isEmpty()) {
                    PrinterId printerId = service.generatePrinterId(saved.getAddress());
                    PrinterInfo2 cached = printerCache.getPrinter(printerId.getLocalId());
                    if (cached != null) {
                        newPrinters.add(cached.getPrinterInfo());
                    } else {
                        PrinterInfo.Builder builder = new PrinterInfo.Builder(printerId, saved.getName(), PrinterInfo.STATUS_IDLE);
                        builder.setDescription(saved.getAddress());
                        PrinterInfo newPrinterInfo = builder.build();
                        PrinterInfo2 placeholder = new PrinterInfo2(newPrinterInfo, discoveryStrategy.getProtocol());
                        // Port 631 and path "/ipp/print" are fixed for every placeholder, with the
                        // saved host name as the fourth argument.
                        placeholder.setConnection(saved.getAddress(), 631, saved.getHostName(), "/ipp/print");
                        printerCache.addPrinter(placeholder);
                        newPrinters.add(newPrinterInfo);
                    }
                }
            }
        }
        return newPrinters;
    }

    /**
     * A cached entry with id, address, contact path and payload path is tracked directly from the
     * cache; any missing piece hands the id to the strategy instead.
     */
    @Override
    public void onStartPrinterStateTracking(final PrinterId printerId) {
        PrinterInfo2 cached = PrinterCache.getInstance(service).getPrinter(printerId.getLocalId());
        if (cached != null && cached.getPrinterId() != null && cached.getAddress() != null && cached.getContactPath() != null && cached.getPayloadPath() != null) {
            startTracking(cached.getPrinterId(), cached.getAddress(), cached.getPort(), cached.getContactPath(), cached.getPayloadPath());
        } else {
            discoveryStrategy.startTracking(printerId);
        }
    }

    @Override
    public void onStopPrinterDiscovery() {
        // Stopping runs on its own thread, and the null check covers a destroy that happens in
        // between. The field is read once into a local, so the check and the call use the same value.
        new Thread(new Runnable() {
            public void run() {
                final DiscoveryStrategy strategy = discoveryStrategy;
                if (strategy != null) {
                    strategy.stopDiscovery();
                }
            }
        }).start();
    }

    /**
     * Stops the periodic checker; PrinterCache and the published printer are left as they are.
     */
    @Override
    public void onStopPrinterStateTracking(final PrinterId printerId) {
        new StringBuilder().append("No longer tracking ").append(printerId);
        cancelTracking(printerId);
    }

    /**
     * The HashSet removes duplicate ids, so each id is checked at most once per call. Only cached
     * printers get a check, each on a new thread rather than the scheduler; uncached ids are
     * ignored.
     */
    @Override
    public void onValidatePrinters(final List<PrinterId> printerIds) {
        final HashSet<PrinterId> unique = new HashSet<>();
        unique.addAll(printerIds);
        for (final PrinterId id : unique) {
            PrinterInfo2 cached = PrinterCache.getInstance(service).getPrinter(id.getLocalId());
            if (cached != null) {
                new Thread(new CapabilityChecker(cached)).start();
            }
        }
    }

    /**
     * Each protocol is one bit, so protocols combine into a mask.
     */
    public enum DiscoveryProtocol {
        IPP(1), WS(2);

        public final int value;

        DiscoveryProtocol(final int value) {
            this.value = value;
        }

        /**
         * A protocol is included when its bit is set: mask 3 gives IPP and WS, mask 2 gives only
         * WS, and 0 gives an empty list.
         */
        public static List<DiscoveryProtocol> fromBitmask(final int mask) {
            final List<DiscoveryProtocol> list = new ArrayList<>();
            for (final DiscoveryProtocol protocol : values()) {
                if ((protocol.value & mask) > 0) {
                    list.add(protocol);
                }
            }
            return list;
        }
    }

    /**
     * Works in two steps on one printer: run() reads the device and stores its data in the fields,
     * then MfpSupportChecker reports to onResult, which builds capabilities from those fields. A
     * scheduled instance is reused by each periodic run, so every run overwrites the fields of the
     * previous one.
     */
    private class CapabilityChecker implements Runnable, MfpSupportChecker.ResultListener {
        /**
         * copies, firmware, model, paperTypes, maxCopies, userPaperTypes and vendor are set in
         * run() from capability getters and passed unchanged to CapabilityFactory.
         */
        private int copies;
        private String firmware;
        private String model;
        private List<String> paperTypes;
        private PrinterInfo2 printer;
        /**
         * Device media sizes, set only when filtering is required; while null, applyPaperSizes
         * keeps every size.
         */
        private Set<IPPPrinterAttribute.MediaSizeInfo> attributes;
        private int maxCopies;
        private List<String> userPaperTypes;
        private String vendor;

        private CapabilityChecker(final PrinterInfo2 printer) {
            this.printer = printer;
        }

        /**
         * Adds the fixed size names to the capability's media sizes, then, when the device's sizes
         * are known, keeps only sizes the device also reported; the result is the union narrowed
         * to device sizes, so iso_a4 stays only if the device listed A4.
         */
        private void applyPaperSizes(final PrinterCapability capabilities) {
            List<String> mediaString = new ArrayList<String>();
            mediaString.add("na_letter_8.5x11in");
            mediaString.add("iso_a3_297x420mm");
            mediaString.add("iso_a4_210x297mm");
            mediaString.add("iso_a5_148x210mm");
            mediaString.add("jis_b4_257x364mm");
            mediaString.add("jis_b5_182x257mm");
            mediaString.add("om_folio_210x330mm");
            mediaString.add("roc_8k_10.75x15.5in");
            mediaString.add("roc_16k_7.75x10.75in");
            mediaString.add("na_ledger_11x17in");
            mediaString.add("na_legal_8.5x14in");
            mediaString.add("custom_13.5inchlegal_8.5x13.5in");
            mediaString.add("na_letter_8.5x11in");
            mediaString.add("na_invoice_5.5x8.5in");
            mediaString.add("custom_computer_10.125x14in");
            mediaString.add("custom_8.5sq_8.5x8.5in");

            final Set<MediaSizeInfo> capabilitySizes = capabilities.getMediaSizes();
            capabilitySizes.addAll(MediaSizeInfo.fromStatusList(mediaString));
            if (attributes != null) {
                capabilitySizes.retainAll(attributes);
            }
        }

        /**
         * Replaces each paper type value with its localized label in place. An id missing from
         * formatIdMap keeps its original value. User-defined types are added
         * only when the device family supports them.
         */
        private void applyMediaTypes(PrinterCapability capabilities, boolean userPaperType, boolean userPaperTypeSupported, List<String> userPaperDescriptions, String ipAddress, Context context) {
            List<FeatureOption> printTypes = capabilities.getPaperTypeOptions();
            List<FeatureOption> types;
            for (int i = 0; i < printTypes.size(); i++) {
                FeatureOption paperType = printTypes.get(i);
                // formatIdMap turns a raw paper type value into a string resource id; unmapped
                // values give null and are left alone.
                Integer value = Constants.formatIdMap.get(paperType.getValue());
                if (value != null) {
                    paperType = new FeatureOption("MediaType", service.getString(value));
                    printTypes.set(i, paperType);
                }
            }
            if (userPaperTypeSupported) {
                // User paper types are resolved for this address, appended after the built-in
                // types, and their name mappings are loaded into the capability.
                final List<PaperTypeProbe.PaperTypeInfo> userPaperTypes = PrintSettingsPanel.resolveUserPaperTypes(userPaperType, userPaperDescriptions, ipAddress);
                types = PrintSettingsPanel.toFeatureOptions(userPaperTypes);
                capabilities.loadNameMappings(userPaperTypes, context);
                printTypes.addAll(types);
            }
        }
        /**
         * Limited mode or a customized printer turns on filtering: run() records the device's
         * media sizes and onResult narrows the offered sizes to them.
         */
        private boolean isFilteringRequired() {
            return printer.isLimitedMode() || printer.isCustomized();
        }

        /**
         * Receives the MfpSupportChecker result and relies on the fields set by run().
         */
        @Override
        public void onResult(HashMap<String, Object> result) {
            try {
                final PrinterCapability printCapability = CapabilityFactory.createPrinterCapability(result, vendor, model, userPaperTypes, copies, maxCopies, firmware, paperTypes);
                Boolean userPaperType = (Boolean) result.get("UserPaperType");
                Boolean userPaperTypeSupported = (Boolean) result.get("UserPaperType supported by MFP family");
                List<String> userPaperTypes = (List<String>) result.get("UserPaperTypesReportedByMFP");
                // Flags absent from the result count as false.
                userPaperType = userPaperType == null ? false : userPaperType;
                userPaperTypeSupported = userPaperTypeSupported == null ? false : userPaperTypeSupported;
                String ipAddress = printer.getAddress().split("//")[1];
                applyMediaTypes(printCapability, userPaperType, userPaperTypeSupported, userPaperTypes, ipAddress, service);

                // Thrown here, the exception reaches the catch below and removes the printer.
                if (!printCapability.isComplete()) {
                    throw new Exception("Invalid capabilities");
                }
                if (isFilteringRequired()) {
                    applyPaperSizes(printCapability);
                }
                printer.initCapabilities(printCapability, service);
                PrinterInfo.Builder builder = new PrinterInfo.Builder(printer.getPrinterInfo());
                PrinterCapabilitiesInfo.Builder capBuilder = new PrinterCapabilitiesInfo.Builder(printer.getPrinterId());
                capBuilder.addResolution(printCapability.getResolution(), true);
                int colors = printCapability.getColorMode();
                // The printer's own modes become the default only if they share a bit with the
                // capability modes; with capability modes 3 (monochrome plus color) and printer
                // modes 2 the default is 2, but with capability modes 1 and printer modes 2 the
                // default falls back to monochrome.
                if ((printer.getColorModes() & colors) > 0) {
                    capBuilder.setColorModes(colors, printer.getColorModes());
                } else {
                    capBuilder.setColorModes(colors, PrintAttributes.COLOR_MODE_MONOCHROME);
                }
                if (!printer.isLimitedMode()) {
                    capBuilder.setDuplexModes(printCapability.getDuplex(), printer.getDuplexModes());
                }

                int mediaSizesCount = 0;
                boolean found;
                // Every size is added in portrait and marked as default when it matches the
                // printer's media size in portrait.
                for (MediaSizeInfo mediaSize : printCapability.getMediaSizes()) {
                    found = mediaSize.getMediaSize().asPortrait().equals(printer.getMediaSize().asPortrait());
                    capBuilder.addMediaSize(mediaSize.getMediaSize().asPortrait(), found);
                    mediaSizesCount++;
                }

                if (mediaSizesCount == 0) {
                    // No media sizes were added, so fall back to the capability's default media size
                    capBuilder.addMediaSize(printCapability.getDefaultMedia().getMediaSize().asPortrait(), true);
                }

                builder.setCapabilities(capBuilder.build());
                printer.setPrinterInfo(builder.build());
                // The printer is republished through a forced add, which also updates the strategy
                // and PrinterCache.
                postAddPrinter(printer);
            } catch (Exception e) {
                Log.w("PrinterDiscoverySession", "Caught exception, removing printer");
                Log.w("PrinterDiscoverySession", e.getMessage(), e);
                onPrinterRemoved(printer.getPrinterId());
            }
        }

        /**
         * Throws on an empty address before contacting the device; any exception in this chain
         * removes the printer.
         */
        @Override
        public void run() {
            new StringBuilder().append("Checking capabilities for ").append(printer.getPrinterId());
            try {
                if (printer.getAddress().isEmpty()) {
                    throw new Exception("Invalid address");
                }
                WsPrinter mfpPrinter = service.getPrinter();
                final PrintDevice other = mfpPrinter.getDevice(printer);
                PrinterCapability tmpCapabilities = new PrintCapabilityBuilder(other.getPrintCapabilities(), true, true, other.getManufacturer(), other.getModel(), other.getFirmware());
                printer.setDeviceAddress(tmpCapabilities.getDeviceAddress());
                printer.setDeviceLabel(tmpCapabilities.getDeviceLabel());
                printer.setDeviceNote(tmpCapabilities.getDeviceNote());
                // Media sizes are stored only when filtering applies; otherwise attributes keeps
                // its previous value.
                if (isFilteringRequired()) {
                    attributes = tmpCapabilities.getMediaSizes();
                }
                final DeviceOptions deviceOptions = mfpPrinter.getOptions(other);
                printer.setAuthInfo(deviceOptions);
                // The values these getters return are stored under the field names shown and read
                // back only in onResult.
                vendor = tmpCapabilities.getStatus();
                model = tmpCapabilities.getStateMessage();
                userPaperTypes = tmpCapabilities.getStateReasons();
                copies = tmpCapabilities.getDefaultColorMode();
                maxCopies = tmpCapabilities.getDefaultDuplex();
                firmware = tmpCapabilities.getDefaultOrientation();
                paperTypes = tmpCapabilities.getOrientations();
                IPPPrinterCapabilitiesAdapter adapter = new IPPPrinterCapabilitiesAdapter(tmpCapabilities);
                // This checker is registered as the listener, so onResult receives the outcome;
                // model, manufacturer and firmware come from the printer entry, not from the
                // fields above.
                MfpSupportChecker mfpSupportChecker = new MfpSupportChecker.Builder().setModel(printer.getModel()).setManufacturer(printer.getManufacturer()).setFirmware(printer.getFirmware()).setCapabilities(adapter).setListener(this).setPlist(plist).setContext(service.getApplication()).build();
                mfpSupportChecker.checkManufacturerSupport();
            } catch (Exception e) {
                Log.w("PrinterDiscoverySession", "Caught exception, removing printer");
                Log.w("PrinterDiscoverySession", e.getMessage(), e);
                onPrinterRemoved(printer.getPrinterId());
            }
        }
    }
}
