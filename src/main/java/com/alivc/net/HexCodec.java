/*
 * Maps each byte to two table digits, high nibble first, so the text is twice the array's length;
 * data must not be null.
 */
package com.alivc.net;

/**
 * Hex text of a byte array, two digits a byte.
 */
public class HexCodec {
    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] DIGITS_UPPER = "0123456789ABCDEF".toCharArray();

    public static String encodeHex(byte[] data, boolean upperCase) {
        char[] digits = upperCase ? DIGITS_UPPER : DIGITS_LOWER;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that a negative byte keeps after the shift, so 0xAB
            // gives a and b.
            out[2 * i] = digits[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = digits[data[i] & 0x0f];
        }
        return new String(out);
    }
}
