package net.valvodex.shares;

/**
 * Provides a human-readable form of SHARE_INFO_0 information.
 */
public class ShareInfo0Summary extends ShareInfo0Holder {

    @Override
    public String toString() {
        // getContainer() may be null, which prints as "null".
        return String.format("SHARE_INFO_0{shi0_netname: %s}", getContainer());
    }
}
