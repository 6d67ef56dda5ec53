package res;

import com.selletor.dse.ebridge.acme.paid.R;

/**
 * Ids of the raw resources; each equals the id aapt gives the resource.
 */
public final class RawIds {

	private RawIds() {
	}

	/**
	 * The field keeps the resource's snake_case name, unlike the other classes' fields.
	 */
	public static final int public_key = R.raw.public_key;
}
