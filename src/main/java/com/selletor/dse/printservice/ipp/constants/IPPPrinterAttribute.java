/*
 * Converts printer attribute keyword strings, such as iso_a4_210x297mm or two-sided-long-edge,
 * into Android print framework media sizes, bit masks and lists of localized option labels, and
 * converts media sizes back into keywords. Each option type works in two steps: a static parser
 * turns raw keywords into a compact form (a set, a mask or a mode name), and a second static
 * method takes that form plus a Context and builds the labels from string resources. All
 * conversions are stateless static methods. Only MediaSizeInfo carries data, and it keeps a size
 * together with the keyword it came from.
 */
package com.selletor.dse.printservice.ipp.constants;

import android.content.Context;
import android.print.PrintAttributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.res.StringIds;

public class IPPPrinterAttribute {
    /**
     * Holds the simple class name, IPPPrinterAttribute. The package-private getTag is its only
     * reader here.
     */
    private static final String TAG = IPPPrinterAttribute.class.getSimpleName();
    static String getTag() {
        return TAG;
    }

    /**
     * Pairs a framework MediaSize with the exact keyword it was parsed from. Equality and hashing
     * use both fields, so the same size reached through two different keywords gives two distinct
     * objects.
     */
    public static class MediaSizeInfo {

        private final PrintAttributes.MediaSize mediaSize;
        private String statusCode;

        public MediaSizeInfo(PrintAttributes.MediaSize mediaSize, String statusCode) {
            this.mediaSize = mediaSize;
            this.statusCode = statusCode;
        }

