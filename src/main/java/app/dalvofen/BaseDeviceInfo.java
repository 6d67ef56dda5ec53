package app.dalvofen;

/**
 * Abstract class to represent a device in the system. Extend this (directly or 
 * one of its subclasses) to provide access to device properties.
 */
public abstract class BaseDeviceInfo 
        implements PrinterSource {
    
    protected String address;
    protected boolean ready;

    public BaseDeviceInfo(String address) {
        this.address = address;
        // Every device starts not ready.
        this.ready = false;
    }
    
    public String getAddress()
    {
        return address;
    }

    public boolean isReady()
    {
        return ready;
    }

    @Override
    public String toString() {
        // A null address prints as an empty string.
        return (address == null) ? ""
                : address;
    }
    
}

// Local variables:
//  c-basic-offset: 4
//  indent-tabs-mode: nil
// End:
