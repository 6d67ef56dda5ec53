package res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the XML (preference screen or tracker configuration) resources; each equals the id aapt gives the resource.
 */
public final class PreferenceIds {

	private PreferenceIds() {
	}

	/**
	 * Each is an R.xml id, so it is opened as an XML resource, not as a layout or menu.
	 */
	public static final int applicationSettings = R.xml.application_settings;
	public static final int firebaseSettings = R.xml.firebase_settings;
	public static final int googleSettings = R.xml.google_settings;
	public static final int nfcAutoLoginSettings = R.xml.nfc_auto_login_settings;
	public static final int reriteSettings = R.xml.rerite_settings;
	public static final int selectionListSettings = R.xml.selection_list_settings;
}
