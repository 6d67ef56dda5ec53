/*
 * Gives the drawable resource ids of the app's R class fixed Java names, so code can reach them
 * through one class. Each field is copied from R when the class initialises, and a drawable
 * removed or renamed in the resources stops this class from compiling. The names keep their mixed
 * camelCase and underscore forms as they stand.
 */
package app.res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the drawable resources; each equals the id aapt gives the resource.
 */
public final class DrawableIds {

	/**
	 * The private constructor means the class is never instantiated; it only carries constants.
	 */
	private DrawableIds() {
	}

	public static final int colorPrint = R.drawable.color_print;
	public static final int duplexDisabled = R.drawable.duplex_disabled;
	public static final int duplexEnabled = R.drawable.duplex_enabled;
	public static final int duplexPrint = R.drawable.duplex_print;
	public static final int fileTypeIcon = R.drawable.file_type_icon;
	/**
	 * The icon_ fields repeat the resource names one to one, while the other fields turn them into
	 * camelCase, for example color_print becomes colorPrint.
	 */
	public static final int icon_app = R.drawable.icon_app;
	public static final int icon_box = R.drawable.icon_box;
	public static final int icon_document = R.drawable.icon_document;
	public static final int icon_dropbox = R.drawable.icon_dropbox;
	public static final int icon_google_drive = R.drawable.icon_google_drive;
	public static final int icon_image = R.drawable.icon_image;
	public static final int icon_photo_document = R.drawable.icon_photo_document;
	public static final int icon_print_qr = R.drawable.icon_print_qr;
	public static final int icon_scan = R.drawable.icon_scan;
	public static final int icon_skydrive = R.drawable.icon_skydrive;
	/**
	 * The storage icons are a second set beside the plain service icons above, for example
	 * icon_storage_dropbox next to icon_dropbox.
	 */
	public static final int icon_storage_box = R.drawable.icon_storage_box;
	public static final int icon_storage_dropbox = R.drawable.icon_storage_dropbox;
	public static final int icon_storage_google_drive = R.drawable.icon_storage_google_drive;
	public static final int icon_storage_local = R.drawable.icon_storage_local;
	public static final int icon_storage_skydrive = R.drawable.icon_storage_skydrive;
	public static final int icon_storage_smb = R.drawable.icon_storage_smb;
	public static final int monoPrint = R.drawable.mono_print;
	public static final int noDevice = R.drawable.no_device;
	public static final int scanner = R.drawable.scanner;
	public static final int simplexPrint = R.drawable.simplex_print;
	public static final int statusError = R.drawable.status_error;
	/**
	 * Each status has a day drawable and a Night drawable; choosing between the two is left to the
	 * code that uses them.
	 */
	public static final int statusErrorNight = R.drawable.status_error_night;
	public static final int statusOk = R.drawable.status_ok;
	public static final int statusOkNight = R.drawable.status_ok_night;
	public static final int statusReady = R.drawable.status_ready;
	public static final int statusReadyNight = R.drawable.status_ready_night;
	public static final int statusWarning = R.drawable.status_warning;
	public static final int statusWarningNight = R.drawable.status_warning_night;
}
