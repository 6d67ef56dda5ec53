package res;

/**
 * The app's resource ids under the R.type.name form its callers use; each equals the id aapt gives
 * the resource in com.selletor.dse.ebridge.acme.paid.R.
 */
public final class R {

	private R() {
	}

	public static final class color {
		public static final int colorAccent = com.selletor.dse.ebridge.acme.paid.R.color.colorAccent;
	}

	public static final class dimen {
		public static final int rowheight_item_feature = com.selletor.dse.ebridge.acme.paid.R.dimen.rowheight_item_feature;
	}

	public static final class drawable {
		public static final int expand_close = com.selletor.dse.ebridge.acme.paid.R.drawable.expand_close;
		public static final int expand_open = com.selletor.dse.ebridge.acme.paid.R.drawable.expand_open;
		public static final int fw_color = com.selletor.dse.ebridge.acme.paid.R.drawable.fw_color;
		public static final int fw_duplex = com.selletor.dse.ebridge.acme.paid.R.drawable.fw_duplex;
		public static final int fw_eco = com.selletor.dse.ebridge.acme.paid.R.drawable.fw_eco;
		public static final int fw_monochrome = com.selletor.dse.ebridge.acme.paid.R.drawable.fw_monochrome;
		public static final int fw_single = com.selletor.dse.ebridge.acme.paid.R.drawable.fw_single;
		public static final int fw_stapled = com.selletor.dse.ebridge.acme.paid.R.drawable.fw_stapled;
		public static final int ic_devicelist_color = com.selletor.dse.ebridge.acme.paid.R.drawable.ic_devicelist_color;
		public static final int ic_devicelist_color_dark = com.selletor.dse.ebridge.acme.paid.R.drawable.ic_devicelist_color_dark;
		public static final int ic_devicelist_color_dark_error = com.selletor.dse.ebridge.acme.paid.R.drawable.ic_devicelist_color_dark_error;
		public static final int ic_devicelist_color_dark_warning = com.selletor.dse.ebridge.acme.paid.R.drawable.ic_devicelist_color_dark_warning;
		public static final int ic_devicelist_color_error = com.selletor.dse.ebridge.acme.paid.R.drawable.ic_devicelist_color_error;
		public static final int ic_devicelist_color_warning = com.selletor.dse.ebridge.acme.paid.R.drawable.ic_devicelist_color_warning;
		public static final int ic_devicelist_unselected = com.selletor.dse.ebridge.acme.paid.R.drawable.ic_devicelist_unselected;
		public static final int ic_devicelist_unselected_dark = com.selletor.dse.ebridge.acme.paid.R.drawable.ic_devicelist_unselected_dark;
		public static final int pdf_transparent = com.selletor.dse.ebridge.acme.paid.R.drawable.pdf_transparent;
		public static final int url_image = com.selletor.dse.ebridge.acme.paid.R.drawable.url_image;
	}

	public static final class id {
		public static final int color_badge = com.selletor.dse.ebridge.acme.paid.R.id.color_badge;
		public static final int device_friendly_name = com.selletor.dse.ebridge.acme.paid.R.id.device_friendly_name;
		public static final int device_icon = com.selletor.dse.ebridge.acme.paid.R.id.device_icon;
		public static final int device_name_edit = com.selletor.dse.ebridge.acme.paid.R.id.textInput;
		public static final int device_state = com.selletor.dse.ebridge.acme.paid.R.id.device_state;
		public static final int device_unselected = com.selletor.dse.ebridge.acme.paid.R.id.device_unselected;
		public static final int dragon_lnic_icon = com.selletor.dse.ebridge.acme.paid.R.id.dragon_lnic_icon;
		public static final int duplex_badge = com.selletor.dse.ebridge.acme.paid.R.id.duplex_badge;
		public static final int eco_badge = com.selletor.dse.ebridge.acme.paid.R.id.eco_badge;
		public static final int feature_icon = com.selletor.dse.ebridge.acme.paid.R.id.feature_icon;
		public static final int feature_text = com.selletor.dse.ebridge.acme.paid.R.id.feature_text;
		public static final int pdf_badge = com.selletor.dse.ebridge.acme.paid.R.id.pdf_badge;
		public static final int stapler_badge = com.selletor.dse.ebridge.acme.paid.R.id.stapler_badge;
	}

	public static final class layout {
		public static final int rowview_device_feature = com.selletor.dse.ebridge.acme.paid.R.layout.rowview_device_feature;
	}

	public static final class string {
		public static final int color_caption = com.selletor.dse.ebridge.acme.paid.R.string.color_caption;
		public static final int con_noselected_count = com.selletor.dse.ebridge.acme.paid.R.string.con_noselected_count;
		public static final int con_retry_button = com.selletor.dse.ebridge.acme.paid.R.string.con_retry_button;
		public static final int duplex_caption = com.selletor.dse.ebridge.acme.paid.R.string.duplex_caption;
		public static final int eco_caption = com.selletor.dse.ebridge.acme.paid.R.string.eco_caption;
		public static final int exit_button = com.selletor.dse.ebridge.acme.paid.R.string.exit_button;
		public static final int main_exit_prompt = com.selletor.dse.ebridge.acme.paid.R.string.main_exit_prompt;
		public static final int monochrome_caption = com.selletor.dse.ebridge.acme.paid.R.string.monochrome_caption;
		public static final int simplex_caption = com.selletor.dse.ebridge.acme.paid.R.string.simplex_caption;
		public static final int stapled_caption = com.selletor.dse.ebridge.acme.paid.R.string.stapled_caption;
		public static final int VXResult_PDF = com.selletor.dse.ebridge.acme.paid.R.string.VXResult_PDF;
	}
}
