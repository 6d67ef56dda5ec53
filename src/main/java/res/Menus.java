package res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the menu resources; each equals the id aapt gives the resource.
 */
public final class Menus {

	/**
	 * Holds only constants; the private constructor keeps it from being instantiated.
	 */
	private Menus() {
	}

	public static final int discoveryMenu = R.menu.discovery_menu;
}
