/*
 * Decodes a SHARE_INFO_0 entry's net-name pointer in two steps over a TransferSession. onFinish
 * reads the 4-byte-aligned pointer and creates an empty string holder when it is non-zero. onStart
 * then decodes the string into that holder, so it reads nothing until onFinish has run. Equality
 * and hash follow the held string.
 */
package net.valvodex.shares;

import com.rapid7.client.dcerpc.io.ndr.Alignment;

import java.io.IOException;
import java.util.Objects;

import callback.TransferCallback;
import ndr.io.TransferSession;
import ndr.objects.NdrString;

/**
 * A SHARE_INFO_0 entry holding a pointer to its net name.
 */
public class ShareInfo0Holder implements TransferCallback {
    private NdrString.NullTerminated container;

    @Override
    public void onStart(final TransferSession session) throws IOException {
        if (container != null) {
            session.decode(container);
        }
    }

    @Override
    public void onProgress(TransferSession session) {

    }

    @Override
    public void onFinish(TransferSession session) throws IOException {
        session.align(Alignment.FOUR);
        // A zero pointer means no name; container then stays null and onStart skips it.
        this.container = session.readInteger() != 0 ? new NdrString.NullTerminated() : null;
    }

    public NdrString.NullTerminated getContainer() {
        return container;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShareInfo0Holder)) return false;
        ShareInfo0Holder holder = (ShareInfo0Holder) o;
        return Objects.equals(container, holder.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(container);
    }
}
