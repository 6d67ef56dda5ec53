package app.res;

/**
 * The app's resource ids under the R.type.name form its callers use; each equals the id aapt gives
 * the resource in com.selletor.dse.ebridge.acme.paid.R.
 */
public final class R {

	private R() {
	}

	public static final class color {
		public static final int accent = com.selletor.dse.ebridge.acme.paid.R.color.accent;
	}

	public static final class drawable {
		public static final int ic_local = com.selletor.dse.ebridge.acme.paid.R.drawable.ic_local;
		public static final int smb = com.selletor.dse.ebridge.acme.paid.R.drawable.smb;
	}

	public static final class id {
		public static final int fab_save_local = com.selletor.dse.ebridge.acme.paid.R.id.fab_save_local;
		public static final int fab_save_smb = com.selletor.dse.ebridge.acme.paid.R.id.fab_save_smb;
		public static final int page_left_button = com.selletor.dse.ebridge.acme.paid.R.id.page_left_button;
		public static final int page_right_button = com.selletor.dse.ebridge.acme.paid.R.id.page_right_button;
		public static final int preview_pager = com.selletor.dse.ebridge.acme.paid.R.id.preview_pager;
		public static final int rotate_button = com.selletor.dse.ebridge.acme.paid.R.id.rotate_button;
		public static final int save_fab = com.selletor.dse.ebridge.acme.paid.R.id.save_fab;
		public static final int save_fab_menu = com.selletor.dse.ebridge.acme.paid.R.id.save_fab_menu;
		public static final int smb_folder_text = com.selletor.dse.ebridge.acme.paid.R.id.smb_folder_text;
	}

	public static final class layout {
		public static final int activity_capture_layout = com.selletor.dse.ebridge.acme.paid.R.layout.activity_capture_layout;
	}
}
