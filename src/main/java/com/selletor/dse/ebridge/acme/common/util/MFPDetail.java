package com.selletor.dse.ebridge.acme.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MFPDetail {

    /**
     * Resolves the manufacturer, switching Toshiba devices whose model is a
     * rebranded Lexmark model to the Toshiba OEM manufacturer.
     *
     * @param manufacturerString Text from which the manufacturer is resolved
     * @param modelString        Model text checked for rebranded Lexmark models
     * @return The MFPManufacturer for the current MFP
     */
    public static MFPManufacturer detectManufacturer(final String manufacturerString,
                                                     final String modelString) {
        // An empty or null manufacturer returns unknown before any pattern is tried.
        if (null == manufacturerString || manufacturerString.length() == 0) {
            return MFPManufacturer.MANUFACTURER_UNKNOWN;
        }
        MFPManufacturer manufacturer = MFPManufacturer
                .autoResolveManufacturer(manufacturerString);
        // Only a Toshiba result with non-empty model text can be switched to the OEM manufacturer.
        boolean isLexmarkRebranded = (MFPManufacturer.MANUFACTURER_TOSHIBA == manufacturer
                && modelString != null && modelString.length() > 0);
        // Check if it is a Rebranded Lexmark MFP
        if (isLexmarkRebranded) {
            // The second argument is matched against model patterns, not manufacturer patterns.
            MFPModel lexmarkModel = detectModel(modelString);
            if (lexmarkModel == MFPModel.LEXMARK_REBRANDED_COLOR
                    || lexmarkModel == MFPModel.LEXMARK_REBRANDED_MONO) {
                manufacturer = MFPManufacturer.MANUFACTURER_TOSHIBAOEM;
            }
        }

        return manufacturer;
    }

    public static MFPModel detectModel(final String modelString) {
        if (null == modelString || modelString.length() == 0) {
            return MFPModel.MODEL_UNKNOWN;
        }
        String model = modelString;
        // The text is split on whitespace or an apostrophe, and only the second token is kept. For
        // example "TOSHIBA e-STUDIO2505AC" gives "e-STUDIO2505AC".
        final String[] doc = model.split("[\\s']");
        if (doc.length > 1) {
            model = doc[1].trim();
        }

        for (MFPModel modelEnum : MFPModel.values()) {
            // Patterns are tried in declaration order and the first full match wins, so order
            // matters. LEXMARK409 and LEXMARK409P can never be returned, because the rebranded
            // Lexmark entries declared earlier already match "e-STUDIO409S" and "e-STUDIO409P".
            if (modelEnum.getPattern().length() != 0) {
                Pattern p = Pattern.compile(modelEnum.getPattern());
                Matcher m = p.matcher(model);
                // matches() requires the whole token to match. A pattern must not require the
                // "TOSHIBA " prefix, because the kept token holds no whitespace.
                if (m.matches()) {
                    return modelEnum;
                }
            }
        }

        return MFPModel.MODEL_UNKNOWN;
    }

    /**
     * Manufacturer patterns are searched with find(), so a match anywhere in the text counts.
     */
    public enum MFPManufacturer {

        /**
         * Toshiba Manufacturer
         */
        MANUFACTURER_TOSHIBA("(t|T)(oshiba|OSHIBA)"),
        /**
         * Toshiba OEM Manufacturer
         */
        MANUFACTURER_TOSHIBAOEM("(t|T)(oshiba|OSHIBAOEM)"),
        /**
         * Lexmark Manufacturer
         */
        MANUFACTURER_LEXMARK("Lexmark"),
        /**
         * Hewlett Packard Manufacturer
         */
        MANUFACTURER_HEWLETT("(h|H)(ewlett|EWLETT).*(p|P)(ackard|ACKARD)|\\b(h|H)(p|P)\\b"),
        /**
         * Windows Server Manufacturer
         */
        MANUFACTURER_WINSERVER("windows"),
        /**
         * Google Cloud Print Manufacturer
         */
        MANUFACTURER_GOOGLECLOUDPRINT("GoogleCloud"),
        /**
         * Unknown Manufacturer
         */
        MANUFACTURER_UNKNOWN("");

        private final String manufacturerPattern;

        MFPManufacturer(final String pattern) {
            this.manufacturerPattern = pattern;
        }

        public static MFPManufacturer autoResolveManufacturer(
                final String manufacturerDetail) {
            if (null == manufacturerDetail || manufacturerDetail.length() == 0) {
                return MANUFACTURER_UNKNOWN;
            }
            for (MFPManufacturer makerEnum : MFPManufacturer.values()) {
                // The empty unknown pattern would match anything, so it is skipped.
                if (makerEnum.getPattern().length() == 0) {
                    continue;
                }

                Pattern p = Pattern.compile(makerEnum.getPattern());
                Matcher m = p.matcher(manufacturerDetail);
                if (m.find()) {
                    return makerEnum;
                }
            }

            return MANUFACTURER_UNKNOWN;
        }

        private String getPattern() {
            return this.manufacturerPattern;
        }
    }

    public enum MFPModel {

        /**
         * Series EX-BP
         */
        EX_BP("e-STUDIO(6|5)5(5|4)0C", "EX-BP"),
        /**
         * Series EX-MASH
         */
        EX_MASH("e-STUDIO(2|3|4)(0|5)40C", "EX-MASH"),
        /**
         * Series EX-Loire
         */
        EX_LOIRE("e-STUDIO((2|3|4|5)(0|5)6)|(e-STUDIO)?(206L)", "EX-Loire"),
        /**
         * Series EX-Alabama
         */
        EX_ALABAMA("e-STUDIO(5|6|7|8)56", "EX-Alabama"),
        /**
         * Series Weiss LL
         */
        WEISS_LL("e-STUDIO2(0|5)51C", "Weiss LL"),
        /**
         * Series Weiss L
         */
        WEISS_L("e-STUDIO2(0|5)50(AC|C)", "Weiss L"),
        /**
         * Series Weiss H
         */
        WEISS_H("e-STUDIO(2|3|4|5)(0|5)55C", "Weiss H"),
        /**
         * Series St. Helens
         */
        ST_HELENS("e-STUDIO(28|34|40)7CS", "St.Helens"),
        /**
         * Series Mosel
         */
        MOSEL("e-STUDIO(47|52)7S", "Mosel"),
        /**
         * Series Baikal
         */
        BAIKAL("e-STUDIO306LP", "Baikal"),
        /**
         * Series EX-BP2
         */
        EX_BP2("e-STUDIO(55|65)(60|70)C", "EX-BP2"),
        /**
         * Series EX-Loire2
         */
        EX_LOIRE2("e-STUDIO(2|3|4|5)(07|07L|57)", "EX-Loire2"),
        /**
         * Series EX-Alabama2
         */
        EX_ALABAMA2("e-STUDIO(5|6|7|8)57", "EX-Alabama2"),
        /**
         * Series Baikal2
         */
        BAIKAL2("e-STUDIO307LP", "Baikal2"),
        /**
         * Series Phoenix2 Multi-Low
         */
        PHOENIX2_MULTILOW("e-STUDIO2802A", "Phoenix2 Multi-Low"),
        /**
         * Series Phoenix2 3in1
         */
        PHOENIX2_3IN1("e-STUDIO2802AM", "Phoenix2 3in1"),
        /**
         * Series Phoenix2 4in1
         */
        PHOENIX2_4IN1("e-STUDIO2802AF", "Phoenix2 4in1"),
        /**
         * Series Dragon 2H
         */
        DRAGON_2H("e-STUDIO2(3|8)09A", "Dragon 2H"),
        /**
         * Series Dragon 2L
         */
        DRAGON_2L("e-STUDIO2(3|8)03AM", "Dragon 2L"),
        /**
         * Series Phoenix3 3in1
         */
        PHOENIX3_3IN1("e-STUDIO2822AM", "Phoenix3 3in1"),
        /**
         * Series Phoenix3 4in1
         */
        PHOENIX3_4IN1("e-STUDIO2822AF", "Phoenix3 4in1"),
        /**
         * Series Dragon 3LNIC
         */
        DRAGON_3LNIC(
                "(TOSHIBA )?e-STUDIO2(323AM|823AM|323AMS|323AMW|823AMW)",
                "Dragon 3LNIC"),
        /**
         * Series Dragon3H
         */
        DRAGON_3H("e-STUDIO2(3|8)29A", "Dragon 3H"),
        /**
         * Series Dragon3L
         */
        DRAGON_3L("e-STUDIO2523A", "Dragon 3L"),
        /**
         * Series Weiss 2L
         */
        WEISS_2L("e-STUDIO2(0|5)00AC", "Weiss 2L"),
        /**
         * Series Weiss 2H
         */
        WEISS_2H("e-STUDIO((2|3|4)5|(2|3|5)0)05AC", "Weiss 2H"),
        /**
         * Series Weiss 3L
         */
        WEISS_3L("e-STUDIO2(1|0|5|6)10AC", "Weiss 3L"),
        /**
         * Series Weiss 3H
         */
        WEISS_3H("e-STUDIO((2|3|4)5|(2|3|5)(0|1))15AC", "Weiss 3H"),
        /**
         * Series Weiss 4L
         */
        WEISS_4L("e-STUDIO(20|25)(20|21)AC", "Weiss 4L"),
        /**
         * Series Weiss 4H
         */
        WEISS_4H(
                "e-STUDIO(((20|25|30|35|45|55|65)25AC)|((35|45)25ACG))",
                "Weiss 4H"),
        /**
         * Series Shasta
         */
        SHASTA("e-STUDIO(5|6|7)506(AC|ACT)", "Shasta"),
        /**
         * Series Shasta Series 2
         */
        SHASTA_2("e-STUDIO(5|6|7)(5|6)16AC", "Shasta 2"),
        /**
         * Series Shasta Series 3
         */
        SHASTA_3("e-STUDIO(6526|6527|7527)AC", "Shasta 3"),
        /**
         * Series Shastina
         */
        SHASTINA("e-STUDIO(5|6|7|8)508A", "Shastina"),
        /**
         * Series Shastina 2
         */
        SHASTINA_2("e-STUDIO(5|6|7|8)(5|6)18A", "Shastina 2"),
        /**
         * Series Shastina 3
         */
        SHASTINA_3("e-STUDIO(65|75|90)29A", "Shastina 3"),
        /**
         * Series Reuss
         */
        REUSS("e-STUDIO((2|3|5)0|(2|3|4)5)08A", "Reuss"),
        /**
         * Series Reuss 2
         */
        REUSS_2("e-STUDIO((2|3|5)(0|1)|(2|3|4)5)18A", "Reuss 2"),
        /**
         * Series Reuss 3L
         */
        REUSS_3L("e-STUDIO(25|30)28A", "Reuss 3L"),
        /**
         * Series Reuss 3H
         */
        REUSS_3H(
                "e-STUDIO(3528A|3528AG|4528A|4528AG|5528A|6528A)",
                "Reuss 3H"),
        /**
         * Series Caspian
         */
        CASPIAN("e-STUDIO((3|4)5|50)08LP", "Caspian"),
        /**
         * Series Lexmark Mono Rebranded
         */
        LEXMARK_REBRANDED_MONO(
                "e-STUDIO((385|425|408|478|409|479)(P|S)|(388|470|5(20|25|28))P|(448|449)S|409AS)",
                "Lexmark-Rebranded-Mono"),
        /**
         * Series Lexmark Color Rebranded
         */
        LEXMARK_REBRANDED_COLOR(
                "e-STUDIO((305|306|388|409)C(P|S)|(220|338|339|389|479|509)CS|240CP)",
                "Lexmark-Rebranded-Color"),
        /**
         * Series Windows Server
         */
        WINDOWS_SERVER("windows",
                "Windows-Server"),
        /**
         * Model Unknown
         */
        MODEL_UNKNOWN("", ""),
        /**
         * Series Matterhorn
         */
        MATTERHORN("e-STUDIO(33|40)0AC", "Matterhorn"),
        /**
         * Lexmark 409
         */
        LEXMARK409("e-STUDIO409(S|P)", "Lexmark409"),
        /**
         * Lexmark 409P
         */
        LEXMARK409P("e-STUDIO409P", "Lexmark409P");

        private final String modelPattern;
        private final String familyName;

        MFPModel(final String pattern, final String family) {
            this.modelPattern = pattern;
            this.familyName = family;
        }

        public String getFamily() {
            return this.familyName;
        }

        public String getPattern() {
            return this.modelPattern;
        }
    }

}
