package com.selletor.dse.ebridge.acme.common.mfp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One setting a device offers (for example "Color" or "MediaSize") with its allowed options and
 * the index of the default one.
 */
public class Feature implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final ArrayList<FeatureOption> options;
    /**
     * 0 is the first option; setDefaultIndex does not check it against the number of options.
     */
    private int defaultIndex = 0;

    public Feature(String name, ArrayList<FeatureOption> options) {
        this.name = name;
        // A null list becomes an empty one, so getOptions never returns null.
        this.options = options != null ? options : new ArrayList<FeatureOption>();
    }

    public String getName() {
        return name;
    }

    public ArrayList<FeatureOption> getOptions() {
        // The live list is returned, so callers' changes alter this feature.
        return options;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    @Override
    public String toString() {
        return name + options;
    }
}
