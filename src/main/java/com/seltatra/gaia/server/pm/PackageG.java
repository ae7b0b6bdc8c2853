/*
 * Gives an imported package's state as an enum whose isRightState separates the one runnable value
 * from the four failure values.
 */
package com.seltatra.gaia.server.pm;

/**
 * A package imported into the engine. Its callers read only the state it is in.
 */
public class PackageG {
    public enum StateCode {
        DEFAULT, INSTALL_ERROR, PACKAGE_DAMAGED, HELPER_NO_INSTALL, HELPER_NO_REL_START;

        /**
         * Only DEFAULT is a state in which the guest can run.
         */
        public boolean isRightState() {
            return this == DEFAULT;
        }
    }
}
