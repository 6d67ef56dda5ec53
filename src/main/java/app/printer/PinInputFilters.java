/*
 * Three Android input filters for text fields: each checks the edit and returns "" to reject it or
 * null to accept it unchanged. Deletions, where end equals start, are always accepted.
 */
package app.printer;

import android.text.InputFilter;

public class PinInputFilters {
	public static InputFilter IPV4_FILTER = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
			String regex = "^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?";
			if (end > start) {
				String destTxt = dest.toString();
				// Checks the whole text as it would read after the edit, so a partial address such
				// as "192.16" is judged, not just the typed characters.
				String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
				if (!resultingTxt.matches(regex)) {
					return "";
				} else {
					String[] splits = resultingTxt.split("\\.");
					for (int i = 0; i < splits.length; i++) {
						// Rejects any octet over 255, a first octet of exactly "0", or an octet
						// with a leading zero such as "01"; for example "10.300" fails.
						if (Integer.valueOf(splits[i])>255 ||
							splits[0].matches("0") ||
							splits[i].matches("^0[0-9]+")) {
							return "";
						}
					}
				}
			}
			return null;
		}
	};
	public static InputFilter HOSTNAME_FILTER = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
			if (end > start) {
				String okChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._";
				for (int i = start; i < end; i++) {
					if (!(new String(okChars)).contains(String.valueOf(source.charAt(i)))) {
						return "";
					}
				}
			}
			return null;
		}
	};
	public static InputFilter PRINTABLE_FILTER = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
			if (end > start) {
				String okChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\"#()*+,-./:;<=>?@[\\]^_`{|}~\ufffd$%&\'";
				for (int i = start; i < end; i++) {
					if (!(new String(okChars)).contains(String.valueOf(source.charAt(i)))) {
						return "";
					}
				}
			}
			return null;
		}
	};
}
