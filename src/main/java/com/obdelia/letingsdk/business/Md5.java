/*
 * Computes MD5 digests of strings, byte arrays and files and renders them as lowercase hex, two
 * characters per byte, giving 32 characters for the 16-byte digest. Each public method gets its
 * own MessageDigest instance, and every result passes through bufferToHex and appendHexByte.
 */
package com.obdelia.letingsdk.business;

import com.obdelia.letingsdk.core.ObdeliaLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5处理管理类
 */

public class Md5 {
    protected static MessageDigest digest = null;
    protected static char hexDigits[] = {
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e',
            'f'
    };
    static{
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static String md5(String s) {
        // Encodes the string with the platform default charset before hashing.
        return md5(s.getBytes());
    }

    /**
     * 验证字符串MD5值与key是否相同
     */
    public static boolean verify(String string, String key) {
        // Compares against lowercase hex case-sensitively, so a key written in uppercase never
        // matches.
        return md5(string).equals(key);
    }

    /**
     * 计算文件的MD5值
     */
    public static String md5File(File file) throws IOException {
        InputStream fis;
        fis = new FileInputStream(file);
        byte[] buf = new byte[1024];
        int readByte=0;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.reset();
        ObdeliaLog.logWithTag("Md5Check", "before read buffer");
        // Reads 1024-byte chunks until read returns -1 (or 0), feeding the digest only the bytes
        // actually read in each chunk.
        while((readByte = fis.read(buf)) > 0) {
            md.update(buf, 0, readByte);
        }
        fis.close();
        ObdeliaLog.logWithTag("Md5Check", "before digest");
        byte[] bt = md.digest() ;
        md.reset();
        ObdeliaLog.logWithTag("Md5Check", "before bufferToHex");
        return bufferToHex(bt);
    }

    public static String md5(byte[] bytes) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        md.update(bytes);
        byte[] bt = md.digest() ;
        md.reset();
        return bufferToHex(bt);
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * m is the start index and n the count, so bytes m to m+n-1 are rendered; the buffer is sized
     * for two characters per byte.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringBuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexByte(bytes[l], stringBuffer);
        }
        return stringBuffer.toString();
    }

    private static void appendHexByte(byte b, StringBuffer stringBuffer) {
        // Masking removes the sign extension of the byte. For 0xA5 (-91), 0xA5 & 0xf0 gives 0xA0,
        // which shifts to 10 for 'a', and 0xA5 & 0xf gives 5, so the byte becomes "a5".
        stringBuffer.append(hexDigits[(b & 0xf0) >> 4]);
        stringBuffer.append(hexDigits[b & 0xf]);
    }

}
