package com.selletor.dse.printservice.discovery.constants;

import java.util.regex.Pattern;

/**
 * Holder of the printer model reference.
 */
public class ToshibaModel {

    /**
     * The Printer Models Reference, with the model name pattern and family of each model.
     */
    public enum PrinterModel {
        /**
         * Patterns are full regular expressions matched against the whole model token, for example
         * "e-STUDIO5540C" matches EX_BP.
         */
        EX_BP("e-STUDIO(6|5)5(5|4)0C", "EX-BP"),
        EX_MASH("e-STUDIO(2|3|4)(0|5)40C", "EX-MASH"),
        EX_LOIRE("e-STUDIO(((2|3|4|5)(0|5)6)|(206L))", "EX-Loire"),
        EX_ALABAMA("e-STUDIO(5|6|7|8)56", "EX-Alabama"),
        WEISS_LL("e-STUDIO2(0|5)51C", "Weiss LL"),
        WEISS_L("e-STUDIO2(0|5)50(AC|C)", "Weiss L"),
        WEISS_H("e-STUDIO(2|3|4|5)(0|5)55C", "Weiss H"),
        ST_HELENS("e-STUDIO(28|34|40)7CS", "St.Helens"),
        MOSEL("e-STUDIO(47|52)7S", "Mosel"),
        BAIKAL("e-STUDIO306LP", "Baikal"),
        EX_BP2("e-STUDIO(55|65)(60|70)C", "EX-BP2"),
        EX_LOIRE2("e-STUDIO(2|3|4|5)(07|07L|57)", "EX-Loire2"),
        EX_ALABAMA2("e-STUDIO(5|6|7|8)57", "EX-Alabama2"),
        BAIKAL2("e-STUDIO307LP", "Baikal2"),
        /**
         * matches() needs the whole token, so e-STUDIO2802AM does not fall under this constant and
         * reaches PHOENIX2_3IN1.
         */
        PHOENIX2_MULTILOW("e-STUDIO2802A", "Phoenix2 Multi-Low"),
        PHOENIX2_3IN1("e-STUDIO2802AM", "Phoenix2 3in1"),
        PHOENIX2_4IN1("e-STUDIO2802AF", "Phoenix2 4in1"),
        DRAGON_2H("e-STUDIO2(3|8)09A", "Dragon 2H"),
        DRAGON_2L("e-STUDIO2(3|8)03AM", "Dragon 2L"),
        PHOENIX3_3IN1("e-STUDIO2822AM", "Phoenix3 3in1"),
        PHOENIX3_4IN1("e-STUDIO2822AF", "Phoenix3 4in1"),
        /**
         * Only the listed suffixes count: e-STUDIO2323AMW matches here, while e-STUDIO2823AMS does
         * not.
         */
        DRAGON_3LNIC("e-STUDIO2(323AM|823AM|323AMS|323AMW|823AMW)", "Dragon 3LNIC"),
        DRAGON_3H("e-STUDIO2(3|8)29A", "Dragon 3H"),
        DRAGON_3L("e-STUDIO2523A", "Dragon 3L"),
        WEISS_2L("e-STUDIO2(0|5)00AC", "Weiss 2L"),
        /**
         * Covers 2505, 3505, 4505, 2005, 3005 and 5005, each followed by AC.
         */
        WEISS_2H("e-STUDIO((2|3|4)5|(2|3|5)0)05AC", "Weiss 2H"),
        WEISS_3L("e-STUDIO2(0|5)10AC", "Weiss 3L"),
        WEISS_3H("e-STUDIO((2|3|4)5|(2|3|5)0)15AC", "Weiss 3H"),
        WEISS_4L("e-STUDIO(20|25)(20|21)AC", "Weiss 4L"),
        WEISS_4H("e-STUDIO(((20|25|30|35|45|55|65)25AC)|((35|45)25ACG))", "Weiss 4H"),
        SHASTA("e-STUDIO(5|6|7)506(AC|ACT)", "Shasta"),
        SHASTA_2("e-STUDIO(5|6|7)516AC", "Shasta 2"),
        SHASTA_3("e-STUDIO(6526|6527|7527)AC", "Shasta 3"),
        SHASTINA("e-STUDIO(5|6|7|8)508A", "Shastina"),
        SHASTINA_2("e-STUDIO(5|6|7|8)518A", "Shastina 2"),
        SHASTINA_3("e-STUDIO(65|75|90)29A", "Shastina 3"),
        REUSS("e-STUDIO((2|3|5)0|(2|3|4)5)08A", "Reuss"),
        REUSS_2("e-STUDIO((2|3|5)0|(2|3|4)5)18A", "Reuss 2"),
        REUSS_3L("e-STUDIO(25|30)28A", "Reuss 3L"),
        REUSS_3H("e-STUDIO(3528A|3528AG|4528A|4528AG|5528A|6528A)", "Reuss 3H"),
        CASPIAN("e-STUDIO((3|4)5|50)08LP", "Caspian"),
        // Lexmark rebranded
        LEXMARK_REBRANDED_MONO("e-STUDIO((385|425|408|478|409|479)(P|S)|(388|470|5(20|25|28))P|(448|449)S|" +
                "409AS)", "Lexmark-Rebranded-Mono"),
        /**
         * Mono and colour differ by the C, so e-STUDIO409S is mono and e-STUDIO409CS colour.
         */
        LEXMARK_REBRANDED_COLOR("e-STUDIO((305|306|388|409)C(P|S)|(220|338|339|389|479|509)CS|240CP)",
                "Lexmark-Rebranded-Color"),
        // Generic models
        WINDOWS_SERVER("windows", "Windows-Server"),
        // Other
        MODEL_UNKNOWN("", ""),
        /**
         * Listed after MODEL_UNKNOWN, but still reachable because the empty pattern never matches
         * during the scan.
         */
        MATTERHORN("e-STUDIO(33|40)0AC", "Matterhorn");

