/*
 * Runs the print job monitor against a real local HTTP server and posts a job end event to it,
 * then watches the Handler messages the monitor sends. The monitor is built with a job id, and the
 * StringResolver maps the reported end state to the text a message carries. Both tests start the
 * monitor first, give its server time to listen and stop it before returning.
 */
package com.selletor.dse.ebridge.acme.common.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.evlatra.StringResolver;
import app.fetch.HttpRequestServer;
import app.fetch.PrintJobMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A job the MFP reports as aborted is shown as failed: the monitor reports the end state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JobEndEventTest {
    /**
     * An Aborted end state for job 7 must reach the handler as a message with the complete flag
     * set and the resolved text Job aborted.
     */
    @Test
    public void abortedEndStateEndsTheJobWithItsText() throws Exception {
        List<Message> seen = Collections.synchronizedList(new ArrayList<Message>());
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages are recycled once handleMessage returns, so a copy is kept for the
                // checks below.
                seen.add(Message.obtain(msg));
            }
        };
        HttpRequestServer server = new HttpRequestServer(InetAddress.getByName("127.0.0.1"));
        PrintJobMonitor monitor = new PrintJobMonitor(handler, server, "7",
                new StringResolver(Collections.singletonMap("Aborted", "Job aborted")));
        monitor.start();
        // Gives the server thread time to start listening before the event is posted.
        Thread.sleep(300);
        // The JobId 7 here matches the id given to the monitor, and Aborted is the key the
        // resolver turns into Job aborted.
        String event = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:p=\"http://schemas.microsoft.com/windows/2006/08/wdp/print\"><s:Header>"
                + "<a:Action>http://schemas.microsoft.com/windows/2006/08/wdp/print/JobEndStateEvent</a:Action>"
                + "</s:Header><s:Body><p:JobEndStateEvent><p:JobEndState><p:JobId>7</p:JobId>"
                + "<p:JobCompletedState>Aborted</p:JobCompletedState></p:JobEndState></p:JobEndStateEvent>"
                + "</s:Body></s:Envelope>";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(event.getBytes("UTF-8"));
        }
        // Reading the response code sends the request; any error is ignored because only the
        // handler message is checked.
        try { c.getResponseCode(); } catch (Exception ignored) { }
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs messages the monitor posted, as nothing else drives the
            // looper under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            // Iterates over a copy so the handler can add to the list while it is being scanned.
            for (Message m : new ArrayList<>(seen)) {
                if (m.getData().getBoolean("jobCompleteKey") && "Job aborted".equals(m.getData().getString("jobStatusMessage"))) {
                    monitor.stop();
                    return;
                }
            }
            Thread.sleep(100);
        }
        monitor.stop();
        // Only reached when no matching message arrived within five seconds; the two differing
        // texts make the test fail.
        assertEquals("Job aborted", "no end event seen");
    }

    /** Without an end event the job is still followed after two seconds; only the deadline ends it. */
    @Test
    public void aJobWithNoEndEventIsNotReportedDoneAfterTwoSeconds() throws Exception {
        HttpRequestServer server = new HttpRequestServer(InetAddress.getByName("127.0.0.1"));
        PrintJobMonitor monitor = new PrintJobMonitor(new Handler(Looper.getMainLooper()), server, "7",
                new StringResolver(Collections.<String, String>emptyMap()));
        monitor.start();
        Thread.sleep(2500);
        // The state is read before stop, so it reflects the monitor while it was still following
        // job 7.
        boolean finished = monitor.isFinished();
        monitor.stop();
        assertFalse(finished);
    }
}
