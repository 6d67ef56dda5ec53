/*
 * Marks a Play services API as taking no options; it declares no members.
 */
package api;

import com.google.android.gms.common.api.Api;

public class NoOpApi implements Api.ApiOptions.NotRequiredOptions {
}
