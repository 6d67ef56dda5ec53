package printres;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the view, menu item and fragment container resources; each equals the id aapt gives the resource.
 */
public final class PrintOptionsIds {

	private PrintOptionsIds() {
	}

	public static final int action_add_printer = R.id.action_add_printer;
	public static final int printer_address_input = R.id.printer_address_input;
	public static final int printer_address_label = R.id.printer_address_label;
	public static final int printer_list = R.id.printer_list;
	public static final int printer_name_input = R.id.printer_name_input;
	public static final int printer_name_label = R.id.printer_name_label;
	public static final int settings_container = R.id.settings_container;
}
