package com.solladex.applock.sms.util;

/**
 * Exceptions for when the encrypter is uninitialized.
 */
public class InvalidEncrypterException extends RuntimeException {
    /**
     * Fixed so the serialized form stays stable.
     */
    private static final long serialVersionUID = -1709666714042537187L;
}
