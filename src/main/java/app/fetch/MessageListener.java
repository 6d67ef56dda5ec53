/*
 * Turns an HttpRequestServer into a message source. A worker thread, which the caller starts
 * through getThread, accepts requests one at a time and posts each body to an Android Handler. The
 * received flag and the thread's state let other threads see whether a request has arrived and
 * whether listening has ended.
 */
package app.fetch;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.SocketException;

import app.evlatra.AppUtils;

public class MessageListener {

    private Handler handler;
    private Thread thread;
    private int timeout;
    private String name = "Default";
    private long startTime = 0;
    private HttpRequestServer server;
    /**
     * volatile because the worker thread writes it and other threads read it in isWaiting. Once
     * true, it is never reset.
     */
    private volatile boolean received = false;

    public MessageListener(Handler handler, HttpRequestServer serverSocket) {
        this.handler = handler;
        this.server = serverSocket;
        this.timeout = 0;

        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The start time is taken when the thread runs, not when it is built, so the
                    // timeout counts from start. Because timeout is read only here, the value the
                    // secondary constructors set after this() still applies.
                    MessageListener.this.startTime = System.currentTimeMillis();

                    // A timeout of 0 means listen until interrupted
                    long timeToExpire = MessageListener.this.startTime + MessageListener.this.timeout;
                    // The deadline and the interrupt flag are checked only between requests;
                    // neither ends a blocked accept. For example, timeout 5000 with a start at
                    // 1000 gives 6000; a request accepted at 7000 is still delivered, then the
                    // loop exits. A negative timeout ends the thread before listening.
                    while (!MessageListener.this.thread.isInterrupted()
                            && (MessageListener.this.timeout == 0 || (MessageListener.this.timeout > 0 && System.currentTimeMillis() < timeToExpire))) {

                        // Interrupting does not unblock accept, but closing the server socket
                        // does, ending the thread through the silent SocketException branch.
                        String strMessage = MessageListener.this.server.acceptRequest();
                        MessageListener.this.received = true;
                        if (MessageListener.this.handler != null) {
                            // The body travels under listenerMessage, the key PrintJobMonitor's
                            // handler reads.
                            Message message = AppUtils.createMessage("listenerMessage", strMessage);
                            MessageListener.this.handler.sendMessage(message);
                        }
                    }
                } catch (SocketException e) {

                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public MessageListener(Handler handler, HttpRequestServer serverSocket, int timeout) {
        this(handler, serverSocket);
        this.timeout = timeout;
    }

    public MessageListener(Handler handler, HttpRequestServer serverSocket, String name) {
        this(handler, serverSocket);
        this.name = name;
    }

    public MessageListener(Handler handler, HttpRequestServer serverSocket, int timeout, String name) {
        this(handler, serverSocket, timeout);
        this.name = name;
    }

    public Thread getThread() {
        return this.thread;
    }

    /**
     * Still listening and no message has come in yet.
     */
    public boolean isWaiting() {
        // Returns false both before the thread starts and once it has ended.
        return !this.received && this.thread.isAlive();
    }

    public boolean isAlive() {
        // Unlike Thread.isAlive, this also returns true for a thread not yet started (state NEW).
        if (this.thread.getState() != Thread.State.TERMINATED)
            return true;
        return false;
    }

}
