/*
 * Reads the container in two TransferCallback stages. onFinish reads EntriesRead and the referent
 * pointer and sizes the array. onStart then reads the array itself. Subclasses supply the array
 * and its entries, as ShareInfo0Data does for ShareInfo0Summary.
 */
package net.valvodex.shares;

import com.rapid7.client.dcerpc.io.ndr.Alignment;

import java.io.IOException;
import java.rmi.UnmarshalException;

import callback.TransferCallback;
import ndr.io.TransferSession;

/**
 * A SHARE_INFO_x container: EntriesRead and a pointer to the array of entries, which follows as a
 * conformant array (all entries' fixed parts first, then each entry's deferred data).
 *
 * @param <T> the entry type
 */
public abstract class ShareInfo<T extends ShareInfo0Holder> implements TransferCallback {
    private T[] buffer;

    public T[] getBuffer() {
        return buffer;
    }

    abstract T[] createBuffer(int size);

    abstract T createEntry();

    /**
     * The container has nothing to read in this stage.
     */
    @Override
    public void onProgress(TransferSession session) {
    }

    @Override
    public void onFinish(TransferSession session) throws IOException {
        session.align(Alignment.FOUR);
        int entriesRead = session.readInt();
        // A zero pointer leaves buffer null even when EntriesRead is nonzero, and onStart then
        // reads nothing. The negative check only runs when the pointer is set.
        if (session.readInteger() == 0) {
            buffer = null;
        } else if (entriesRead < 0) {
            throw new UnmarshalException(String.format("Expected entriesRead >= 0, got: %d", entriesRead));
        } else {
            buffer = createBuffer(entriesRead);
        }
    }

    @Override
    public void onStart(TransferSession session) throws IOException {
        if (buffer == null) {
            return;
        }
        session.align(Alignment.FOUR);
        // MaximumCount is skipped without checking it; the array length comes from EntriesRead
        // alone.
        session.skipFully(4); // MaximumCount
        // Each pass covers every entry before the next pass begins. With entries A and B the order
        // is A.onProgress, B.onProgress, A.onFinish, B.onFinish, A.onStart, B.onStart.
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = createEntry();
            buffer[i].onProgress(session);
        }
        for (T entry : buffer) {
            entry.onFinish(session);
        }
        for (T entry : buffer) {
            entry.onStart(session);
        }
    }

    public static class ShareInfo0Data extends ShareInfo<ShareInfo0Summary> {
        @Override
        ShareInfo0Summary[] createBuffer(int size) {
            return new ShareInfo0Summary[size];
        }

        @Override
        ShareInfo0Summary createEntry() {
            return new ShareInfo0Summary();
        }
    }
}
