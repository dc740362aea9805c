/*
 * Checks the lookup helpers of three enumeration classes. getEnum finds a constant by name,
 * getEnumList and iterator return the constants in declaration order, and getEnumMap is keyed by
 * name.
 */
package com.nordaren.sje.commons.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.nordaren.sje.commons.runtime.SJEClientTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SJEEnumTest {

    @Test
    void namesLookUpTheirConstantsInDeclarationOrder() {
        // PUB_MEM is found under the name "WES_MEMBER", so lookup names can differ from field
        // names; "LOCALDEV" is not a zone name here.
        assertSame(SJESecurityZoneEnum.PUB_MEM, SJESecurityZoneEnum.getEnum("WES_MEMBER"));
        assertNull(SJESecurityZoneEnum.getEnum("LOCALDEV"));
        assertEquals(Arrays.asList(SJESecurityZoneEnum.INTRANET, SJESecurityZoneEnum.PUB_MEM, SJESecurityZoneEnum.EBIZ), SJESecurityZoneEnum.getEnumList());
        assertSame(SJESecurityZoneEnum.EBIZ, SJESecurityZoneEnum.getEnumMap().get("WES_E_BIZ"));

        assertSame(SJEEnvironmentTypeEnum.TRAINING, SJEEnvironmentTypeEnum.getEnum("TRAINING"));
        // The lower-case "development" finds nothing, so lookups do not ignore case.
        assertNull(SJEEnvironmentTypeEnum.getEnum("development"));
        assertEquals(3, SJEEnvironmentTypeEnum.getEnumMap().size());
        List<Object> types = new ArrayList<>();
        SJEEnvironmentTypeEnum.iterator().forEachRemaining(types::add);
        assertEquals(Arrays.asList(SJEEnvironmentTypeEnum.DEVELOPMENT, SJEEnvironmentTypeEnum.TRAINING, SJEEnvironmentTypeEnum.PRODUCTION), types);

        assertSame(SJEClientTypeEnum.WND_CLIENT, SJEClientTypeEnum.getEnum("WND_CLIENT"));
        assertEquals(6, SJEClientTypeEnum.getEnumList().size());
        // Index 5 is the last of the six client types, and its name is "EJB".
        assertEquals("EJB", ((SJEClientTypeEnum) SJEClientTypeEnum.getEnumList().get(5)).getName());
        assertSame(SJEClientTypeEnum.WEB, SJEClientTypeEnum.getEnumMap().get("WEB"));
    }
}
