package com.nordaren.sje.security.authent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.nordaren.StandIns;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(StandIns.class)
class CDHelperTest {

    @Test
    void bootstrapPropertiesOfTheEnvironmentAreRead() throws Exception {
        // System.out is swapped for a buffer and restored in finally, so a failing main does not
        // leave output redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            CDHelper.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main prints each name = value pair on its own line, and the output ends with a line
        // separator.
        assertEquals(String.join(System.lineSeparator(),
                "authentication.spnego.spn = HTTP/sts.example",
                "authentication.spnego.url = http://127.0.0.1:3880/spnego",
                "authentication.security.server.url = corbaloc:iiop:127.0.0.1:2809",
                "starnet.password-change-url = http://127.0.0.1:3880/password-change", ""), printed.toString());
        assertEquals("EXPERIMENTAL", TokenFactory.getEnvironment());
        assertEquals("http://127.0.0.1:3880/sts", CDHelper.getBasicAuthSTSURL());

        assertEquals("http://127.0.0.1:3880/sts", CDHelper.readBootstrapProperty("authentication.basic-auth.sts.url"));
        // An unknown name gives null, and a name containing an asterisk does not match the
        // existing authentication entries.
        assertNull(CDHelper.readBootstrapProperty("no.such.name"));
        assertNull(CDHelper.readBootstrapProperty("authentication.*"));
    }
}
