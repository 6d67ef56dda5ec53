package printres;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the XML (preference screen or tracker configuration) resources; each equals the id aapt gives the resource.
 */
public final class PrintOptionsPreferences {

	private PrintOptionsPreferences() {
	}

	public static final int settings_preferences = R.xml.settings_preferences;
}
