package com.nordaren.sje.commons.version;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Version details from project Apache Xerces.
 *
 * The version number is read from the field <i>fVersion</i> of the Xerces Version class,
 * if that class can be loaded. Otherwise the version stays "unknown".
 */
public class SJEXercesVersion implements SJEVersion {

    static final String COMPONENT_NAME = "Apache Xerces";

    /**
     * Set only by the static initializer below, before any instance exists.
     */
    private static String sVersionNumber = "unknown";
    static final String BUILD_DATE       = "unknown";




    /*==============================================================> log ===*/
    private static final Logger log = LoggerFactory.getLogger(SJEXercesVersion.class);



    static {
        try {
            // Any exception, such as a missing class or field, is only logged at debug level and
            // leaves "unknown".
            Class xercesVersionClass = SJEXercesVersion.class.getClassLoader().loadClass("org.apache.xerces.impl.Version");
            Field xercesVersionField = xercesVersionClass.getField("fVersion");
            sVersionNumber  = (String)(xercesVersionField.get(null));
        }
        catch (Exception e) {
            // log is declared above this block because static initializers run in text order.
            // Declared below, it would still be null here.
            log.debug("Cannot query Xerces version ({})", e);
        }

        // Publish the version info as a system property named after this package
        System.setProperty(SJEXercesVersion.class.getPackage().getName(),
                           COMPONENT_NAME + "  " + sVersionNumber+ "  (Build date: " + BUILD_DATE + ")");
    }



    /*====================================================> Methods  =====*/
    @Override
    public String getComponentName() {
        return COMPONENT_NAME;
    }

    @Override
    public String getVersionNumber() {
        return sVersionNumber;
    }

    @Override
    public String getBuildDate() {
        return BUILD_DATE;
    }

}
