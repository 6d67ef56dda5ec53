/*
 * Reads the header of an SRVS share-enumeration container and then its contents through
 * TransferSession callbacks. onFinish checks two info-level words against the subclass's level
 * and, if the following pointer is non-zero, creates the info object; onStart then decodes into
 * that object. Subclasses fix the level and the info type, as ShareInfo0Container does for
 * SHARE_INFO_0 data.
 */
package net.valvodex.shares;

import com.rapid7.client.dcerpc.io.ndr.Alignment;
import com.rapid7.client.dcerpc.mssrvs.objects.ShareEnumLevel;

import java.io.IOException;
import java.rmi.UnmarshalException;

import callback.TransferCallback;
import ndr.io.TransferSession;

/**
 * Base class for {@link ndr.io.TransferSession} callbacks to handle windows SRVS share enumeration.
 *
 * @param <T> the type of the {@link ShareInfo}
 */
public abstract class ShareInfoBase<T extends ShareInfo> implements TransferCallback {
    private T info;

    @Override
    public void onStart(final TransferSession session) throws IOException {
        if (getInfo() != null) {
            session.decode(getInfo());
        }
    }

    @Override
    public void onProgress(final TransferSession session) {

    }

    @Override
    public void onFinish(TransferSession session) throws IOException {
        session.align(Alignment.FOUR);
        int infoLevel = session.readInt();
        if (infoLevel != getLevel().getInfoLevel()) {
            // UnmarshalException is an IOException, so it fits the callback's throws clause;
            // either mismatch stops reading before the pointer.
            throw new UnmarshalException(
                    String.format("Expected info level %d, got: %d", getLevel().getInfoLevel(), infoLevel)
            );
        }
        int enumLevel = session.readInt();
        if (enumLevel != infoLevel) {
            throw new UnmarshalException(
                    String.format("Expected info level %d to match enum level, got: %d", infoLevel, enumLevel)
            );
        }
        // A zero pointer leaves info null, and onStart then decodes nothing.
        this.info = session.readInteger() != 0 ? createInfo() : null;
    }

    /**
     * Package-private, so subclasses must live in this package.
     */
    abstract T createInfo();

    public abstract ShareEnumLevel getLevel();

    public T getInfo() {
        return info;
    }

    public static class ShareInfo0Container extends ShareInfoBase<ShareInfo.ShareInfo0Data> {
        @Override
        public ShareEnumLevel getLevel() {
            return ShareEnumLevel.SHARE_INFO_0_CONTAINER;
        }

        @Override
        ShareInfo.ShareInfo0Data createInfo() {
            return new ShareInfo.ShareInfo0Data();
        }
    }
}
