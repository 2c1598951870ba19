package com.privera.xiugao.utils.alipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds and signs the order string Alipay's app pay (PayTask.payV2) takes.
 */
public class OrderInfoUtil2_0 {

    /**
     * The parameters as "key=value&..." in key order, each value URL-encoded (UTF-8).
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order, the same order getSign signs in; a null key throws.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * Signs the parameters, sorted by key and joined as plain "key=value&...", with the PKCS8
     * private key rsaKey (Base64): SHA256withRSA when rsa2, else SHA1withRSA.
     *
     * @return "sign=" and the URL-encoded Base64 signature
     * @throws IllegalArgumentException if rsaKey is empty or not a usable RSA private key
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            // Values go in raw here, unlike buildOrderParam: the signature covers the unencoded
            // values.
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(content.toString().getBytes("UTF-8"));
            // Base64 can contain '+', '/' and '=', so the signature is URL-encoded to survive as a
            // query value.
            return "sign=" + encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException("cannot sign the order with the given key", e);
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder turns a space into '+', as in form encoding.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
