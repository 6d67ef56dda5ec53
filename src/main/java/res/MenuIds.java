package res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the menu resources; each equals the id aapt gives the resource.
 */
public final class MenuIds {

	private MenuIds() {
	}

	/**
	 * Menus holds the discovery menu; this class holds only the storage send menu.
	 */
	public static final int storageSendMenu = R.menu.storage_send_menu;
}
