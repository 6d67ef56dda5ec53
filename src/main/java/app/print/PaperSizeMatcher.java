package app.print;

import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;

import java.util.Objects;

/**
 * One "SupportedSize" rule of a device family's CustomPaperSize entry in the settings plist: the
 * named dimension ("Width" or "Height") must lie in [lower, upper], given in the rule's units
 * ("mm" or "inch"). A missing bound does not limit.
 */
public class PaperSizeMatcher {
    private final String units;
    private final String dimension;
    private final Double lower;
    private final Double upper;

    public PaperSizeMatcher(String units, String dimension, Double lower, Double upper) {
        this.units = units;
        this.dimension = dimension;
        this.lower = lower;
        this.upper = upper;
    }

    public boolean matches(CustomPaperSize size) {
        // Any dimension other than "Width" (case ignored) tests the height.
        double value = dimension.equalsIgnoreCase("Width") ? size.width : size.height;
        // Units starting with "mm" or "milli" mean millimetres; all others are taken as inches.
        boolean ruleInMm = units.toLowerCase().startsWith("mm") || units.toLowerCase().startsWith("milli");
        // Converts the size into the rule's units. For example, 8.5 inch is 215.9 mm.
        if (ruleInMm && size.unit == CustomPaperSize.UNIT_INCH) {
            value = value * 25.4;
        } else if (!ruleInMm && size.unit != CustomPaperSize.UNIT_INCH) {
            value = value / 25.4;
        }
        // Both bounds are inclusive.
        return (lower == null || value >= lower) && (upper == null || value <= upper);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PaperSizeMatcher)) {
            return false;
        }
        PaperSizeMatcher other = (PaperSizeMatcher) o;
        // Rules with the same units, dimension and bounds are equal, including null bounds.
        return Objects.equals(units, other.units) && Objects.equals(dimension, other.dimension)
                && Objects.equals(lower, other.lower) && Objects.equals(upper, other.upper);
    }

    @Override
    public int hashCode() {
        return Objects.hash(units, dimension, lower, upper);
    }
}
