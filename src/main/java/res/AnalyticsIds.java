package res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the XML (preference screen or tracker configuration) resources; each equals the id aapt gives the resource.
 */
public final class AnalyticsIds {

	private AnalyticsIds() {
	}

	public static final int trackingId = R.xml.tracking_id;
	public static final int trackingIdAlt = R.xml.tracking_id_alt;
}
