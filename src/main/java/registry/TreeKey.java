package registry;

import java.util.Objects;

/**
 * Identifies one tree connect: the session it belongs to and its tree id.
 */
public final class TreeKey {
    private final long sessionId;
    private final long treeId;

    public TreeKey(long sessionId, long treeId) {
        this.sessionId = sessionId;
        this.treeId = treeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TreeKey)) return false;
        TreeKey other = (TreeKey) o;
        return sessionId == other.sessionId && treeId == other.treeId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, treeId);
    }
}
