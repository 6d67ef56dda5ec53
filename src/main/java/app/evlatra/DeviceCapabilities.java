package app.evlatra;

import java.io.Serializable;

/**
 * Common base of the print and scan capabilities of a device; stored with the device, so it is
 * serialisable.
 */
public abstract class DeviceCapabilities implements Serializable {
    /**
     * Keep this value fixed so stored devices still deserialise.
     */
    private static final long serialVersionUID = 1L;
}
