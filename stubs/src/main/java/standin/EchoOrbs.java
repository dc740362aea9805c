/*
 * Stands in for the application server that hosts the interceptors (a host): a Yoko server ORB on
 * 127.0.0.1 with one servant, and a Yoko client ORB that calls it. Each ORB loads the given
 * ORBInitializers by name, as an application server does; the server ORB runs thread_per_client,
 * so its interceptors and the servant share a thread.
 */
package standin;

import java.util.Properties;
import java.util.function.Supplier;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** The servant answers "echo" with what the supplier reads on the server side. */
public class EchoOrbs implements AutoCloseable {

    private final ORB server;
    private final ORB client;
    private final org.omg.CORBA.Object target;

    public EchoOrbs(Class<?>[] serverInitializers, Class<?>[] clientInitializers, Supplier<String> answer) throws Exception {
        Properties serverProps = props(serverInitializers);
        serverProps.setProperty("yoko.orb.oa.conc_model", "thread_per_client");
        serverProps.setProperty("yoko.orb.oa.endpoint", "iiop --host 127.0.0.1");
        server = ORB.init(new String[0], serverProps);
        POA poa = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        DynamicImplementation servant = new DynamicImplementation() {
            @Override
            public void invoke(ServerRequest request) {
                request.arguments(server.create_list(0));
                org.omg.CORBA.Any result = server.create_any();
                String value = answer.get();
                result.insert_string(value == null ? "<none>" : value);
                request.set_result(result);
            }

            @Override
            public String[] _all_interfaces(POA poa, byte[] objectId) {
                return new String[] {"IDL:nordaren/Echo:1.0"};
            }
        };
        String ior = server.object_to_string(poa.servant_to_reference(servant));
        client = ORB.init(new String[0], props(clientInitializers));
        target = client.string_to_object(ior);
    }

    private static Properties props(Class<?>[] initializers) {
        Properties props = new Properties();
        for (Class<?> initializer : initializers) {
            props.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." + initializer.getName(), "");
        }
        return props;
    }

    /** Calls "echo" and gives what the servant answered. */
    public String call() {
        org.omg.CORBA.Request request = target._request("echo");
        request.set_return_type(client.get_primitive_tc(TCKind.tk_string));
        request.invoke();
        if (request.env().exception() != null) {
            throw (RuntimeException) request.env().exception();
        }
        return request.return_value().extract_string();
    }

    @Override
    public void close() {
        client.destroy();
        server.destroy();
    }
}
