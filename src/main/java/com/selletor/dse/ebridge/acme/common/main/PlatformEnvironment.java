/*
 * Holds one process-wide platform description behind getInstance, which installs the default
 * implementation on first use. setInstance replaces it. Passing null makes the next getInstance
 * create a new default. The default reports no restriction, allows browsing and printing, and
 * takes its name from the static platformName field.
 */
package com.selletor.dse.ebridge.acme.common.main;

/**
 * Describes the platform the app runs on. A default implementation is used unless another one is set.
 */
public abstract class PlatformEnvironment {

    private static PlatformEnvironment instance = null;

    private static String platformName = null;

    static String readPlatformName() {
        return platformName;
    }

    public static PlatformEnvironment getInstance() {

        if (instance == null) {
            setInstance(new DefaultPlatformEnvironment());
        }
        return instance;
    }

    public static void setInstance(PlatformEnvironment pe) {
        instance = pe;
    }

    abstract public String getName();

    abstract public boolean isRestricted();

    abstract public boolean canBrowseFiles();

    abstract public boolean canPrint();

    public static class DefaultPlatformEnvironment extends PlatformEnvironment {
        @Override
        public String getName() {
            return readPlatformName();
        }

        @Override
        public boolean isRestricted() {
            return false;
        }

        @Override
        public boolean canBrowseFiles() { return true; }

        @Override
        public boolean canPrint() { return true; }
    }
}
