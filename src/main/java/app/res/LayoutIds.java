/*
 * Maps each layout resource of the app's R class to a Java constant, so screens inflate their
 * views through this one class. The values are read from R when the class initialises, and each
 * field names exactly one layout file. A layout dropped from the resources stops this class from
 * compiling.
 */
package app.res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the layout resources; each equals the id aapt gives the resource.
 */
public final class LayoutIds {

	/**
	 * The private constructor means the class is never instantiated; it only carries constants.
	 */
	private LayoutIds() {
	}

	public static final int activityAbout = R.layout.activity_about;
	public static final int activityImageExplorer = R.layout.activity_image_explorer;
	public static final int activityMain = R.layout.activity_main;
	public static final int activityPrintPreview = R.layout.activity_print_preview;
	public static final int activityScanSettings = R.layout.activity_scan_settings;
	public static final int cellularDataPopup = R.layout.cellular_data_popup;
	/**
	 * credentialDialog and credentialsDialog are two different layouts, credential_dialog and
	 * credentials_dialog. Swapping them inflates the wrong view.
	 */
	public static final int credentialDialog = R.layout.credential_dialog;
	public static final int credentialsDialog = R.layout.credentials_dialog;
	public static final int customPaperSizeDialog = R.layout.custom_paper_size_dialog;
	public static final int deviceListItem = R.layout.device_list_item;
	public static final int deviceListRow = R.layout.device_list_row;
	/**
	 * A few fields keep the resource's own underscore name instead of camelCase:
	 * dialog_text_input, discovery_activity, discovery_list_item and gridview_row.
	 */
	public static final int dialog_text_input = R.layout.dialog_text_input;
	public static final int discovery_activity = R.layout.discovery_activity;
	public static final int discovery_list_item = R.layout.discovery_list_item;
	/**
	 * This is the only upper-case name, and it still points to the discovery_tab layout.
	 */
	public static final int DISCOVERY_TAB = R.layout.discovery_tab;
	public static final int fileListItem = R.layout.file_list_item;
	public static final int folderListItem = R.layout.folder_list_item;
	public static final int fragmentDiscoveryTabs = R.layout.fragment_discovery_tabs;
	public static final int fragmentMainScan = R.layout.fragment_main_scan;
	public static final int fragmentMfpList = R.layout.fragment_mfp_list;
	public static final int fragmentQrDiscovery = R.layout.fragment_qr_discovery;
	public static final int gridview_row = R.layout.gridview_row;
	/**
	 * inputDialogLayout, textInputDialog and dialog_text_input are three separate layouts.
	 */
	public static final int inputDialogLayout = R.layout.input_dialog_layout;
	public static final int loginDialog = R.layout.login_dialog;
	public static final int mainScreen = R.layout.main_screen;
	public static final int manualDiscovery = R.layout.manual_discovery;
	public static final int pageListItem = R.layout.page_list_item;
	public static final int pageRange = R.layout.page_range;
	public static final int paperSizeRow = R.layout.paper_size_row;
	public static final int paperSizeSettings = R.layout.paper_size_settings;
	public static final int passwordDialog = R.layout.password_dialog;
	public static final int preview = R.layout.preview;
	public static final int previewFragment = R.layout.preview_fragment;
	/**
	 * preview, previewFragment, printPreview, printPreviewFragment and activityPrintPreview each
	 * point to their own layout file.
	 */
	public static final int printPreview = R.layout.print_preview;
	public static final int printPreviewFragment = R.layout.print_preview_fragment;
	public static final int renameDialog = R.layout.rename_dialog;
	/**
	 * The field follows the resource name rerite_settings_dialog letter for letter.
	 */
	public static final int reriteSettingsDialog = R.layout.rerite_settings_dialog;
	public static final int selectionListSettings = R.layout.selection_list_settings;
	public static final int settingsActivity = R.layout.settings_activity;
	public static final int singleImagePagePreview = R.layout.single_image_page_preview;
	public static final int singlePageItem = R.layout.single_page_item;
	public static final int singlePdfPagePreview = R.layout.single_pdf_page_preview;
	public static final int subnetSettings = R.layout.subnet_settings;
	public static final int textInputDialog = R.layout.text_input_dialog;
}
