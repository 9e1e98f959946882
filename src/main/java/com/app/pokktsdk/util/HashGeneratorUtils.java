/*
 * Hashes text with MD5, SHA-1 or SHA-256 into lowercase hex, and converts text to and from Base64.
 * The three public hash methods share hashString and turn every failure into a
 * PokktRuntimeException, with a message naming the algorithm or the encoding problem.
 */
package com.app.pokktsdk.util;

import android.util.Base64;

import com.app.pokktsdk.exceptions.PokktRuntimeException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashGeneratorUtils {

    /**
     * Gives 32 hex characters, since an MD5 digest is 16 bytes; FileUtils uses it to name cached
     * files.
     */
    public static String generateMD5(String message) throws PokktRuntimeException {
        try {
            return hashString(message, "MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new PokktRuntimeException("NO Such Algorithm MD5 !");
        } catch (UnsupportedEncodingException e) {
            throw new PokktRuntimeException("Invalid Encoding !");
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("Exception in generating MD5 Hash !");
        }
    }

    public static String generateSHA1(String message) throws PokktRuntimeException {
        try {
            return hashString(message, "SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new PokktRuntimeException("NO Such Algorithm SHA-1 !");
        } catch (UnsupportedEncodingException e) {
            throw new PokktRuntimeException("Invalid Encoding !");
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("Exception in generating SHA1 Hash !");
        }
    }

    public static String generateSHA256(String message) throws PokktRuntimeException {
        try {
            return hashString(message, "SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new PokktRuntimeException("NO Such Algorithm SHA-256 !");
        } catch (UnsupportedEncodingException e) {
            throw new PokktRuntimeException("Invalid Encoding !");
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktRuntimeException("Exception in generating SHA256 Hash !");
        }
    }

    private static String hashString(String message, String algorithm)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest digest = MessageDigest.getInstance(algorithm);
        // Encoding as UTF-8 makes the same text produce the same digest whatever the device's
        // default charset.
        byte[] hashedBytes = digest.digest(message.getBytes("UTF-8"));
        return convertByteArrayToHexString(hashedBytes);
    }

    private static String convertByteArrayToHexString(byte[] arrayBytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte arrayByte : arrayBytes) {
            // Adding 0x100 forces three hex digits, so substring(1) leaves a zero-padded pair:
            // 0x0A gives 266, "10a", then "0a"; byte -1 masks to 255, gives 511, "1ff", then "ff".
            stringBuilder.append(Integer.toString((arrayByte & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuilder.toString();
    }

    public static String getDecodedValue(String encodedData) {
        // Base64.DEFAULT tolerates the line breaks that getEncodedValue emits; the decoded bytes
        // become text in the platform default charset.
        byte[] bytes = Base64.decode(encodedData, Base64.DEFAULT);
        return new String(bytes);
    }

    public static String getEncodedValue(String valueToEncode) {
        // With Base64.DEFAULT, Android wraps output at 76 characters and ends it with a newline,
        // so the result carries a trailing "\n".
        return Base64.encodeToString(valueToEncode.getBytes(), Base64.DEFAULT);
    }
}
