package com.selletor.dse.ebridge.acme.common.discovery;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sydalor.ScannerStatusParser;
import printer.StatusResponse;

/**
 * The state of a device as its last status reply gave it (WS-Print PrinterStatus or WS-Scan
 * ScannerStatus): state, primary state reason, all state reasons and active conditions. A device
 * that did not answer is offline.
 */
public class DeviceStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    private final boolean online;
    private String state;
    private String primaryStateReason;
    private final ArrayList<String> stateReasons;
    private final ArrayList<String> activeConditions;

    /** A device that could not be reached. */
    public DeviceStatus() {
        this(false);
    }

    public DeviceStatus(boolean online) {
        // Online gives state Idle with reason None; offline gives Offline for both.
        this(online, online ? "Idle" : Constants.DPWSState.Offline.toString(),
                online ? Constants.DPWSState.None.toString() : Constants.DPWSState.Offline.toString(),
                new ArrayList<String>(), new ArrayList<String>());
    }

    public DeviceStatus(boolean online, String state, String primaryStateReason,
                        ArrayList<String> stateReasons, ArrayList<String> activeConditions) {
        this.online = online;
        // Nulls are replaced here so that getDPWSState can copy the lists and compare the strings.
        this.state = state != null ? state : "";
        this.primaryStateReason = primaryStateReason != null ? primaryStateReason : "";
        // The given lists are kept, not copied, and getStateReasons returns this same list.
        this.stateReasons = stateReasons != null ? stateReasons : new ArrayList<String>();
        this.activeConditions = activeConditions != null ? activeConditions : new ArrayList<String>();
    }

    /** From a printer's GetPrinterElements reply; a reply without a PrinterState is offline. */
    public DeviceStatus(StatusResponse response) {
        this(response.isReady(), response.getState(), response.getStateReason(),
                response.getStateReasons(), response.getActiveConditions());
    }

    /** From a scanner's GetScannerElements reply; its first state reason is the primary one. */
    public DeviceStatus(ScannerStatusParser response) {
        // isEmpty() is checked before get(0), so an empty reason list gives None instead of an
        // exception.
        this(response.isReady(), response.getState(),
                response.getStateReasons().isEmpty() ? Constants.DPWSState.None.toString() : response.getStateReasons().get(0),
                response.getStateReasons(), response.getActiveConditions());
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPrimaryStateReason() {
        return primaryStateReason;
    }

    public List<String> getStateReasons() {
        return stateReasons;
    }

    /**
     * Offline when the device did not answer; otherwise the most severe known reason among the
     * primary and the other state reasons (None when there is none, AttentionRequired when a
     * stopped device gives no known reason).
     */
    public Constants.DPWSState getDPWSState() {
        if (!online) {
            return Constants.DPWSState.Offline;
        }
        Constants.DPWSState worst = null;
        // A copy, so adding the primary reason leaves the stored stateReasons unchanged.
        ArrayList<String> reasons = new ArrayList<String>(stateReasons);
        // The primary reason goes first. Only a strictly higher severity replaces the current one,
        // so on a tie the primary reason's state wins.
        reasons.add(0, primaryStateReason);
        for (String reason : reasons) {
            for (Constants.DPWSState s : Constants.DPWSState.values()) {
                // Each reason is matched case-insensitively against every state's toString();
                // reasons matching no state are skipped.
                if (s.toString().equalsIgnoreCase(reason) && (worst == null || s.getSeverity() > worst.getSeverity())) {
                    worst = s;
                }
            }
        }
        if (worst == null) {
            // For example, state "stopped" with reasons ["x"] and no matching state gives
            // AttentionRequired; state "Idle" gives None.
            worst = "Stopped".equalsIgnoreCase(state) ? Constants.DPWSState.AttentionRequired : Constants.DPWSState.None;
        }
        return worst;
    }

    @Override
    public String toString() {
        return state + " " + primaryStateReason + " " + stateReasons;
    }
}
