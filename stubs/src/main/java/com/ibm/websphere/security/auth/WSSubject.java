/*
 * Stand-in for the WebSphere class com.ibm.websphere.security.auth.WSSubject (the application
 * server is a host): the caller is the first principal of the JAAS Subject of the current
 * access-control context.
 */
package com.ibm.websphere.security.auth;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

public final class WSSubject {

    private WSSubject() {
    }

    @SuppressWarnings("removal")
    public static String getCallerPrincipal() {
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject == null) {
            return null;
        }
        Iterator<Principal> principals = subject.getPrincipals().iterator();
        return principals.hasNext() ? principals.next().getName() : null;
    }
}
