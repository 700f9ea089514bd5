/*
 * Converts and blends colours packed as 0xRRGGBB ints by splitting each into 8-bit red, green and
 * blue channels, scaling each channel by a per-256 factor and packing them again, while fromHex
 * and toHex handle the "#rrggbb" string form.
 */
package com.dalvofen.pas.util;

public class ColorUtil {

    public static int darker(int color, int per256) {
        int red = color>>16&0xff;
        int green = color>>8&0xff;
        int blue = color&0xff;
        float fred = red;
        float fgreen = green;
        float fblue = blue;
        // A per256 of 256 keeps the colour and 128 halves each channel, so a channel of 200
        // becomes 100.
        fred = fred*per256/256;
        fgreen = fgreen*per256/256;
        fblue = fblue*per256/256;
        red = (int)fred;
        green = (int)fgreen;
        blue = (int)fblue;
        return red<<16|green<<8|blue;
    }

    public static String darker(String color, int per256) {
        return toHex(darker(fromHex(color),per256));
    }

    public static int moveTo(int firstcolor, int lastcolor, int per256) {
        int red1 = firstcolor>>16&0xff;
        int green1 = firstcolor>>8&0xff;
        int blue1 = firstcolor&0xff;
        int red2 = lastcolor>>16&0xff;
        int green2 = lastcolor>>8&0xff;
        int blue2 = lastcolor&0xff;
        int reddiff = red2 - red1;
        int greendiff = green2 - green1;
        int bluediff = blue2 - blue1;
        // Integer division truncates toward zero, so a channel moving from 0 to 255 with per256
        // 128 ends at 127.
        reddiff = reddiff*per256/256;
        greendiff = greendiff*per256/256;
        bluediff = bluediff*per256/256;
        red1 += reddiff;
        green1 += greendiff;
        blue1 += bluediff;
        return red1<<16|green1<<8|blue1;
    }

    public static int fromHex(String color) {
        // Drops the first character, expected to be '#', and parses the rest as base 16.
        color = color.substring(1);
        return Integer.parseInt(color,16);
    }

    public static String toHex(int color) {
        // toHexString writes no leading zeros, so 255 gives "ff", and the zero prefix supplies the
        // missing digits.
        String s = Integer.toHexString(color);
        return "#"+StringUtil.right("000000"+s,6);
    }

}
