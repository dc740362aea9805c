/*
 * Enumerates the server kinds WND and WLP, plus an UNKNOWN constant.
 */
package com.nordaren.sje.commons.runtime;

public enum AppserverType {

    UNKNOWN,
    WND,
    WLP;
}
