package com.selletor.dse.ebridge.acme.common.main;

import android.os.Message;

/**
 * Handler for messages
 */
public interface MessageHandler {

    /**
     * Handle message to update UI.
     *
     * @param msg the message to handle
     */
    public void handleMessage(final Message msg);

}
