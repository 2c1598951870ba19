/*
 * Turns request parameters into a signed query URL. Both maps are percent-encoded into key=value
 * pairs, which are sorted and joined with '&'. That query, the HTTP method and an encoded '/' form
 * the string to sign. It is HMAC-SHA1 signed with the secret plus '&' and appended as the
 * Signature parameter. The instance holds only the secret, so one builder can sign many requests.
 */
package com.alivc.net;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SignedUrlBuilder {

    private static final String TAG = "c";

    private String        accessKeySecret;

    public SignedUrlBuilder(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    private String hmacSign(String accessSecret, String stringToSign) {

        String signature = "";
        try {
            // The signing key is the secret with '&' appended; on failure the error is logged and
            // an empty signature is returned.
            signature = HmacSha1Signer.hmacSha1(stringToSign, accessSecret + "&");
        } catch (SignatureException e) {
            Log.e(TAG, "e : " + e.getMessage());
        }

        return signature;
    }

    private String joinSortedParams(List<String> paramsList) {

        // Sorts the caller's list in place, comparing whole encoded 'key=value' strings by
        // character code, so 'Format=JSON' comes before 'Timestamp=...'.
        Collections.sort(paramsList, new ParamKeyComparator());

        String joinedParams = "";
        // An empty list yields an empty string; '&' goes only between pairs, never after the last
        // one.
        for (int i = 0; i < paramsList.size(); i++) {
            joinedParams += paramsList.get(i);

            if (i != paramsList.size() - 1) {
                joinedParams += "&";
            }
        }
        return joinedParams;
    }

    private class ParamKeyComparator implements Comparator {
        public int compareStrings(String strA, String strB) {
            return strA.compareTo(strB);
        }

        @Override
        public int compare(Object objectA, Object objectB) {
            return compareStrings((String) objectA, (String) objectB);
        }
    }

    /**
     * Entries from both maps are added without de-duplication, so a key present in each appears
     * twice; a null map is skipped.
     */
    private List<String> buildCanonicalParams(Map<String, String> paramsMap1, Map<String, String> paramsMap2) {
        List<String> paramsList = new ArrayList<String>();

        if (paramsMap1 != null) {
            Iterator iter = paramsMap1.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = paramsMap1.get(key);

                // A null value comes back from percentEncode unchanged and is concatenated as the
                // text 'null'.
                paramsList.add(percentEncode(key) + "=" + percentEncode(value));
            }
        }

        if (paramsMap2 != null) {
            Iterator iter = paramsMap2.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = paramsMap2.get(key);

                paramsList.add(percentEncode(key) + "=" + percentEncode(value));
            }
        }
        
        return paramsList;
    }
    
    private String buildStringToSign(String method, String canonicalQueryString) {
        // The query is encoded a second time, so GET with 'A=1&B=2' gives 'GET&%2F&A%3D1%26B%3D2'.
        String stringToSign = 
                method + "&" + 
                this.percentEncode("/") +
                "&" + 
                this.percentEncode(canonicalQueryString);
        return stringToSign;
    }

    /**
     * Standard form encoding, adjusted so a space becomes %20, '*' becomes %2A and '~' stays
     * literal: 'a b*~' becomes 'a%20b%2A~'. A null value is returned unchanged.
     */
    public String percentEncode(String value) {

        String encodeValue = value;

        if (value != null) {
            try {
                encodeValue = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
                        .replace("*", "%2A").replace("%7E", "~");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "e : " + e.getMessage());
            }

        }
        return encodeValue;
    }

    public String buildSignedUrl(String serverUrl, String method, Map<String, String> paramsMap1, Map<String, String> paramsMap2) {
        String signedUrl = serverUrl;

        // The appended query is exactly the sorted string that was signed; the signature is added
        // after it, outside the signed text.
        List<String> paramsList = this.buildCanonicalParams(paramsMap1, paramsMap2);
        String canonicalQueryString = this.joinSortedParams(paramsList);

        String stringToSign = this.buildStringToSign(method, canonicalQueryString);

        // Without an access key secret the query is added with no Signature parameter.
        if (accessKeySecret != null) {
            String signature = this.hmacSign(accessKeySecret, stringToSign);

            // The signature is percent-encoded because Base64 output can contain '+', '/' and '='.
            signedUrl += ("?" + canonicalQueryString + 
                    "&" + this.percentEncode(AlivcPublicParams.PUBLIC_PARAM_TAG_SIGNATURE) + "=" + 
                    this.percentEncode(signature));

        } else {
            signedUrl += ("?" + canonicalQueryString);
        }

        return signedUrl;
    }
}
