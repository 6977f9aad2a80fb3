/*
 * Empty type that Envelope uses to hold a call's failure; inside this package the name hides
 * java.lang.Error.
 */
package com.talvirio.guard.rpc;

public class Error {
}
