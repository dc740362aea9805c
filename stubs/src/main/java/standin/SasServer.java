/*
 * Stands in for the CSIv2 security service of an application server (a host): a server request
 * interceptor that reads the SAS EstablishContext (service context 15) of each request, keeps the
 * LTPA token inside its GSS initial context token, and answers NO_PERMISSION for the tokens refuse names.
 */
package standin;

import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class SasServer extends LocalObject implements ORBInitializer, ServerRequestInterceptor {

    private static final long serialVersionUID = 1L;

    /** The LTPA token (Base64) of the latest request, null where it carried none. */
    public static volatile String receivedToken;
    public static final AtomicInteger REQUESTS = new AtomicInteger();
    /** Which tokens are refused; none by default. */
    public static volatile Predicate<String> refuse = token -> false;

    private Codec codec;

    public void pre_init(ORBInitInfo info) {
        try {
            codec = info.codec_factory().create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
            info.add_server_request_interceptor(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void receive_request_service_contexts(ServerRequestInfo ri) {
        REQUESTS.incrementAndGet();
        receivedToken = null;
        try {
            byte[] data = ri.get_request_service_context(15).context_data;
            SASContextBody body = SASContextBodyHelper.extract(codec.decode_value(data, SASContextBodyHelper.type()));
            receivedToken = Base64.getEncoder().encodeToString(innerToken(body.establish_msg().client_authentication_token));
        } catch (org.omg.CORBA.BAD_PARAM noContext) {
            // a request without a SAS context
        } catch (Exception e) {
            throw new NO_PERMISSION("unreadable SAS context: " + e);
        }
        if (refuse.test(receivedToken)) {
            throw new NO_PERMISSION("LTPA token refused");
        }
    }

    /** The token inside the RFC 2743 framing: 0x60, DER length, DER mechanism OID, token. */
    private static byte[] innerToken(byte[] gss) {
        if (gss[0] != 0x60) {
            throw new IllegalArgumentException("not a GSS initial context token");
        }
        int i = 1;
        i += (gss[i] & 0x80) == 0 ? 1 : 1 + (gss[i] & 0x7f);
        i += 2 + gss[i + 1];
        return Arrays.copyOfRange(gss, i, gss.length);
    }

    public void post_init(ORBInitInfo info) {
    }

    public void receive_request(ServerRequestInfo ri) {
    }

    public void send_reply(ServerRequestInfo ri) {
    }

    public void send_exception(ServerRequestInfo ri) {
    }

    public void send_other(ServerRequestInfo ri) {
    }

    public String name() {
        return "SasServer";
    }

    public void destroy() {
    }
}
