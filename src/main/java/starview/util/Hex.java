/*
 * Converts bytes to lowercase hexadecimal text and back.
 */
package starview.util;

/**
 * Conversion between bytes and their hexadecimal text, two digits a byte.
 */
public class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static StringBuffer convertToHex(byte[] bytes) {
	StringBuffer hex = new StringBuffer(bytes.length * 2);
	for (int i = 0; i < bytes.length; i++) {
	    // The mask drops the sign bits that >> copies in from a negative byte, so the byte 0xAB
	    // gives the digits a then b.
	    hex.append(DIGITS[(bytes[i] >> 4) & 0x0f]);
	    hex.append(DIGITS[bytes[i] & 0x0f]);
	}
	return hex;
    }

    public static byte[] convertFromHex(String hex) {
	byte[] bytes = new byte[hex.length() / 2];
	for (int i = 0; i < bytes.length; i++)
	    bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
	return bytes;
    }
}
