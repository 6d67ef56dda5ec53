package registry;

import java.util.concurrent.ConcurrentHashMap;

import smb.tree.TreeConnect;

/**
 * The open tree connects by session and tree id; a disconnected tree is removed from it.
 */
public class TreeRegistry extends ConcurrentHashMap<TreeKey, TreeConnect> {
}
