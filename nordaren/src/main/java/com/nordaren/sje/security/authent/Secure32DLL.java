package com.nordaren.sje.security.authent;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Secure32DLL is a Java interface to the secur32.dll library on the local
 * machine. This class is made specifically for the retrieving of a SPNEGO token
 * for the currently logged in user.
 * 
 */
public class Secure32DLL {
    
    private static final String className = Secure32DLL.class.getName();
    private static final Logger logger = Logger.getLogger(className);    
    
    static {
        // Binds the native methods declared in this class to secur32 when the class is
        // initialised; if the library cannot be loaded, the first use of the class fails.
        Native.register("secur32");
    }

    private static final Pointer NULL = Pointer.NULL;
    private static final NativeLong Long0 = new NativeLong(0);
    private static final NativeLong SECPKG_CRED_OUTBOUND = new NativeLong(2);
    private static final WString PACKAGE_NEGOTIATE = new WString("Negotiate");

    /**
     * Passed in as the buffer capacity; after the call the buffer size field holds the actual
     * token length.
     */
    private static final int BUFFER_SIZE = 16 * 1024; // 16KB buffer for the SPNEGO token
    private static final NativeLong SECBUFFER_VERSION = Long0;
    private static final NativeLong SECBUFFER_TOKEN = new NativeLong(2);
    private static final NativeLong SECURITY_NATIVE_DREP = new NativeLong(16);

    private static final int SEC_E_OK = 0;
    private static final int SEC_I_CONTINUE_NEEDED = 0x00090312;
    /**
     * This literal exceeds Integer.MAX_VALUE, so as an int it is negative (-2146893053);
     * Integer.toHexString still logs it as "80090303".
     */
    private static final int SEC_E_TARGET_UNKNOWN = 0x80090303;

