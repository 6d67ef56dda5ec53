/*
 * Holds two int literals and a settings field copying R.raw.settings, all public static final.
 */
package app.res;

import com.selletor.dse.ebridge.acme.paid.R;

public final class MenuIds {

	public static final int menuIdA = 0x7f0f000a;

	public static final int menuIdB = 0x7f0f000c;

	// The plist that AppUtils.openKeyStore reads.
	public static final int settings = R.raw.settings;
}
