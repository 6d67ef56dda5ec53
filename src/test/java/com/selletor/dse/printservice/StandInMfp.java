package com.selletor.dse.printservice;

import app.discovery.WifiDiscoverer;
import mfpstandin.MfpStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

/** Starts the MFP stand-in on 127.0.0.1, with some entries of its configuration changed. */
public final class StandInMfp {

    private StandInMfp() {
    }

    /**
     * Pairs of key and value replace entries of the stand-in's configuration file. Its ports are
     * the MFP's own, so a start waits (up to five minutes) while another stand-in still holds them. The WS
     * discovery probe is pointed at it, not at the multicast group.
     */
    public static MfpStandIn start(String... changes) throws IOException, InterruptedException {
        return start(new MfpStandIn.Options(), changes);
    }

    /** As {@link #start(String...)}, with the given options (ports) of the stand-in. */
    public static MfpStandIn start(MfpStandIn.Options options, String... changes) throws IOException, InterruptedException {
        Properties config = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(options.config), StandardCharsets.UTF_8)) {
            config.load(in);
        }
        // Changes come in key and value pairs; an odd count throws on the last key.
        for (int i = 0; i < changes.length; i += 2)
            config.setProperty(changes[i], changes[i + 1]);
        // The changed configuration goes to a temporary file, and options points at it; the given
        // file is left as it was.
        options.config = File.createTempFile("mfp", ".properties");
        options.config.deleteOnExit();
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(options.config), StandardCharsets.UTF_8)) {
            config.store(out, null);
        }
        // This system property stays set for the rest of the JVM, so later discovery also probes
        // this host.
        System.setProperty(WifiDiscoverer.PROBE_ADDRESS_SETTING, options.host);
        for (int attempt = 0; ; attempt++) {
            try {
                return MfpStandIn.start(options);
            } catch (BindException e) {
                // Attempts 0 to 300 with a one-second sleep between them: 301 tries over about
                // five minutes.
                if (attempt == 300)
                    throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** The last document the stand-in received, PJL header included. */
    public static String lastDocument(MfpStandIn mfp) throws IOException {
        List<File> documents = mfp.getReceivedDocuments();
        // ISO-8859-1 maps each byte to one char, so binary data cannot fail to decode and the PJL
        // text matches byte for byte; with no document received this throws.
        return new String(Files.readAllBytes(documents.get(documents.size() - 1).toPath()), StandardCharsets.ISO_8859_1);
    }
}