    public static class SecHandle extends Structure {
        // This structure maps to the SecHandle structure in SSPI. It's used as
        // a reference to things like credentials & security context.
        public Pointer lower;
        public Pointer upper;
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] { "lower", "upper" });
        }
    }

    public static class Timestamp extends Structure {
        // This structure maps to the TimeStamp structure in SSPI.
        public NativeLong low;
        public NativeLong high;
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] { "low", "high" });
        }
    }

    /**
     * Descriptor for a single buffer. bufferArrayPointer points at the SecBuffer's own native
     * memory. Because the descriptor is passed as a raw Pointer, JNA does not sync it, so write()
     * is needed before the call and read() after.
     */
    public static class SecBufferDesc extends Structure {

        public static class SecBuffer extends Structure {
            public NativeLong bufferSize;
            public NativeLong bufferType = SECBUFFER_TOKEN;
            public Pointer bufferPointer;
            /**
             * bufferSize means capacity on input and token length on output.
             */
            public SecBuffer(long size) {
                bufferSize = new NativeLong(size);
                bufferPointer = new Memory(size);
            }
            protected List<String> getFieldOrder() {
                return Arrays.asList(new String[] { "bufferSize", "bufferType", "bufferPointer" });
            }
        }

        public NativeLong version = SECBUFFER_VERSION;
        public NativeLong nBuffers;
        public Pointer bufferArrayPointer;
        private SecBuffer buffer;

        public SecBufferDesc(long size) {
            buffer = new SecBuffer(size);
            nBuffers = new NativeLong(1);
            bufferArrayPointer = buffer.getPointer();
        }

        public int getTokenSize() {
            return buffer.bufferSize.intValue();
        }

        /**
         * Meaningful only after read(); before that it returns all capacity bytes.
         */
        public byte[] getToken() {
            return buffer.bufferPointer.getByteArray(0, getTokenSize());
        }

        public void setToken(byte[] token) {
            buffer.bufferPointer.write(0, token, 0, token.length);
        }

        public void write() {
            super.write();
            buffer.write();
        }

        public void read() {
            super.read();
            buffer.read();
        }

        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] { "version", "nBuffers", "bufferArrayPointer" });
        }
    }

    /**
     * Interface to Windows AcquireCredentialsHandle method.
     * 
     */
    private static native int AcquireCredentialsHandleW(WString principal, WString packageName, NativeLong credentialUse,
            Pointer logonId, Pointer authData, Pointer getKeyFn, Pointer getKeyArgument, SecHandle credential,
            Timestamp expiry);

    /**
     * Interface to Windows InitializeSecurityContext method.
     * 
     */
    private static native int InitializeSecurityContextW(Pointer credential, Pointer inContext, WString targetName,
            NativeLong contextReq, NativeLong reserved1, NativeLong targetDataRep, Pointer input, NativeLong reserved2,
            Pointer newContext, Pointer output, Pointer contextAttr, Pointer expiry);

    /**
     * Interface to Windows FreeCredentialsHandle method.
     * 
     */
    private static native int FreeCredentialsHandle(Pointer credential);

    /**
     * Interface to Windows DeleteSecurityContext method.
     * 
     */
    private static native int DeleteSecurityContext(Pointer context);

    /**
     * Get a SPNEGO token from Windows for the current user, which we can use as
     * credentials in our client-side SPNEGO authentication to an external web
     * application.
     * 
     * 
     * @param servicePrincipalName
     *            Service Principal Name of the external web application, for
     *            which we want the token. Example: "HTTP/backend.example".
     * @return byte[] with the SPNEGO token
     * @throws Exception
     */
    public static byte[] getSPNEGOToken(String servicePrincipalName) throws Exception {
    	final String methodName = "getSPNEGOToken()";
        // Write message to log
    	if (logger.isLoggable(Level.FINE)) {
    		String logMsg = "Retrieving SPNEGO token from Windows for current user and SPN '" + servicePrincipalName + "'.";
    		logger.logp(Level.FINE, className, methodName, logMsg);
    	}
        // Get the credentials handle for the current user on the local machine
        SecHandle credential = new SecHandle();
        Timestamp expiry = new Timestamp();
        // A null principal selects the current logon user. Outbound is used because the token is
        // sent to a server. A failure here throws before the try, so there is no handle to free.
        int status = AcquireCredentialsHandleW(null, PACKAGE_NEGOTIATE, SECPKG_CRED_OUTBOUND, NULL, NULL, NULL, NULL, credential, expiry);
        if (status != SEC_E_OK) {
            String logMsg = "Error acquiring credentials handle from Windows: status = " + Integer.toHexString(status);
            logger.logp(Level.SEVERE, className, methodName, logMsg);
            throw new Exception(logMsg);
        }
        try {
            // Initialize the security context of the credentials handle to get the SPNEGO token
            WString wspn = new WString(servicePrincipalName);
            SecHandle newContext = new SecHandle();
            SecBufferDesc outBufferDesc = new SecBufferDesc(BUFFER_SIZE);
            outBufferDesc.write();
            // A null input context and no input buffer make this the first leg. The context
            // attributes are written to a discarded 4-byte block, and the expiry from the acquire
            // call is overwritten.
            status = InitializeSecurityContextW(credential.getPointer(), NULL, wspn, Long0, Long0, SECURITY_NATIVE_DREP, NULL,
                    Long0, newContext.getPointer(), outBufferDesc.getPointer(), new Memory(4), expiry.getPointer());
            // Checked before the generic test so that an unknown SPN gets its own message.
            if (status == SEC_E_TARGET_UNKNOWN) {
                String logMsg = "Error initializing security context, SPN unknown: '" + servicePrincipalName + "', status = " + Integer.toHexString(status); 
                logger.logp(Level.SEVERE, className, methodName, logMsg);
                throw new Exception(logMsg);
            }
            // CONTINUE_NEEDED is accepted because the first leg yields a token even though the
            // exchange is not finished; only this first token is returned.
            if (status != SEC_E_OK && status != SEC_I_CONTINUE_NEEDED) {
                String logMsg = "Error initializing security context: status = " + Integer.toHexString(status); 
                logger.logp(Level.SEVERE, className, methodName, logMsg);
                throw new Exception(logMsg);
            }
            newContext.read();
            outBufferDesc.read();
            // The token lies in our own buffer, so the context, needed only for further legs, goes now.
            DeleteSecurityContext(newContext.getPointer());
            // An OK status without an output token is still treated as an error.
            if (outBufferDesc.getTokenSize() <= 0) {
                String logMsg = "Error initializing security context: returned empty token, status = " + Integer.toHexString(status);
                logger.logp(Level.SEVERE, className, methodName, logMsg);
                throw new Exception(logMsg);
            }
	    	if (logger.isLoggable(Level.FINE)) {
	    		String logMsg = "Successfully retrieved SPNEGO token from Windows for current user and SPN '" + servicePrincipalName + "'.";
	    		logger.logp(Level.FINE, className, methodName, logMsg);
	    	}
            return outBufferDesc.getToken();
        } finally {
            // Runs on every path once acquisition has succeeded, including when an exception is
            // thrown.
            FreeCredentialsHandle(credential.getPointer());
        }
    }
    
}
