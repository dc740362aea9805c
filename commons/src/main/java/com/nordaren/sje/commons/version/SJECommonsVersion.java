/*
 * Reports a fixed component name, version number and build date for the commons component through
 * the SJEVersion interface, each returned as a constant string.
 */
package com.nordaren.sje.commons.version;

public class SJECommonsVersion implements SJEVersion {

    /**
     * Package-private, so code in this package can read it without creating an instance.
     */
    static final String COMPONENT_NAME = "SR_SJE_Commons";

    // *** Caution: v_major_minor_buildNo = v_2_5_3 ***
    static final String VERSION_NUMBER = "v_3_1_2";

    static final String BUILD_DATE = "13.10.2017";


    /*====================================================> Methods  =====*/
    @Override
    public String getComponentName() {
        return COMPONENT_NAME;
    }

    @Override
    public String getVersionNumber() {
        return VERSION_NUMBER;
    }

    @Override
    public String getBuildDate() {
        return BUILD_DATE;
    }

}
