package res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the view, menu item and fragment container resources; each equals the id aapt gives the resource.
 */
public final class Ids {

	private Ids() {
	}

	public static final int actionRefresh = R.id.actionRefresh;
	public static final int discoveryTabs = R.id.discoveryTabs;
	/**
	 * The field names differ from the resource names: noRefreshTab is manualTab and refreshTab is
	 * wifiTab.
	 */
	public static final int noRefreshTab = R.id.manualTab;
	public static final int refreshTab = R.id.wifiTab;
	public static final int viewPager = R.id.viewPager;
}
