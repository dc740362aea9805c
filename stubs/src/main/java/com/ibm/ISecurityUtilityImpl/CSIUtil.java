/*
 * Stand-in for the WebSphere class com.ibm.ISecurityUtilityImpl.CSIUtil (a host class no registry
 * serves): the ORB's CDR encapsulation 1.2 Codec, and the RFC 2743 section 3.1 framing of a GSS
 * initial context token.
 */
package com.ibm.ISecurityUtilityImpl;

import java.io.ByteArrayOutputStream;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;
import org.omg.CORBA.ORB;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.Security.OpaqueHolder;

public class CSIUtil {

    private static Codec codec;

    /** Made on first use: instances are created while the ORB is still initialising. */
    public synchronized Codec getCodec() throws Exception {
        if (codec == null) {
            ORB orb = ORB.init(new String[0], null);
            CodecFactory factory = CodecFactoryHelper.narrow(orb.resolve_initial_references("CodecFactory"));
            codec = factory.create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
        }
        return codec;
    }

    /** 0x60, the DER length, the DER mechanism OID (dotted form), then the token bytes. */
    public byte[] create_gss_initial_context_token(String oid, OpaqueHolder token) throws GSSException {
        byte[] mechanism = new Oid(oid).getDER();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x60);
        int length = mechanism.length + token.value.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int octets = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
            out.write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.write(mechanism, 0, mechanism.length);
        out.write(token.value, 0, token.value.length);
        return out.toByteArray();
    }
}
