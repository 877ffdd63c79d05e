/*
 * Computes the hex MD5 of a file; the three public methods all end in getMd5ByFile2, which streams
 * the file through a MessageDigest.
 */
package cn.edu.brarador.cqutprint.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's whole content as 32 lower-case hex digits, the form the print service keys
 * uploaded files by.
 */
public class MD5Util {

    public static String getFileMD5String(String path) throws IOException {
        return getFileMD5String(new File(path));
    }

    public static String getFileMD5String(File file) throws IOException {
        return getMd5ByFile2(file);
    }

    public static String getMd5ByFile2(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // the declared IOException.
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // & 0xff keeps negative bytes positive and %02x pads, so 0x0a gives "0a" and -1 gives
            // "ff"; the 16 digest bytes make 32 digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
