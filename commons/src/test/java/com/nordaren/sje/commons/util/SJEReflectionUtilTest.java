/*
 * Tests the reflection helpers: calling instance and static methods, instantiating classes through
 * a chosen constructor, loading classes by name and collecting interfaces. Failures, including an
 * exception thrown by the called method itself, come back as SJEComponentException, while
 * testGetClass returns null instead. The nested Base and Derived types form a known two-level
 * hierarchy with one interface at each level.
 */
package com.nordaren.sje.commons.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordaren.sje.commons.exception.SJEComponentException;

import java.io.Serializable;
import java.util.RandomAccess;

import org.junit.jupiter.api.Test;

class SJEReflectionUtilTest {

    public static class Base implements Serializable {
    }

    /**
     * The single String constructor lets a test see, through the stored name, that the constructor
     * received the given argument.
     */
    public static class Derived extends Base implements RandomAccess {
        public final String name;

        public Derived(String name) {
            this.name = name;
        }
    }

    @Test
    void invokesMethodsAndWrapsFailures() throws Exception {
        assertEquals("abcd", SJEReflectionUtil.invokeMethod("abc", "concat", new Class[] {String.class}, new Object[] {"d"}));
        assertEquals(12, SJEReflectionUtil.invokeStaticMethod(Integer.class, "parseInt", new Class[] {String.class}, new Object[] {"12"}));
        // The NumberFormatException thrown inside parseInt is wrapped, and the message names only
        // the method and the class.
        SJEComponentException e = assertThrows(SJEComponentException.class,
                () -> SJEReflectionUtil.invokeStaticMethod(Integer.class, "parseInt", new Class[] {String.class}, new Object[] {"x"}));
        assertEquals("Error calling method: 'parseInt' on class: 'java.lang.Integer'", e.getMessage());
        assertThrows(SJEComponentException.class, () -> SJEReflectionUtil.invokeMethod("abc", "nope", new Class[0], new Object[0]));
    }

    @Test
    void instantiatesByArgumentTypesOrGivenTypes() throws Exception {
        // With null parameter types, the constructor is chosen from the runtime classes of the
        // arguments, here String.
        Derived d = (Derived) SJEReflectionUtil.instantiateClass(Derived.class.getName(), null, new Object[] {"x"});
        assertEquals("x", d.name);
        assertInstanceOf(Base.class, SJEReflectionUtil.instantiateClass(Base.class, null, null));
        assertEquals(1, SJEReflectionUtil.getConstructor(Derived.class.getName(), new Class[] {String.class}).getParameterCount());
        // Two declared parameter types against one argument are rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> SJEReflectionUtil.instantiateClass(Derived.class, new Class[] {String.class, String.class}, new Object[] {"x"}));
        // A null argument gives no runtime class to match a constructor on, so the search fails
        // with a message beginning 'Constructor for arguments'.
        SJEComponentException e = assertThrows(SJEComponentException.class,
                () -> SJEReflectionUtil.instantiateClass(Derived.class, null, new Object[] {null}));
        assertTrue(e.getMessage().startsWith("Constructor for arguments"), e.getMessage());
    }

    @Test
    void loadsClassesAndCollectsInterfaces() throws Exception {
        assertEquals(String.class, SJEReflectionUtil.getClass("java.lang.String"));
        assertThrows(SJEComponentException.class, () -> SJEReflectionUtil.getClass("no.such.Type"));
        assertNull(SJEReflectionUtil.testGetClass("no.such.Type"));
        assertTrue(SJEReflectionUtil.isClassPresent("java.lang.String"));
        assertFalse(SJEReflectionUtil.isClassPresent("no.such.Type"));
        // The class's own interfaces come first, then those of its superclass: RandomAccess from
        // Derived, then Serializable from Base.
        assertArrayEquals(new Class[] {RandomAccess.class, Serializable.class}, SJEReflectionUtil.getAllInterfaces(Derived.class));
        // Object has neither a superclass nor interfaces, which bounds the upward walk.
        assertFalse(SJEReflectionUtil.hasSuperClass(Object.class));
        assertFalse(SJEReflectionUtil.hasInterfaces(Object.class));
        assertTrue(SJEReflectionUtil.hasInterfaces(Base.class));
    }
}
