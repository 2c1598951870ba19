/*
 * Unchecked exception carrying no message, cause or fields of its own.
 */
package com.privera.xiugao.api;

public class ApiException extends RuntimeException {
}
