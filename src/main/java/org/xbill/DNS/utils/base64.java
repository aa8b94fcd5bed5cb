/*
 * Converts between bytes and base64 text: toString packs each 3-byte group into 4 table characters
 * with '=' padding, and fromString unpacks each 4-character group back into up to 3 bytes.
 * formatString runs toString and then splits the text into prefixed lines for display.
 */
package org.xbill.DNS.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class base64 {

    /**
     * The 64 digit characters are followed by '=' at index 64, so padding is written as value 64
     * and recognised by indexOf returning 64.
     */
    private static final String Base64 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    private base64() {
    }

    public static String formatString(byte[] b, int blocksize,
                                      String prefix, boolean addClose) {
        String s = toString(b);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i += blocksize) {
            sb.append(prefix);
            // The final chunk gets no newline and takes the optional " )"; for example, 10
            // characters with blocksize 4 gives two full lines and then a 2-character line. Empty
            // input yields an empty string with no close marker.
            if (i + blocksize >= s.length()) {
                sb.append(s.substring(i));
                if (addClose)
                    sb.append(" )");
            } else {
                sb.append(s.substring(i, i + blocksize));
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public static byte[] fromString(String str) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] data = str.getBytes();
        for (int i = 0; i < data.length; i++) {
            if (Character.isWhitespace((char) data[i]))
                continue;
            bytes.write(data[i]);
        }
        byte[] array = bytes.toByteArray();
        // Text that is not a whole number of 4-character groups after whitespace removal returns
        // null.
        if (array.length % 4 != 0)
            return null;
        bytes.reset();
        DataOutputStream dos = new DataOutputStream(bytes);
        for (int i = 0; i < (array.length + 3) / 4; i++) {
            short [] inbytes = new short[4];
            short [] outbytes = new short [3];
            for (int j = 0; j < 4; j++) {
                inbytes[j] = (short)Base64.indexOf(array[i*4 + j]);
            }
            // The first byte takes all 6 bits of the first character plus the top 2 bits of the
            // second.
            outbytes[0] = (short) ((inbytes[0] << 2) + (inbytes[1] >> 4));
            // A third '=' means the group holds one byte; -1 marks unused output slots so the
            // write loop skips them. Leftover nonzero low bits in the last real character are
            // rejected with null.
            if (inbytes[2] == 64) {
                outbytes[1] = outbytes[2] = -1;
                if ((inbytes[1] & 0xF) != 0) return null;
            } else if (inbytes[3] == 64) {
                // Because + binds tighter than &, the sum is masked to 8 bits. For "TWE=", the
                // values are 19, 22 and 4; byte 0 is 76+1=77 ('M'), and byte 1 is (352+1)&255=97
                // ('a').
                outbytes[1] = (short) ((inbytes[1] << 4) + (inbytes[2] >> 2) & 0xFF);
                outbytes[2] = -1;
                if ((inbytes[2] & 0x3) != 0) return null;
            } else {
                outbytes[1] = (short) ((inbytes[1] << 4) + (inbytes[2] >> 2) & 0xFF);
                outbytes[2] = (short) ((inbytes[2] << 6) + inbytes[3] & 0xFF);
            }
            try {
                for (int j = 0; j < 3; j++)
                    if (outbytes[j] >= 0)
	                    dos.writeByte(outbytes[j]);
            }
            catch (IOException e) {
            }
        }
        return bytes.toByteArray();
    }

    public static String toString(byte[] b) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Rounds up to whole groups, so 4 input bytes give 2 groups and 8 characters.
        for (int i = 0; i < (b.length + 2)/ 3 ; i++) {
            short [] inbytes = new short[3];
            short [] outbytes = new short[4];
            // Positions past the end are set to -1 so the branches below can tell how many real
            // bytes the group has.
            for (int j = 0; j < 3; j++)
                if ((i*3 + j) < b.length)
                    inbytes[j] = (short)(b[i*3 + j] & 0xFF);
                else    
                    inbytes[j] = -1;
            outbytes[0] = (short) (inbytes[0] >> 2);
            if (inbytes[1] == -1)
                outbytes[1] = (short) ((inbytes[0] & 0x3) << 4);
            else
                outbytes[1] = (short) (((inbytes[0] & 0x3) << 4) + (inbytes[1] >> 4));
            // One real byte gives two '=' characters and two real bytes give one; for example, "M"
            // (77) encodes as 19 'T', 16 'Q', then "==".
            if (inbytes[1] == -1) {
                outbytes[2] = outbytes[3] = 64;
            } else if (inbytes[2] == -1) {
                outbytes[2] = (short) ((inbytes[1] & 0xF) << 2);
                outbytes[3] = 64;
            } else {
                outbytes[2] = (short)(((inbytes[1] & 0xF) << 2) + (inbytes[2] >> 6));
                outbytes[3] = (short)(inbytes[2] & 0x3F);
            }
            for (int j = 0; j < 4; j++) {
                os.write(Base64.charAt(outbytes[j]));
            }
        }
        return new String(os.toByteArray());
    }
}
