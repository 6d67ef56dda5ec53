/*
 * Turns text into hex strings and back using two byte-scrambling schemes, through one lazily
 * created shared instance. encode picks the scheme with InputUtils.isNonAscii: non-ASCII text goes
 * to encodeUtf8Hex, which writes "ffff" and then two digits per UTF-8 byte, and other text goes to
 * encodeUnicodeHex, which writes four digits per char. decode does not detect the scheme, so the
 * caller's isUtf8 flag must match the one used to encode.
 */
package com.selletor.dse.ebridge.acme.common.mfp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.evlatra.FileUtils;
import app.evlatra.InputUtils;

/**
 * Converts text to its scrambled hex representation and back.
 */
public class HexTextCodec {

    private static HexTextCodec instance = null;

    private HexTextCodec() { }

    /**
     * Reads the first two digits of every four-digit group, swaps the nibbles and XORs with 0xff,
     * reversing encodeUnicodeHex: "ebff" gives 0xeb, then 0xbe, then 0x41, "A". A lone trailing
     * digit is parsed on its own.
     */
    private String decodeHexPairs(String input) {
        StringBuffer buffer = new StringBuffer();

        for(int i=0; i < input.length(); i+=4) {
            int endIndex = i + 2;
            if (endIndex > input.length()) {
                endIndex = i +1;
            }
            String temp = input.substring(i, endIndex);
            int decoded = Integer.valueOf(temp, 16);
            decoded = ((decoded & 0x0f) << 4 | (decoded & 0xf0) >> 4) ^ 0xff;

            buffer.append(((char) decoded));
        }
        return buffer.toString();
    }

    private String decodeUtf8Hex(String input) {
        StringBuffer unicodeBuffer = new StringBuffer();
        String pattern = "(.{2})";

        Pattern r = Pattern.compile(pattern);
        // Skips the four-character prefix written by encodeUtf8Hex; the regex then keeps only
        // whole pairs, so an odd trailing digit is dropped.
        String splittedString = input.substring(4);
        Matcher m = r.matcher(splittedString);
        String string = "";

        while (m.find()) {
            string += m.group(1).toUpperCase(Locale.US);
        }

        ArrayList<Integer> first = new ArrayList<Integer>();
        for(int i = 0;i<string.length()-1;i+=2){
            StringBuffer output = new StringBuffer();
            // Reversing the two digits swaps the nibbles, and 255 - x below undoes the inversion:
            // "c365" yields bytes 0xc3 0xa9, the UTF-8 form of "é".
            output.append(string.charAt(i+1));
            output.append(string.charAt(i));
            String result = output.toString();
            first.add(Integer.parseInt(result, 16));
        }

        ArrayList<Byte> newbytes = new ArrayList<Byte>();
        for(int x:first)
        {
            byte newbyte = (byte) ((255 - x) & 0xFF);
            newbytes.add(newbyte);
        }

        byte[] decoded = new byte[newbytes.size()];

        for(int i=0;i<newbytes.size();i++)
            decoded[i]=newbytes.get(i);

        try {
            String temp = new String(decoded, "UTF-8");
            unicodeBuffer.append(temp);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return unicodeBuffer.toString();
    }

    private String encodeUnicodeHex(String input) {
        StringBuffer buffer = new StringBuffer();

        char[] charArr = input.toCharArray();
        for (char c : charArr) {
            // Only the char's low byte survives the masks below, and the output's low byte is
            // always 0xff; for 'A' (0x41) shifted is 0xbeff, giving "ebff".
            int shifted = (c << 8) ^ 0xffff;
            // keep the low byte and swap the two nibbles of the high byte
            String hex = Integer.toHexString(shifted & 0xff | ((shifted & 0x0f00) << 4 | (shifted & 0xf000) >> 4));
            // Pads to four digits because decodeHexPairs steps in fixed groups of four; 0x0f, for
            // example, comes out as "fff" before padding.
            for (int i = hex.length(); i < 4; i++)
                buffer.append("0");

            buffer.append(hex);
        }

        return buffer.toString();
    }

    private String encodeUtf8Hex(String input) {
        StringBuffer unicodeBuffer = new StringBuffer();
        unicodeBuffer.append("ffff");
        byte[] bytes;

        try {
            bytes = input.getBytes("UTF-8");
            for (byte abyte : bytes) {
                // 255 minus the signed byte, masked to eight bits, equals 255 minus the unsigned
                // byte; the nibbles are then swapped, so "é" becomes "ffffc365".
                int inverted = (255 - abyte) & 0xff;
                int swapped = ((inverted & 0xf) << 4) | ((inverted & 0xf0) >> 4);
                if (swapped < 16) unicodeBuffer.append("0");
                unicodeBuffer.append(Integer.toHexString(swapped).toLowerCase(Locale.US));
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            FileUtils.logWithCaller(e.toString());
        }
        return unicodeBuffer.toString();
    }

    public static HexTextCodec getInstance() {
        if (instance == null) {
            instance = new HexTextCodec();
        }
        return instance;
    }

    public String decode(String input, boolean isUtf8) {
        String result;
        if (isUtf8) {
            result = decodeUtf8Hex(input);
        }
        else {
            result = decodeHexPairs(input);
        }
        return result;
    }

    public String encode(String input) {
        String result;
        if (InputUtils.isNonAscii(input)) {
            result = encodeUtf8Hex(input);
        }
        else {
            result = encodeUnicodeHex(input);
        }
        return result;
    }
}
