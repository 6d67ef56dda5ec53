package com.selletor.dse.ebridge.acme.common.print;

import com.selletor.dse.ebridge.acme.common.evlatra.EvlaTraTask;

/**
 * The running tasks of a print preview screen, kept across a configuration change.
 */
public class RetainedState {
    /**
     * Filled by BasePrintActivity.onRetainCustomNonConfigurationInstance for the next instance.
     */
    public EvlaTraTask evlaTraTask;
    public PrintTask printTask;
}
