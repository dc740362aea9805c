package com.nordaren.sje.commons.runtime;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instances register by name with the commons-lang Enum base class when constructed. getEnumList
 * and iterator return them in declaration order.
 */
public class SJEClientTypeEnum extends org.apache.commons.lang.enums.Enum {

    private static final long serialVersionUID = 1L;

    public static final SJEClientTypeEnum JAVA_CLIENT = new SJEClientTypeEnum("JAVA_CLIENT");
    public static final SJEClientTypeEnum J2EE_CLIENT = new SJEClientTypeEnum("J2EE_CLIENT");
    public static final SJEClientTypeEnum WLP_CLIENT = new SJEClientTypeEnum("WLP_CLIENT");
    public static final SJEClientTypeEnum WND_CLIENT = new SJEClientTypeEnum("WND_CLIENT");
    public static final SJEClientTypeEnum WEB = new SJEClientTypeEnum("WEB");
    public static final SJEClientTypeEnum EJB = new SJEClientTypeEnum("EJB");

    /**
     * The constructor is private, so the six constants below are the only instances.
     */
    private SJEClientTypeEnum(String aClientType) {
        super(aClientType);
    }

    /**
     * @param aClientType - client type literal
     * @return ClientTypeEnum enumeration instance
     */
    public static SJEClientTypeEnum getEnum(String aClientType) {
        // Returns null for a name that matches none of the constants; the lookup is
        // case-sensitive.
        return (SJEClientTypeEnum) getEnum(SJEClientTypeEnum.class, aClientType);
    }

    /**
     *
     * @return map with all defined names/instances of client type enumeration
     */
    @SuppressWarnings("unchecked")
    public static Map getEnumMap() {
        return getEnumMap(SJEClientTypeEnum.class);
    }

    /**
     *
     * @return list with all defined instances of client type enumeration
     */
    @SuppressWarnings("unchecked")
    public static List getEnumList() {
        return getEnumList(SJEClientTypeEnum.class);
    }

    /**
     *
     * @return iterator over all instances
     */
    @SuppressWarnings("unchecked")
    public static Iterator iterator() {
        return iterator(SJEClientTypeEnum.class);
    }
}
