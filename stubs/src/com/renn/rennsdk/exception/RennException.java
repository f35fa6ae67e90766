// Stand-in for the Renren SDK's RennException: a request that could not be sent.
package com.renn.rennsdk.exception;

public class RennException extends Exception {

    private static final long serialVersionUID = 1L;

    public RennException(String message) {
        super(message);
    }
}
