package printres;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the string resources; each equals the id aapt gives the resource.
 */
public final class PrintOptionsStrings {

	private PrintOptionsStrings() {
	}

	public static final int confirm_delete_printer = R.string.confirm_delete_printer;
	public static final int pref_about_key = R.string.pref_about_key;
	public static final int pref_authentication_key = R.string.pref_authentication_key;
	public static final int pref_first_dialog_key = R.string.pref_first_dialog_key;
	public static final int pref_help_key = R.string.pref_help_key;
	public static final int pref_paper_type_key = R.string.pref_paper_type_key;
	public static final int pref_pin_key = R.string.pref_pin_key;
	public static final int pref_second_dialog_key = R.string.pref_second_dialog_key;
	public static final int printer_address = R.string.printer_address;
	public static final int printer_already_added = R.string.printer_already_added;
	public static final int printer_name = R.string.printer_name;
	public static final int printer_not_found = R.string.printer_not_found;
	public static final int searching_printer = R.string.searching_printer;
}
