package com.selletor.dse.ebridge.acme.common.main;

import android.os.Handler;
import android.os.Message;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handler that queues messages while no target is attached and delivers them
 * once a target is set within a second of the last detach (or of creation);
 * otherwise the queued messages are dropped.
 */
public class DeferredHandler extends Handler {
    /**
     * Volatile so a target set on one thread is seen by handleMessage on another.
     */
    protected volatile MessageHandler target = null;
    private Queue<Message> pendingMessages = new LinkedBlockingQueue<>();
    private long lastDetachTime = System.currentTimeMillis();

    public void setTarget(MessageHandler target) {
        // Only a change from an attached target to none counts as a detach and restarts the
        // one-second window.
        if(this.target != null && target == null) {
            lastDetachTime = System.currentTimeMillis();
        }

        this.target = target;

        // Within 1000 ms of the last detach, or of creation, queued messages are replayed in
        // arrival order; after that they are discarded.
        if (System.currentTimeMillis() - lastDetachTime <= 1000) {
            while (this.target != null && !pendingMessages.isEmpty()) {
                Message message = pendingMessages.remove();
                this.handleMessage(message);
            }
        } else {
            pendingMessages.clear();
        }
    }

    @Override
    public void handleMessage(Message msg) {

        if (this.target != null) {
            this.target.handleMessage(msg);
        } else {
            pendingMessages.add(Message.obtain(msg));
        }
    }
}
