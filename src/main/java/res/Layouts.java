package res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the layout resources; each equals the id aapt gives the resource.
 */
public final class Layouts {

	/**
	 * Holds only constants; the private constructor keeps it from being instantiated.
	 */
	private Layouts() {
	}

	public static final int discoveryLayout = R.layout.discovery_layout;
	public static final int tabItemLayout = R.layout.tab_item_layout;
}
