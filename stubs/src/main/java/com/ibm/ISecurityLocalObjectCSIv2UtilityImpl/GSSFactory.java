/*
 * Stand-in for the WebSphere class com.ibm.ISecurityLocalObjectCSIv2UtilityImpl.GSSFactory (a host
 * class no registry serves): holds one GSS mechanism OID and gives tokens the framing CSIv2 carries.
 */
package com.ibm.ISecurityLocalObjectCSIv2UtilityImpl;

import com.ibm.ISecurityUtilityImpl.CSIUtil;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;
import org.omg.Security.OpaqueHolder;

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

    /** A token already framed (tag 0x60) is carried as it is; any other is framed with this OID. */
    public byte[] encodeGSSToken(byte[] token) throws GSSException {
        if (token.length > 0 && token[0] == 0x60) {
            return token;
        }
        return new CSIUtil().create_gss_initial_context_token(oid.toString(), new OpaqueHolder(token));
    }
}
