/*
 * Parses the body of an SMB2 TREE_CONNECT response in wire order: structure size, share type, a
 * reserved byte, share flags, capabilities and maximal access. The last two 32-bit masks become
 * enum sets, and the share type byte answers isDisk, isPipe and isPrint.
 */
package smb2.msg;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2ShareCapabilities;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.protocol.commons.buffer.Buffer;

import packet.SmbResponse;
import payload.PaddedBuffer;

import java.util.Set;

/**
 * <pre>
 * 	SMB2 TREE_CONNECT Response.
 * </pre>
 *
 */
public class TreeConnectResponse
extends SmbResponse
{
	/**
	 * All four fields stay at their defaults, with null sets, until readMessage has run.
	 */
	private byte				shareType;
	private long				shareFlags;
	private Set<SMB2ShareCapabilities>	capabilities;
	private Set<AccessMask> maximalAccess;
	
	@Override
	protected void readMessage(PaddedBuffer in) throws Buffer.BufferException
	{
		in.skip(2);				// StructureSize
		shareType = in.readByte();
		in.readByte();			// Reserved
		shareFlags = in.readUInt32();
		// Converts the 32-bit mask into the set of enum constants whose values are present in it.
		capabilities = 
			EnumWithValue.EnumUtils.toEnumSet(in.readUInt32(), SMB2ShareCapabilities.class);

		maximalAccess =
			EnumWithValue.EnumUtils.toEnumSet(in.readUInt32(), AccessMask.class);
	}

	public Set<SMB2ShareCapabilities> getCapabilities() {
		return capabilities;
	}

	public Set<AccessMask> getMaximalAccess() {
		return maximalAccess;
	}

	/**
	 * SMB2 share type codes are 1 for disk, 2 for named pipe and 3 for printer.
	 */
	public boolean isDisk() { return shareType == 0x01; }

	public boolean isPipe() { return shareType == 0x02; }

	public boolean isPrint() { return shareType == 0x03; }
}
