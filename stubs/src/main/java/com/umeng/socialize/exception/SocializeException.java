/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): a social sign-in failure.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
