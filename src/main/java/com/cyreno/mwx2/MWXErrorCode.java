/*
 * Failure kinds an ad response reports; a served ad leaves it null.
 */
package com.cyreno.mwx2;

public enum MWXErrorCode {
    NO_FILL,
    INTERNAL_ERROR,
    SERVER_ERROR
}
