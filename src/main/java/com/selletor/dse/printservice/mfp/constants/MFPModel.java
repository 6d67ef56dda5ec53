package com.selletor.dse.printservice.mfp.constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum MFPModel {

    EX_BP("e-STUDIO(6|5)5(5|4)0C", "EX-BP"),
    EX_MASH("e-STUDIO(2|3|4)(0|5)40C", "EX-MASH"),
    /**
     * The alternation sits inside the group, so both branches need the "e-STUDIO" prefix.
     */
    EX_LOIRE("e-STUDIO((2|3|4|5)(0|5)6|206L)", "EX-Loire"),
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
    PHOENIX2_MULTILOW("e-STUDIO2802A", "Phoenix2 Multi-Low"),
    PHOENIX2_3IN1("e-STUDIO2802AM", "Phoenix2 3in1"),
    PHOENIX2_4IN1("e-STUDIO2802AF", "Phoenix2 4in1"),
    DRAGON_2H("e-STUDIO2(3|8)09A", "Dragon 2H"),
    DRAGON_2L("e-STUDIO2(3|8)03AM", "Dragon 2L"),

    PHOENIX3_3IN1("e-STUDIO2822AM", "Phoenix3 3in1"),
    PHOENIX3_4IN1("e-STUDIO2822AF", "Phoenix3 4in1"),
    DRAGON_3LNIC("e-STUDIO2(323AM|823AM|323AMS|323AMW|823AMW)", "Dragon 3LNIC"),
    DRAGON_3H("e-STUDIO2(3|8)29A", "Dragon 3H"),
    DRAGON_3L("e-STUDIO2523A", "Dragon 3L"),

    WEISS_2L("e-STUDIO2(0|5)00AC", "Weiss 2L"),
    WEISS_2H("e-STUDIO((2|3|4)5|(2|3|5)0)05AC", "Weiss 2H"),
    WEISS_3L("e-STUDIO2(0|5)10AC", "Weiss 3L"),
    WEISS_3H("e-STUDIO((2|3|4)5|(2|3|5)0)15AC", "Weiss 3H"),
    WEISS_4L("e-STUDIO(20|25)20AC", "Weiss 4L"),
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

    LEXMARK_REBRANDED_MONO("e-STUDIO((385|425|408|478|409|479)(P|S)|(388|470|5(20|25|28))P|(448|449)S|409AS)", "Lexmark-Rebranded-Mono"),
    LEXMARK_REBRANDED_COLOR("e-STUDIO((305|306|388|409)C(P|S)|(220|338|339|389|479|509)CS|240CP)","Lexmark-Rebranded-Color"),

    WINDOWS_SERVER("windows","Windows-Server"),
    MODEL_UNKNOWN("", ""),
    MATTERHORN("e-STUDIO(33|40)0AC", "Matterhorn");
    private static final String ANYWHERE_MIN_VERSION = "1031";

    private final String modelPattern;
    private final String family;

    private MFPModel ( String pattern, String family) {
        modelPattern = pattern;
        this.family = family;
    }

    /**
     * Returns the MFPModel enum, where the model pattern matched with the model paramater.
     * If no model is matched, MODEL_UNKNOWN is returned
     * @param modelString with current MFP models
     * @return MFPModel
     */
    public static MFPModel autoResolveModel(String modelString) {
        if ((modelString == null) || (modelString.length() == 0))
            return MODEL_UNKNOWN;

        // When the string contains whitespace or quote separators,
        // only the second token is compared against the model patterns.

        String[] parts = modelString.split("[\\s']");
        if(parts.length > 1) {
            modelString = parts[1].trim();
        }

        // matches() needs the whole token to fit a pattern. Declaration order only decides between
        // patterns that accept the same token. MODEL_UNKNOWN is skipped, so MATTERHORN is still
        // reached.
        for (MFPModel currentModel: MFPModel.values()) {
            if (currentModel.getPattern().length() == 0)
                continue;

            Pattern pattern = Pattern.compile(currentModel.getPattern());
            Matcher matcher = pattern.matcher(modelString);
            if (matcher.matches()) {
                return currentModel;
            }
        }
        return MODEL_UNKNOWN;
    }

    /**
     * Uses full-string matching like autoResolveModel, but on the raw model text without token
     * splitting. A null model throws NullPointerException.
     */
    public static boolean isDr2Ph2(String model) {
        return model.matches(PHOENIX2_3IN1.getPattern()) || model.matches(PHOENIX2_4IN1.getPattern()) || model.matches(PHOENIX2_MULTILOW.getPattern()) || model.matches(DRAGON_2H.getPattern());
    }

    public static boolean isDr3Ph3(String model) {
        return model.matches(PHOENIX3_3IN1.getPattern()) || model.matches(PHOENIX3_4IN1.getPattern()) || model.matches(DRAGON_3LNIC.getPattern()) || model.matches(DRAGON_3H.getPattern()) || model.matches(DRAGON_3L.getPattern());
    }

    public static boolean isDragon3LNIC(String model) {
        return model.matches(DRAGON_3LNIC.getPattern());
    }

    /*
     * Check version if it supports Print feature of MFP.
     * return false if given version does not support Print Service feature.
     *
     * @pm_version   specified PM version.
     */
    public static boolean isVersionSupportedMultiPrint(String pm_version) {
        // Only 13- or 12-character versions can return true. Any other length returns false, and
        // null throws NullPointerException.
        boolean isSupported = false;
        if (pm_version.length() == 13) {
            // The last five characters are compared as text with "10310". With four leading
            // digits, "1031A" passes because letters sort above digits, and "1030Z" fails on its
            // fourth character.
            String trimmedVersion = pm_version.subSequence(pm_version.length()-5, pm_version.length()).toString();

            //Condition 1: the first four of the last five characters must be digits
            for(int i=0; i < trimmedVersion.length()-1; ++i) {
                char versionChar = trimmedVersion.charAt(i);
                if(('0' <= versionChar && versionChar <= '9') == false) {
                    return isSupported;
                }
            }
            //Condition 2: the fifth character must be a digit or a letter (a-z, A-Z)
            char versionChar = trimmedVersion.charAt(4);
            if (('0' <= versionChar && versionChar <= '9') || ('A' <= versionChar && versionChar <= 'Z') || ('a' <= versionChar && versionChar <= 'z')) {
                // Condition 3: compare the last 5 characters against the minimum version
                if(trimmedVersion.compareTo(ANYWHERE_MIN_VERSION + '0') >= 0) {
                    isSupported = true;
                }
            }
        }
        else if (pm_version.length() == 12) {
            // Both strings are four digits, so the text comparison orders them like numbers.
            // "1031" passes and "1030" fails.
            String trimmedVersion = pm_version.subSequence(pm_version.length()-4, pm_version.length()).toString();
            // The last 4 characters must be digits
            for(int i=0; i < trimmedVersion.length(); ++i) {
                char versionChar = trimmedVersion.charAt(i);
                if(('0' <= versionChar && versionChar <= '9') == false) {
                    return isSupported;
                }
            }
            // Supported if the version is greater than or equal to the minimum version
            if(trimmedVersion.compareTo(ANYWHERE_MIN_VERSION) >= 0) {
                isSupported= true;
            }
        }
        return isSupported;
    }


    /**
     * Check version if it supports Print feature of MFP.
     * return false if given version does not support Print Service feature.
     *
     * @param  model_name   specified MFP model name.
     * @param  pm_version   specified PM version.
     */
    public static boolean isVersionSupportedMultiPrint(String model_name, String pm_version) {

        // A Caspian model name such as "e-STUDIO3508LP" returns true without checking pm_version.
        // A null model_name throws NullPointerException.
        if (model_name.matches(CASPIAN.getPattern())) { //Caspian is always supported
            return true;
        }
        return isVersionSupportedMultiPrint(pm_version);
    }

    public String getFamily () {
        return family;
    }



    public String getPattern() {
        return modelPattern;
    }
}
