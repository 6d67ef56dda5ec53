package rpc;

/**
 * The reply body of a request that returns only a handle and a status.
 */
public class PacketBody {
}
