/*
 * Computes a file's MD5 digest as a 32-character lowercase hex string by streaming the file
 * through MessageDigest in 2048-byte chunks, then formatting the 16 digest bytes with toHex. Any
 * failure while opening or reading is printed and makes the method return null. The stream is
 * closed in the finally block whether or not reading succeeded.
 */
package com.b.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {
    public static String computeMd5(File file) {
        String result = null;
        MessageDigest dg = null;
        InputStream in = null;
        try {
            dg = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[2048];
            int length = 0;
            // read returns -1 only at end of stream, and it may fill less than the buffer, so only
            // the first length bytes are fed to the digest.
            while ((length = in.read(buf)) != -1) {
                dg.update(buf, 0, length);
            }
            byte[] md = dg.digest();
            result=toHex(md);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String toHex(byte[] b) {
        char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        StringBuffer sb = new StringBuffer();
        // Exactly 16 bytes are read, which is the length of an MD5 digest.
        for (int i = 0; i < 16; i++) {
            int c = b[i];
            // For byte -1, c is -1: (c >>> 4) & 0x0f is 15 and c & 0x0f is 15, so the output is
            // "ff". The mask also drops the sign bits that sign extension adds.
            sb.append(hexChar[(c >>> 4) & 0x0f]);
            sb.append(hexChar[c & 0x0f]);
        }
        return sb.toString();
    }
}
