package app.enums;

import java.util.Arrays;

public class HashUtils {

	/**
	 * Compare two values and also accept null values.
	 */
	public static boolean equalsNullSafe(Object val1, Object val2) {
		// Two nulls compare equal; a null and a non-null never do.
		return val1==val2 || (val1!=null && val1.equals(val2));
	}

	/**
	 * Calculate hash value of an array of objects.
	 */
	public static int hashAll(Object... objects) {
		return Arrays.hashCode(objects);
	}
}
