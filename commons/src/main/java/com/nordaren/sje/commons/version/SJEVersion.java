package com.nordaren.sje.commons.version;

/**
 * Version classes listed in the properties files are created by name, so they need a public
 * no-argument constructor.
 */
public interface SJEVersion {

    /**
     * Returns the version's component name.<br>
     * For example, <i>SJE_Commons</i>.
     * @return component name
     */
    String getComponentName();

    /**
     * Returns the version number of component.<br>
     * For example, <i>v_2_3_4</i>.
     * @return version number
     */
    String getVersionNumber();

    /**
     * Returns the build date of component.
     * @return build date
     */
    String getBuildDate();

}
