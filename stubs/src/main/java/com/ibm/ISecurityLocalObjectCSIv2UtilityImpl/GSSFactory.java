/*
 * Stand-in for the WebSphere class com.ibm.ISecurityLocalObjectCSIv2UtilityImpl.GSSFactory (a host
 * class no registry serves): holds one GSS mechanism OID; the token CSIUtil frames is carried as it is.
 */
package com.ibm.ISecurityLocalObjectCSIv2UtilityImpl;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public class GSSFactory {

    private final Oid oid;

    /** @param oid the mechanism, as "oid:1.2.3" or "1.2.3". */
    public GSSFactory(String oid) {
        try {
            this.oid = new Oid(oid.startsWith("oid:") ? oid.substring(4) : oid);
        } catch (GSSException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public Oid getOID() {
        return oid;
    }

    /** The initial context token, already framed by CSIUtil, is what CSIv2 carries. */
    public byte[] encodeGSSToken(byte[] token) {
        return token;
    }
}
