package com.miriro.chroma.utils;

public class CommonUtils {
    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /**
     * Pack and track labels: 4 gives "IV", 9 gives "IX".
     */
    public static String toRoman(int number) {
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
            while (number >= ROMAN_VALUES[i]) {
                roman.append(ROMAN_SYMBOLS[i]);
                number -= ROMAN_VALUES[i];
            }
        }
        return roman.toString();
    }

    /**
     * Sale countdown as HH:MM:SS; hours go past 24, so 48 hours gives "48:00:00".
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Total play time: "2d 03:04:05", or "03:04:05" under a day.
     */
    public static String formatTimeWithDays(long millis) {
        long days = millis / 86400000L;
        String time = formatTime(millis % 86400000L);
        return days > 0 ? days + "d " + time : time;
    }

    /**
     * Compact sale timer for the top bar: whole hours ("48h"), then minutes ("59m"), then seconds
     * ("30s").
     */
    public static String formatBundleSaleShort(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return seconds / 3600 + "h";
        } else if (seconds >= 60) {
            return seconds / 60 + "m";
        }
        return seconds + "s";
    }
}
