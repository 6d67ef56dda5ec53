/*
 * Gives the string resource ids the app uses as named int constants, each read from the generated
 * R.string class so it always matches that resource's id.
 */
package res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the string resources; each equals the id aapt gives the resource.
 */
public final class Strings {

	/**
	 * Private, so the class is never instantiated and only its constants are used.
	 */
	private Strings() {
	}

	public static final int cameraPermissionDenied = R.string.cameraPermissionDenied;
	public static final int cameraPermissionRationale = R.string.cameraPermissionRationale;
	public static final int prefKeyAuthRequired = R.string.prefKeyAuthRequired;
	public static final int prefKeyWifiDirect = R.string.prefKeyWifiDirect;
	public static final int tabTitleFirst = R.string.tabTitleFirst;
	public static final int tabTitleFourth = R.string.tabTitleFourth;
	public static final int tabTitleSecond = R.string.tabTitleSecond;
	public static final int tabTitleThird = R.string.tabTitleThird;
	public static final int wifiDisconnectedToast = R.string.wifiDisconnectedToast;
}
