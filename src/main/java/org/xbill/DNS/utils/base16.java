/*
 * Converts between byte arrays and hexadecimal text: toString writes two uppercase digits per
 * byte, high nibble first, and fromString reverses that after dropping whitespace. Both methods
 * rely on the digit table, where a character's index is its nibble value.
 */
package org.xbill.DNS.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class base16 {

    private static final String Base16 = "0123456789ABCDEF";

    private base16() {
    }

    public static byte[] fromString(String str) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] data = str.getBytes();
        for (int i = 0; i < data.length; i++) {
            // Whitespace is skipped, so "0A 1b" decodes the same as "0A1b"; lowercase digits also
            // work because of the later toUpperCase.
            if (Character.isWhitespace((char) data[i]))
                continue;
            bytes.write(data[i]);
        }
        byte[] array = bytes.toByteArray();
        // An odd digit count left after stripping yields null rather than a partial result.
        if (array.length % 2 != 0)
            return null;
        bytes.reset();
        DataOutputStream dos = new DataOutputStream(bytes);
        for (int i = 0; i < array.length; i += 2) {
            byte b1, b2;
            b1 = (byte) Base16.indexOf(Character.toUpperCase
                    ((char) array[i]));
            // Example "a7": 'A' has index 10, shifted to 160, plus 7 gives 167, stored as the byte
            // 0xA7.
            b1 <<= 4;
            b2 = (byte) Base16.indexOf(Character.toUpperCase
                    ((char) array[i + 1]));
            byte b = (byte) (b1 + b2);
            try {
                dos.writeByte(b);
            } catch (IOException e) {
            }
        }
        return bytes.toByteArray();
    }

    public static String toString(byte[] b) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            // Masking turns the signed byte into 0..255, so the shift yields 0..15; for example -1
            // becomes 255 and prints "FF".
            short value = (short) (b[i] & 0xFF);
            byte high = (byte) (value >> 4);
            byte low = (byte) (value & 0xF);
            os.write(Base16.charAt(high));
            os.write(Base16.charAt(low));
        }
        return new String(os.toByteArray());
    }
}
