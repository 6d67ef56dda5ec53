package printres;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the menu resources; each equals the id aapt gives the resource.
 */
public final class PrintOptionsMenus {

	private PrintOptionsMenus() {
	}

	public static final int menu_add_printers = R.menu.menu_add_printers;
}
