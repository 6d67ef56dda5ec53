/*
 * Tracks one print job for up to six minutes using two threads. A Looper thread's Handler parses
 * incoming event messages, and a job thread runs a MessageListener on the shared HttpRequestServer
 * and posts the job's status to the client Handler about once a second. The constructor starts the
 * Looper thread at once; start launches the job thread. Completion comes from parseEvent on the
 * Looper thread or from the deadline in isFinished, and stop or the job thread's own cleanup tears
 * down the listener, Looper and socket.
 */
package app.fetch;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.evlatra.AppUtils;
import app.evlatra.StringResolver;

import app.dalvofen.SoapXmlUtil;

import printer.JobStatus;
import events.JobEndStateEvent;

public class PrintJobMonitor  {
    private StringResolver statusSource;
    private Handler clientHandler;
    private Handler messageHandler;
    private MessageListener listener;
    private HttpRequestServer socketServer;
    private Thread jobThread;
    private Thread listenThread;
    private long deadline;
    private long nextCheck;
    private boolean stopped;
    private boolean complete;
    private boolean ended;
    private String jobId;
    private String jobStatus;

    public PrintJobMonitor(Handler clientHandler, HttpRequestServer socketServer, String jobId,
                           StringResolver statusSource) {
        this.statusSource = statusSource;
        this.clientHandler = clientHandler;
        this.stopped = false;
        this.socketServer = socketServer;
        this.jobId = jobId;
        this.complete = false;
        this.ended = false;
        this.jobStatus = "Started";

        startListenerThread();
        createJobThread();
    }

    private void createJobThread() {
        jobThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener thread builds messageHandler under the listenThread monitor; this
                // thread waits on that monitor until the handler exists, whichever thread takes
                // the lock first. Without it, MessageListener could receive a null handler.
                synchronized (listenThread) {
                    while (messageHandler == null) {
                        try {
                            listenThread.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    boolean completed = false;
                    // The socket is rebuilt before listening, so a socket left closed by
                    // finishWaiting or an earlier close can accept again.
                    socketServer.reset();
                    listener = new MessageListener(messageHandler, socketServer, "JobStatus");

                    // Start listening for messages on the server socket
                    listener.getThread().start();
                    // The overall deadline is 6 minutes (360000 ms); without an end event,
                    // isFinished() reports done only when it has passed.
                    deadline = System.currentTimeMillis() + 360000;
                    nextCheck = System.currentTimeMillis() + 2000;
                    // complete and completed act as a latch for one extra pass. Once complete
                    // turns true, one more status message goes out with the flag set, then an
                    // empty-status message, then the loop breaks. For example, if isFinished is
                    // true after the third sleep, the fourth pass sets completed, sends the status
                    // with true, and the else branch sends the empty message.
                    while (!stopped && (!complete || !completed) && System.currentTimeMillis() < deadline) {
                        if (complete)
                            completed = true;
                        // Each message carries the resolved text of the stored job state, which
                        // starts as Started.
                        Message message = AppUtils.createMessage("jobStatusMessage", statusSource.resolve(jobStatus));
                        AppUtils.addMessageData(message, "jobCompleteKey", complete);

                        clientHandler.sendMessage(message);
                        if (!complete || !completed) {
                            try {
                                // An interrupt here, such as stop sends, is swallowed; the loop
                                // then ends through the stopped flag or completion.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {

                            }

                            // Overwrites whatever the handler last stored in complete, so each
                            // second it reflects ended and the deadline.
                            complete = isFinished();
                        } else {
                            message = AppUtils.createMessage("jobStatusMessage", "");
                            AppUtils.addMessageData(message, "jobCompleteKey", complete);

                            clientHandler.sendMessage(message);
                            break;
                        }
                    }
                    // Quitting the Looper ends the Looper thread, and closing the socket releases
                    // a listener blocked in accept().
                    listenThread.interrupt();
                    // The listener thread may still be blocked in accept; the socket close below
                    // is what releases it.
                    listener.getThread().interrupt();
                    messageHandler.getLooper().quit();
                    socketServer.close();
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void startListenerThread() {
        listenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (listenThread) {
                    // The Handler must be created after Looper.prepare on this thread. That binds
                    // it to this thread's Looper, so handleMessage runs here.
                    Looper.prepare();

                    messageHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            String strMessage = msg.getData().getString("listenerMessage");
                            complete = parseEvent(strMessage);
                            // The loop also quits when a message arrives after stop(). An
                            // interrupt alone does not end Looper.loop().
                            if (stopped)
                                Looper.myLooper().quit();
                        }
                    };
                    // Wakes the job thread waiting for messageHandler to exist.
                    listenThread.notifyAll();
                }
                // Looper.loop runs outside the synchronized block because the job thread holds the
                // same monitor for its whole run and could never take it otherwise.
                Looper.loop();
            }
        });

        listenThread.start();
    }

    private boolean parseEvent(String soapMessage) {
        // The SOAP action decides the event type. Only the job status and job end actions are
        // handled; anything else returns false.
        String action = SoapXmlUtil.parseSoapAction(soapMessage);

        if (action.equals("http://schemas.microsoft.com/windows/2006/08/wdp/print/JobStatusEvent")) {

            JobStatus jobStatus = new JobStatus(soapMessage);
            // Status events for other jobs leave the stored state alone but still reach the
            // Pending-Held check below, which tests this job's stored state.
            if (jobStatus.getJobId().equals(this.jobId)) {
                this.jobStatus = jobStatus.getJobState();
            }

            // Pending-Held counts as an end state, so a held job ends monitoring just as a job end
            // event does.
            if (this.jobStatus.equals("Pending-Held")) {
                ended = true;
                return true;
            }
        } else if (action.equals("http://schemas.microsoft.com/windows/2006/08/wdp/print/JobEndStateEvent")) {
            JobEndStateEvent jobEndState = new JobEndStateEvent(soapMessage);
            if (jobEndState.getJobId().equals(this.jobId)) {
                this.jobStatus = jobEndState.getJobState();
                this.ended = true;
                return true;
            }
        }

        return false;
    }

    public void stop() {
        this.stopped = true;
        if (this.messageHandler != null) {
            // Clearing the queue drops events not yet handled, so none of them can set complete
            // after the stop.
            this.messageHandler.removeCallbacksAndMessages(null);
        }
        // This assumes start() has already run the job thread. If it has not, listener is still
        // null and this throws.
        this.listener.getThread().interrupt();
        this.listenThread.interrupt();
        this.jobThread.interrupt();
        // Closing the socket releases the MessageListener blocked in accept.
        this.socketServer.close();
    }

    public boolean isFinished() {
        // deadline is 0 until the job thread sets it, so before then this returns true.
        return this.ended || System.currentTimeMillis() > this.deadline;
    }

    public void start() {
        // Like any Thread, the job thread can be started once; a second call throws
        // IllegalThreadStateException.
        this.jobThread.start();
    }
}
