/*
 * Stands in for the VOD service: the request signature it checks on GetPlayInfo.
 */
package com.privera.xiugao.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The VOD request signature: every query parameter but Signature, sorted by name, each name and
 * value percent-encoded and joined as name=value with "&"; the string to sign is
 * "GET&%2F&" + percentEncode(that query); the signature is Base64(HMAC-SHA1(AccessKeySecret + "&",
 * string to sign)).
 */
public class VodSignature {

    public static String sign(Map<String, String> params, String accessKeySecret) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (param.getKey().equals("Signature")) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(percentEncode(param.getKey())).append('=').append(percentEncode(param.getValue()));
        }
        String stringToSign = "GET&" + percentEncode("/") + "&" + percentEncode(query.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** UTF-8 percent-encoding that leaves only A-Z a-z 0-9 - _ . ~ as they are. */
    public static String percentEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
