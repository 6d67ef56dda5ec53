package print.protocol;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the string resources; each equals the id aapt gives the resource.
 */
public final class PrintOptionsStrings {

	private PrintOptionsStrings() {
	}

	public static final int print_mode_anywhere = R.string.print_mode_anywhere;
	public static final int print_mode_hold_only = R.string.print_mode_hold_only;
	public static final int print_mode_private_only = R.string.print_mode_private_only;
	public static final int staple_dual_left = R.string.staple_dual_left;
	public static final int staple_dual_top = R.string.staple_dual_top;
	public static final int staple_top_left = R.string.staple_top_left;
	public static final int staple_top_right = R.string.staple_top_right;
	public static final int toner_mode_erasable_blue = R.string.toner_mode_erasable_blue;
	public static final int toner_mode_normal = R.string.toner_mode_normal;
}
