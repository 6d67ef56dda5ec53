package app.res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the colour resources; each equals the id aapt gives the resource.
 */
public final class ColorIds {

	/**
	 * Private constructor: the class only holds constants.
	 */
	private ColorIds() {
	}

	/**
	 * Each constant takes the current generated R id of that colour.
	 */
	public static final int buttonTint = R.color.buttonTint;
	public static final int colorAccent = R.color.colorAccent;
	public static final int printButtonEnabled = R.color.printButtonEnabled;
	public static final int statusAlertBackground = R.color.statusAlertBackground;
	public static final int statusReadyBackground = R.color.statusReadyBackground;
	public static final int text = R.color.text;
}
