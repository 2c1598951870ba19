/*
 * Builds the common request parameters that go with each signed call, and supplies helpers that
 * turn times into UTC text in the 'yyyy-MM-ddTHH:mm:ssZ' form. getParams assembles the format,
 * version, optional key id and security token, signature method and version, a UTC timestamp and a
 * random nonce. The timestamp comes from generateUTCString after the local clock is corrected by
 * AlivcNetManager.mServerDiffTime. The Signature tag is public so a signer can append it after the
 * other parameters.
 */
package com.alivc.net;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AlivcPublicParams {

    /**
     * The pattern has a literal 'T' and 'Z' but no zone field, so the formatter's time zone
     * decides which clock fields appear.
     */
    private static String UTC_DATA_STR_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static String PUBLIC_PARAM_TAG_FORMAT = "Format";
    private static String PUBLIC_PARAM_VALUE_FORMAT = "JSON";
    private static String PUBLIC_PARAM_TAG_VERSION = "Version";
    private static String PUBLIC_PARAM_TAG_ACCESSKEYID = "AccessKeyId";
    private static String PUBLIC_PARAM_TAG_SECURITY_TOKEN = "SecurityToken";
    private static String PUBLIC_PARAM_TAG_EXPIRE = "Expiration";
    private static String PUBLIC_PARAM_TAG_SIGNATUREMETHOD = "SignatureMethod";
    private static String PUBLIC_PARAM_VALUE_SIGNATUREMETHOD = "HMAC-SHA1";
    private static String PUBLIC_PARAM_TAG_TIMESTAMP = "Timestamp";
    private static String PUBLIC_PARAM_TAG_SIGNATUREVERSION = "SignatureVersion";
    private static String PUBLIC_PARAM_VALUE_SIGNATUREVERSION = "1.0";
    private static String PUBLIC_PARAM_TAG_SIGNATURENONCE = "SignatureNonce";
    /**
     * Public because SignedUrlBuilder appends the signature under this name after the sorted
     * query.
     */
    public static String PUBLIC_PARAM_TAG_SIGNATURE = "Signature";

    private String publicParamVersion = "2016-11-01"; //默认版本
    private String mAccessKeyId = null;
    private String mToken = null;
    private String mExpireTime = null;

    public AlivcPublicParams(String accessKeyId) {
        mAccessKeyId = accessKeyId;
    }
    /**
     * The token is optional; a null or empty token keeps SecurityToken out of getParams.
     */
    public AlivcPublicParams(String accessKeyId, String token, String expiretime){
        mAccessKeyId = accessKeyId;
        mToken = token;
        mExpireTime = expiretime;
    }

    public static String aliyunMD5(String value) {
        return Md5Util.md5(value);
    }

    // utc time for timestamp
    private static String generateTimestamp() {
        long t = System.currentTimeMillis();
        Date date = new Date(t - 8 * 60 * 60 * 1000);
        SimpleDateFormat fmt = new SimpleDateFormat(UTC_DATA_STR_FORMAT);
        return fmt.format(date);
    }

    /**
     * Formats in the default zone, so pass a date already shifted to UTC wall time, as
     * generateUTCString does, for the 'Z' suffix to match.
     */
    public static String dateFormatToIso(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat(UTC_DATA_STR_FORMAT);
        return fmt.format(date);
    }

    /**
     * get timestamp string of UTC based on timestamp
     * @param timestamp: timestamp in mills
     */
    public static String generateUTCString(long timestamp) {
        try {
            Calendar cal = Calendar.getInstance();
            TimeZone timeZone = cal.getTimeZone();
            long timestampMsec = timestamp;
            long systemTimestamp = System.currentTimeMillis();
            final int offset = timeZone.getOffset(systemTimestamp);
            //减去timezone带来的时间差
            timestampMsec = (timestampMsec - offset);

            // Shifting by the zone offset makes a default-zone formatter print UTC fields: in
            // UTC+8 the offset is 28800000 ms, so a 12:00 local instant becomes 04:00 and formats
            // as 04:00Z.
            Date d = new Date(timestampMsec);
            SimpleDateFormat formatter = new SimpleDateFormat(UTC_DATA_STR_FORMAT);

            return formatter.format(d);
        }
        catch (Exception e) {
        }
        // An empty string is returned if anything above throws.
        return "";
    }

    /**
     * get UTC time format string (yyyy-MM-dd'T'HH:mm:ss'Z')
     */
    public static String getCurrentUTCString() {
        Date d = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(UTC_DATA_STR_FORMAT);
        // The formatter itself is set to UTC, so no manual offset shift is needed here, unlike
        // generateUTCString.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(d);
    }

    /**
     * Returns epoch millis minus the local zone offset, a value that shows UTC fields when
     * formatted in the default zone; 0 if anything throws.
     */
    public static long getUTCTimestamp() {
        try {
            Calendar cal = Calendar.getInstance();
            TimeZone timeZone = cal.getTimeZone();
            long timestampMsec = System.currentTimeMillis();

            //减去timezone带来的时间差
            timestampMsec -= timeZone.getOffset(System.currentTimeMillis());

            return timestampMsec;
        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * Parses in the default zone, mirroring dateFormatToIso; returns null when the text does not
     * match the pattern.
     */
    public static Date getDateFromUTCString(String str) {
        SimpleDateFormat parser = new SimpleDateFormat(UTC_DATA_STR_FORMAT);
        try {
            return parser.parse(str);
        } catch (ParseException e) {
        }

        return null;
    }
    // used for unique as signature
    private static String generateRandom() {
        return UUID.randomUUID().toString();
    }

    /**
     * A fresh map is built on each call, so Timestamp and SignatureNonce differ between requests.
     */
    public Map<String, String> getParams(){
        Map<String, String> params = new HashMap<String, String>();
        params.put(PUBLIC_PARAM_TAG_FORMAT, PUBLIC_PARAM_VALUE_FORMAT);
        params.put(PUBLIC_PARAM_TAG_VERSION, publicParamVersion);
        // A null key id leaves AccessKeyId out entirely rather than sending an empty value.
        if(mAccessKeyId!=null)
            params.put(PUBLIC_PARAM_TAG_ACCESSKEYID, mAccessKeyId);
        if(mToken!=null && !"".equals(mToken))
            params.put(PUBLIC_PARAM_TAG_SECURITY_TOKEN, mToken);
        params.put(PUBLIC_PARAM_TAG_SIGNATUREMETHOD, PUBLIC_PARAM_VALUE_SIGNATUREMETHOD);
        // AlivcNetManager.mServerDiffTime is subtracted from the local clock before
        // generateUTCString turns the result into UTC text.
        params.put(PUBLIC_PARAM_TAG_TIMESTAMP, generateUTCString(System.currentTimeMillis() - AlivcNetManager.mServerDiffTime));
        params.put(PUBLIC_PARAM_TAG_SIGNATUREVERSION, PUBLIC_PARAM_VALUE_SIGNATUREVERSION);
        // A new random UUID on each call, so two requests made in the same second still carry
        // different nonces.
        params.put(PUBLIC_PARAM_TAG_SIGNATURENONCE, generateRandom());
        return params;
    }

    /**
     * Replaces the Version value for all later getParams calls on this instance.
     */
    public void setSpecifiedVersion(String version){
        publicParamVersion = version;
    }
}