        /**
         * Every non-literal branch compares portrait forms, so a landscape size gets the same
         * keyword as its portrait form. Branches are tried top to bottom and the first match wins,
         * and a size matching none of them falls back to the letter keyword. A null size throws
         * NullPointerException at the first asPortrait call. Parsing a keyword and converting back
         * need not give the same text. For example, "na_10x14_10x14in" parses to JIS_B4, and
         * JIS_B4 converts back to "jis_b4_257x364mm".
         */
        public static String toStatusCode(PrintAttributes.MediaSize mediaSize) {
            // Example: ISO_A4.asLandscape().asPortrait() equals ISO_A4.asPortrait(), so a
            // landscape A4 returns "iso_a4_210x297mm" on this first pass through the chain.
            if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.ISO_A3.asPortrait()))
                return "iso_a3_297x420mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.ISO_A4.asPortrait()))
                return "iso_a4_210x297mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.ISO_A5.asPortrait()))
                return "iso_a5_148x210mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.ISO_A6.asPortrait()))
                return "iso_a6_105x148mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.JIS_B4.asPortrait()))
                return "jis_b4_257x364mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.JIS_B5.asPortrait()))
                return "jis_b5_182x257mm";
            else if (mediaSize.equals("folio"))
                return "iso_a3_297x420mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.ROC_8K.asPortrait()))
                return "roc_8k_10.75x15.5in";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.ROC_16K.asPortrait()))
                return "roc_16k_7.75x10.75in";
            else if (mediaSize.equals("na_super"))
                return "";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.NA_LEDGER.asPortrait()))
                return "na_ledger_11x17in";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.NA_LEGAL.asPortrait()))
                return "na_legal_8.5x14in";
            else if (mediaSize.equals("junior_legal"))
                return "roc_16k_7.75x10.75in";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.NA_FOOLSCAP.asPortrait()))
                return "na_foolscap_8.5x13in";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.NA_LETTER.asPortrait()))
                return "na_letter_8.5x11in";
            else if (mediaSize.equals("na_invoice"))
                return "na_ledger_11x17in";
            else if (mediaSize.equals("custom_computer"))
                return "na_ledger_11x17in";
            else if (mediaSize.equals("8.5_inch_square"))
                return "na_ledger_11x17in";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.ISO_C5.asPortrait()))
                return "iso_c5_162x229mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.PRC_5.asPortrait()))
                return "iso_dl_110x220mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.JIS_EXEC.asPortrait()))
                return "na_oficio_8.5x13.4in";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.NA_MONARCH.asPortrait()))
                return "na_executive_7.25x10.5in";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.JPN_YOU4.asPortrait()))
                return "jpn_you4_105x235mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.NA_INDEX_3X5.asPortrait()))
                return "na_index-3x5_3x5in";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.PRC_10.asPortrait()))
                return "na_arch-b_12x18in";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.JPN_OUFUKU.asPortrait()))
                return "jpn_oufuku_148x200mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.JPN_HAGAKI.asPortrait()))
                return "jpn_hagaki_100x148mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.JPN_CHOU3.asPortrait()))
                return "jpn_chou3_120x235mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.JPN_CHOU4.asPortrait()))
                return "jpn_chou4_90x205mm";
            else if (mediaSize.asPortrait().equals(PrintAttributes.MediaSize.ISO_B3.asPortrait()))
                return "na_super-b_13x19in";
            else
                return "na_letter_8.5x11in";
        }

        public PrintAttributes.MediaSize getMediaSize() {
            return mediaSize;
        }

        public String getStatusCode() {
            return statusCode;
        }

        /**
         * Compares the keyword first and then the size. An info for JIS_B4 from "jis_b4_257x364mm"
         * is therefore not equal to one for JIS_B4 from "na_10x14_10x14in".
         */
        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MediaSizeInfo that = (MediaSizeInfo) o;

            if (!statusCode.equals(that.statusCode)) return false;
            if (!mediaSize.equals(that.mediaSize)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Starts at 31 plus the keyword hash, then folds in the size hash, with null fields
            // counting as 0. Objects that are equal under equals share both fields, so they get
            // equal hashes, as HashSet needs.
            int result = 31 + (statusCode != null ? statusCode.hashCode() : 0);
            result = 31 * result + (mediaSize != null ? mediaSize.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // A null size prints as an empty string, while a null keyword prints as "null" through
            // string concatenation.
            return "MediaSize{" +
                    "statusCode: " + statusCode +
                    ", mMediaSize: " + (mediaSize != null ? mediaSize.toString() : "") +
                    "}";
        }

        /**
         * Convert from string list to MediaSize set. Unrecognized values are skipped.
         */
        public static Set<MediaSizeInfo> fromStatusList(List<String> value) {
            // The HashSet removes repeats by equals, so a keyword listed twice yields one entry,
            // and an empty input list yields an empty set.
            Set<MediaSizeInfo> supportedMedia = new HashSet<MediaSizeInfo>();
            for (String item : value) {
                // A null entry throws in the switch inside fromStatusCode.
                MediaSizeInfo mediaSizeInfo = fromStatusCode(item);
                // fromStatusCode returns null for keywords it does not map, so this check is what
                // keeps those out of the set.
                if (mediaSizeInfo != null)
                    supportedMedia.add(mediaSizeInfo);
            }
            return supportedMedia;
        }

        /**
         * Convert a string value to corresponding MediaSize.
         * Returns null when the value has no matching MediaSize.
         */
        public static MediaSizeInfo fromStatusCode(String statusCode) {
            // Starts as null so that any case which does not assign a size, and the default case,
            // end in the null return below.
            PrintAttributes.MediaSize mediaSize = null;
            // A String switch matches exactly and is case-sensitive, so "ISO_A4_210x297mm" falls
            // to the default case and produces null.
            switch (statusCode) {
                // Two keywords share JIS_B4. The returned object keeps whichever keyword was
                // passed in, not a canonical one.
                case "jis_b4_257x364mm":
                case "na_10x14_10x14in":
                    mediaSize = PrintAttributes.MediaSize.JIS_B4;
                    break;
                case "iso_a3_297x420mm":
                    mediaSize = PrintAttributes.MediaSize.ISO_A3;
                    break;
                case "iso_a4_210x297mm":
                    mediaSize = PrintAttributes.MediaSize.ISO_A4;
                    break;
                case "iso_a5_148x210mm":
                    mediaSize = PrintAttributes.MediaSize.ISO_A5;
                    break;
                case "iso_a6_105x148mm":
                    mediaSize = PrintAttributes.MediaSize.ISO_A6;
                    break;
                case "iso_c5_162x229mm":
                    mediaSize = PrintAttributes.MediaSize.ISO_C5;
                    break;
                case "iso_dl_110x220mm":
                    mediaSize = PrintAttributes.MediaSize.PRC_5;
                    break;
                // Keywords set to null here, and any keyword not listed, make the method return
                // null; fromStatusList relies on that to skip them.
                case "iso_sra3_320x450mm":
                    mediaSize = null;
                    break;
                case "na_ledger_11x17in":
                    mediaSize = PrintAttributes.MediaSize.NA_LEDGER;
                    break;
                case "na_legal_8.5x14in":
                    mediaSize = PrintAttributes.MediaSize.NA_LEGAL;
                    break;
                case "na_foolscap_8.5x13in":
                    mediaSize = PrintAttributes.MediaSize.NA_FOOLSCAP;
                    break;
                case "na_oficio_8.5x13.4in":
                    mediaSize = PrintAttributes.MediaSize.JIS_EXEC;
                    break;
                case "na_letter_8.5x11in":
                    mediaSize = PrintAttributes.MediaSize.NA_LETTER;
                    break;
                case "na_invoice_5.5x8.5in":
                    mediaSize = null;
                    break;
                case "na_executive_7.25x10.5in":
                    mediaSize = PrintAttributes.MediaSize.NA_MONARCH;
                    break;
                // Two keywords share JPN_YOU4. As with JIS_B4, the resulting objects differ by
                // keyword and are not equal.
                case "na_number-10_4.125x9.5in":
                case "jpn_you4_105x235mm":
                    mediaSize = PrintAttributes.MediaSize.JPN_YOU4;
                    break;
                case "na_index-3x5_3x5in":
                    mediaSize = PrintAttributes.MediaSize.NA_INDEX_3X5;
                    break;
                case "na_arch-b_12x18in":
                    mediaSize = PrintAttributes.MediaSize.PRC_10;
                    break;
                case "na_number-9_3.875x8.875in":
                    mediaSize = null;
                    break;
                case "jpn_oufuku_148x200mm":
                    mediaSize = PrintAttributes.MediaSize.JPN_OUFUKU;
                    break;
                case "jpn_hagaki_100x148mm":
                    mediaSize = PrintAttributes.MediaSize.JPN_HAGAKI;
                    break;
                case "jpn_chou3_120x235mm":
                    mediaSize = PrintAttributes.MediaSize.JPN_CHOU3;
                    break;
                case "jis_b5_182x257mm":
                    mediaSize = PrintAttributes.MediaSize.JIS_B5;
                    break;
                case "roc_16k_7.75x10.75in":
                    mediaSize = PrintAttributes.MediaSize.ROC_16K;
                    break;
                case "roc_8k_10.75x15.5in":
                    mediaSize = PrintAttributes.MediaSize.ROC_8K;
                    break;
                case "om_invite_220x220mm":
                    mediaSize = null;
                    break;
                case "om_folio_210x330mm":
                    mediaSize = null;
                    break;
                case "na_super-b_13x19in":
                    mediaSize = PrintAttributes.MediaSize.ISO_B3;
                    break;
                case "jpn_chou4_90x205mm":
                    mediaSize = PrintAttributes.MediaSize.JPN_CHOU4;
                    break;
                case "custom_max_330x1200mm":
                    mediaSize = null;
                    break;
                case "custom_max_320x1200mm":
                    mediaSize = null;
                    break;
                case "custom_max_216x1320mm":
                    mediaSize = null;
                    break;
                case "custom_max_297x432mm":
                    mediaSize = null;
                    break;
                // This is the one custom_ keyword that maps to a size. The other custom_min and
                // custom_max keywords here yield null.
                case "custom_min_100x148mm":
                    mediaSize = PrintAttributes.MediaSize.JPN_HAGAKI;
                    break;
                case "custom_min_98x148mm":
                    mediaSize = null;
                    break;
                case "custom_min_64x127mm":
                    mediaSize = null;
                    break;
                default:
                    break;
            }

            // Each call builds a new object. Two calls with the same keyword return objects that
            // are equal though not identical.
            if (mediaSize != null) {
                return new MediaSizeInfo(mediaSize, statusCode);
            } else {
                return null;
            }
        }
    }

    /**
     * Each mode is tied to a numeric code string from "3" to "7". The decoders below compare an
     * incoming code against these codes, and their string results are the keys that fromStatusCode
     * switches on.
     */
    public enum PrintMode {
        NORMAL("3"),
        PRIVATE_ONLY("4"),
        HOLD_ONLY("5"),
        PRIVATE_OR_HOLD_ONLY("6"),
        ANYWHERE("7");

        private String code;

        PrintMode(String code) {
            this.code = code;
        }

        /**
         * Only NORMAL's code "3" gives "AnyWhere". Every other code, including ANYWHERE's own "7",
         * gives "Normal". A null code throws NullPointerException.
         */
        public static String decodeAnywherePrint(String code){
            if (code.equals(NORMAL.getCode())) {
                return "AnyWhere";
            }
            return "Normal";
        }

        // decode from the printer's status code
        public static String decodeFromString(String code) {
            // Example: "6" gives "Private_Hold". The codes "3" and "7" match none of these checks
            // and fall through to "Normal". A null code throws NullPointerException.
            if (code.equals(PRIVATE_ONLY.getCode())) {
                return "Private";
            } else if (code.equals(HOLD_ONLY.getCode())) {
                return "Hold";
            } else if (code.equals(PRIVATE_OR_HOLD_ONLY.getCode())) {
                return "Private_Hold";
            }

            // for all other values, just leave default
            return "Normal";
        }

        /**
         * Same test as decodeAnywherePrint, but it returns the enum: "3" gives ANYWHERE, and
         * anything else gives NORMAL.
         */
        public static PrintMode supportsAnywherePrint(String code) {
            if (code.equals(NORMAL.getCode())) {
                return PrintMode.ANYWHERE;
            }
            return PrintMode.NORMAL;
        }

        /**
         * Turns a mode name from the decoders into localized labels. "AnyWhere" gives four labels:
         * normal, private, hold and anywhere. "Normal" gives normal, private and hold.
         * "Private_Hold" gives private and hold. "Hold" gives hold only, and "Private" gives
         * private only. Any other name, such as "ANYWHERE", gives an empty list.
         */
        public static List<String> fromStatusCode(Context context, String code) {
            List<String> listStatus = new ArrayList<>();
            switch (code) {
                case "AnyWhere":
                    listStatus.add(context.getString(StringIds.PRINT_MODE_NORMAL));
                    listStatus.add(context.getString(StringIds.PRINT_MODE_PRIVATE));
                    listStatus.add(context.getString(StringIds.PRINT_MODE_HOLD));
                    listStatus.add(context.getString(StringIds.PRINT_MODE_ANYWHERE));
                    break;
                case "Normal":
                    // No break follows this case or the next, so "Normal" runs on through the
                    // Private_Hold and Hold cases. Reordering these three cases, or putting a case
                    // between them, changes what each of them returns.
                    listStatus.add(context.getString(StringIds.PRINT_MODE_NORMAL));
                case "Private_Hold":
                    listStatus.add(context.getString(StringIds.PRINT_MODE_PRIVATE));
                case "Hold":
                    listStatus.add(context.getString(StringIds.PRINT_MODE_HOLD));
                    break;
                case "Private":
                    listStatus.add(context.getString(StringIds.PRINT_MODE_PRIVATE));
                    break;
                default:
                    break;
            }
            return listStatus;
        }


        public String getCode() {
            return code;
        }

    }

    /**
     * TonerMode
     */
    public enum TonerMode {
        NORMAL(""),
        ERASABLE_BLUE("1");

        private String code;

        TonerMode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Only the code "1" yields the two toner keywords, in the order black then erasable_blue.
         * Any other code yields an empty list. A null code throws NullPointerException.
         */
        public static List<String> decodeFromString(String code) {
            List<String> listTonerMode = new ArrayList<>();
            if (code.equals(ERASABLE_BLUE.getCode())) {
                listTonerMode.add("black");
                listTonerMode.add("erasable_blue");
            }
            return listTonerMode;
        }

        /**
         * Reads only the list's size, never its contents. Any non-empty list, such as the
         * two-element result of decodeFromString, gives the black and erasable-blue labels, and an
         * empty list gives none.
         */
        public static List<String> fromStatusCode(Context context, List<String> code) {
            List<String> listStatus = new ArrayList<>();
            if (code.size() > 0) {
                listStatus.add(context.getString(StringIds.TONER_BLACK));
                listStatus.add(context.getString(StringIds.TONER_ERASABLE_BLUE));
            }
            return listStatus;
        }
    }

    /**
     * Staple
     */
    public enum Staple {
        /**
         * Each value string is itself the staple keyword, so getValue returns the same text the
         * printer keyword uses.
         */
        STAPLE_TOP_LEFT("staple-top-left"),
        STAPLE_BOTTOM_LEFT("staple-bottom-left"),
        STAPLE_DUAL_LEFT("staple-dual-left"),
        STAPLE_DUAL_TOP("staple-dual-top"),
        STAPLE_TOP_RIGHT("staple-top-right"),
        STAPLE_NOT_RECOGNIZED("none");

        private String value;

        Staple(String value) {
            this.value = value;
        }


        // Get staple options from string list
        // In which unsupported options would be ignored
        public static List<String> fromStatusList(List<String> listStatusCode) {
            // the return list of supported staple options
            List<String> jobStapleOptions = new ArrayList<>();

            // iterate through status code, add to list the
            // corresponding supported option
            for (String value : listStatusCode) {
                // Each recognized keyword adds the matching enum value, and that value equals the
                // keyword. The result is therefore the input filtered down to five keywords, in
                // input order, with repeats kept. "none", the listed codes and unknown strings all
                // add nothing. A null entry throws NullPointerException.
                switch (value) {
                    case "staple-top-right":
                        jobStapleOptions.add(STAPLE_TOP_RIGHT.getValue());
                        break;
                    case "none":
                        // don't add any thing
                        break;
                    // unsupported staple value
                    case "0x53":
                    case "0x4F":
                    case "0x4A":
                    case "0x4B":
                    case "0x4E":
                    case "0x52":
                    case "4":
                    case "5":
                        break;

                    case "staple-dual-left":
                        jobStapleOptions.add(STAPLE_DUAL_LEFT.getValue());
                        break;

                    case "staple-dual-top":
                        jobStapleOptions.add(STAPLE_DUAL_TOP.getValue());
                        break;

                    case "staple-bottom-left":
                        jobStapleOptions.add(STAPLE_BOTTOM_LEFT.getValue());
                        break;

                    case "staple-top-left":
                        jobStapleOptions.add(STAPLE_TOP_LEFT.getValue());
                        break;

                    default:
                        // unrecognized value, ignored
                        break;
                }
            }

            return jobStapleOptions;
        }

        /**
         * Unlike fromStatusList, this maps only four keywords to labels. "staple-bottom-left" gets
         * no label here. Example: ["staple-top-left", "staple-bottom-left"] gives [none label,
         * top-left label].
         */
        public static List<String> fromStatusCode(Context context, List<String> listStatusCode) {
            List<String> listStatus = new ArrayList<>();
            // The "none" label goes first whenever any keyword is present, even if none of them
            // gets a label of its own. An empty input gives an empty list.
            if (listStatusCode.size() > 0) {
                listStatus.add(context.getString(StringIds.NONE));
            }
            for (String code : listStatusCode) {
                switch (code) {
                    case "staple-top-left":
                        listStatus.add(context.getString(StringIds.STAPLE_TOP_LEFT));
                        break;
                    case "staple-dual-top":
                        listStatus.add(context.getString(StringIds.STAPLE_DUAL_TOP));
                        break;
                    case "staple-top-right":
                        listStatus.add(context.getString(StringIds.STAPLE_TOP_RIGHT));
                        break;
                    case "staple-dual-left":
                        listStatus.add(context.getString(StringIds.STAPLE_DUAL_LEFT));
                        break;
                    default:
                        break;
                }
            }
            return listStatus;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Duplex
     */
    public enum Duplex {
        /**
         * Each keyword corresponds to one bit, 1, 2 or 4, in the int values the static methods
         * use, so several supported modes combine into one mask.
         */
        DUPLEX_MODE_NONE("one-sided"),
        DUPLEX_MODE_LONG_EDGE("two-sided-long-edge"),
        DUPLEX_MODE_SHORT_EDGE("two-sided-short-edge"),
        DUPLEX_MODE_NOT_RECOGNIZED("");

        private final String mStatusCode;

        Duplex(final String statusCode) {
            mStatusCode = statusCode;
        }

        public String getStatusCode() {
            return mStatusCode;
        }

        /**
         * Maps a single keyword to its bit. A null keyword throws NullPointerException.
         */
        public static int fromStatusCode(String statusCode) {
            switch (statusCode) {
                case "one-sided":
                    return 1;
                case "two-sided-long-edge":
                    return 2;
                case "two-sided-short-edge":
                    return 4;
                default:
                    // unrecognized values count as one-sided
                    return 1;
            }
        }

        /**
         * Decodes a mask into labels in a fixed order: none, then long edge, then short edge,
         * whatever the keyword order was. Bits above 4 are ignored. Example: 6 (2|4) gives the
         * long-edge and short-edge labels, and 0 gives an empty list.
         */
        public static List<String> fromStatusCode(Context context, int value) {
            List<String> listStatus = new ArrayList<>();
            if ((value & 1) > 0) {
                listStatus.add(context.getString(StringIds.NONE));
            }
            if ((value & 2) > 0) {
                listStatus.add(context.getString(StringIds.DUPLEX_LONG_EDGE));
            }
            if ((value & 4) > 0) {
                listStatus.add(context.getString(StringIds.DUPLEX_SHORT_EDGE));
            }
            return listStatus;
        }

        /**
         * Get value from a list of status code
         */
        public static int fromStatusList(List<String> listStatusCode) {
            // ORs the bit of each recognized keyword. Example: ["one-sided",
            // "two-sided-short-edge", "one-sided"] gives 1|4 = 5, because repeats do not change
            // the mask. An empty list, or one with only unknown strings, gives 0, whereas
            // fromStatusCode(String) turns an unknown keyword into 1.
            int value = 0;

            // iterate through status code, add to list the
            // corresponding supported option
            for (String statusCode : listStatusCode) {
                switch (statusCode) {
                    case "one-sided":
                        value |= 1;
                        break;

                    case "two-sided-long-edge":
                        value |= 2;
                        break;
                    case "two-sided-short-edge":
                        value |= 4;
                        break;

                    default:
                        // unrecognized value, ignored
                        break;
                }
            }
            return value;
        }
    }

    /**
     * Color Mode
     */
    public enum ColorMode {
        /**
         * Color and monochrome use the separate bits 2 and 1, so fromStatusList can OR them
         * together. Neither conversion method here ever returns -1.
         */
        COLOR_MODE_COLOR(2),
        COLOR_MODE_MONOCHROME(1),
        COLOR_MODE_NOT_RECOGNIZED(-1);

        private final int mStatusCode;

        ColorMode(int statusCode) {
            mStatusCode = statusCode;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        /**
         * Get corresponding color mode with input statusCode
         */
        public static int fromStatusCode(String statusCode) {
            // "auto" counts as color and "auto-monochrome" counts as monochrome, so the result is
            // always 2 or 1. A null keyword throws NullPointerException.
            int res;
            switch (statusCode) {
                case "auto":
                case "color":
                    res = COLOR_MODE_COLOR.getStatusCode();
                    break;

                case "monochrome":
                case "auto-monochrome":
                    res = COLOR_MODE_MONOCHROME.getStatusCode();
                    break;

                default:
                    // unrecognized values count as monochrome
                    res = COLOR_MODE_MONOCHROME.getStatusCode();
                    break;
            }
            return res;
        }

        /**
         * For getting color mode from a list of status code
         */
        public static int fromStatusList(List<String> listStatusCode) {
            // Example: ["auto", "monochrome"] gives 2|1 = 3, meaning both modes are supported. An
            // empty list, or one with only unknown strings, gives 0, which is not the code of any
            // enum constant.
            int value = 0;

            // iterate through status code, add to list the
            // corresponding supported option
            for (String statusCode : listStatusCode) {
                switch (statusCode) {
                    case "auto":
                    case "color":
                        value |= COLOR_MODE_COLOR.getStatusCode();
                        break;

                    case "monochrome":
                    case "auto-monochrome":
                        value |= COLOR_MODE_MONOCHROME.getStatusCode();
                        break;

                    default:
                        // unrecognized value, ignored
                        break;
                }
            }
            return value;
        }
    }
}
