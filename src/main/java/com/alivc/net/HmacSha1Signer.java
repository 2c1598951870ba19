package com.alivc.net;

import android.util.Base64;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class defines a simple interface to sign a byte array of data using the
 * HMAC SHA1 signature.
 *
 */
public class HmacSha1Signer {
    
    /**
     * Computes RFC 2104-compliant HMAC signature.
     * 
     * @throws java.security.SignatureException
     */
    public static String hmacSha1(String data, String key) throws SignatureException {
        try {
            // The key and data use getBytes() with the platform default charset, not UTF-8, so
            // non-ASCII input can give a different signature on other platforms.
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");

            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(data.getBytes());
            return base64Encode(rawHmac);

        } catch (Exception e) {
            // Any failure, including a null key or data, is rethrown as a SignatureException.
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }

    /**
     * Base64 encodes a byte array.
     */
    public static String base64Encode(byte[] digest) {
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
