/*
 * Converts a string to Base64 of its UTF-8 bytes and back; decoding text that is not valid Base64
 * throws IllegalArgumentException.
 */
package com.mirozo.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 序列号字段的可逆文本编码(UTF-8的Base64)。
 */
public class Encrypt {

    public static String GetEncodeString(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String GetDecodeString(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