        private final String modelPattern;
        private final String family;

        /**
         * PrinterModel enum constructor
         *
         * @param pattern the pattern to use to match the name of the reported model to the enum instance
         * @param family  the printer family the model belongs to
         */
        PrinterModel(String pattern, String family) {
            modelPattern = pattern;
            this.family = family;
        }

        /**
         * Returns the enum representation of the given printer model name
         *
         * @param modelName the name of the model as reported by the printer
         * @return the enum value that represented the model name
         */
        public static PrinterModel autoResolveModel(String modelName) {
            // Null and empty names resolve to MODEL_UNKNOWN without scanning.
            if (modelName == null || modelName.length() == 0) {
                return MODEL_UNKNOWN;
            }
            // Splits on whitespace or apostrophes and takes the second token, so "TOSHIBA
            // e-STUDIO2802A" resolves using "e-STUDIO2802A"; a single token is used as it is.
            String[] results = modelName.split("[\\s']");
            if (results.length > 1) {
                // Third and later tokens are ignored, so "TOSHIBA e-STUDIO2802A Series" uses
                // e-STUDIO2802A. Two spaces in a row leave an empty second token, which matches
                // nothing.
                modelName = results[1].trim();
            }
            // Scans in declaration order and returns the first match, so overlapping patterns resolve
            // to the earlier constant.
            for (PrinterModel model : values()) {
                // Patterns are compiled on every call, so each lookup recompiles up to all patterns.
                if (model.getPattern().length() != 0 && Pattern.compile(model.getPattern()).matcher(modelName).matches()) {
                    return model;
                }
            }
            // Also reached by names in another case, since patterns are case-sensitive: "Windows"
            // does not match WINDOWS_SERVER.
            return MODEL_UNKNOWN;
        }

        /**
         * Empty for MODEL_UNKNOWN.
         */
        public String getFamily() {
            return family;
        }

        /**
         * Returns the pattern used to compare to the Printer's model
         *
         * @return the pattern
         */
        public String getPattern() {
            return modelPattern;
        }
    }
}
