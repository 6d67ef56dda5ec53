package printres;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the layout resources; each equals the id aapt gives the resource.
 */
public final class PrintOptionsLayouts {

	private PrintOptionsLayouts() {
	}

	public static final int activity_add_printers = R.layout.activity_add_printers;
	public static final int activity_settings = R.layout.activity_settings;
	public static final int dialog_add_printer = R.layout.dialog_add_printer;
}
