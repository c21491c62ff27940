package net.zenvanor.vortexgens.virtual;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Durations written as "1d 2h 3m 4s"; a bare number is seconds. */
public final class TimeParser {

    private static final Pattern PART = Pattern.compile("(\\d+)\\s*([a-z]*)\\s*");

    private TimeParser() {
    }

    public static long parseSeconds(String text) {
        if (text == null || text.isBlank()) throw new IllegalArgumentException("time is empty");
        String value = text.trim().toLowerCase(Locale.ROOT);
        Matcher matcher = PART.matcher(value);
        long seconds = 0;
        int position = 0;
        while (position < value.length()) {
            if (!matcher.find(position) || matcher.start() != position) throw new IllegalArgumentException("invalid time: " + text);
            long amount = Long.parseLong(matcher.group(1));
            seconds += amount * switch (matcher.group(2)) {
                case "", "s" -> 1L;
                case "m" -> 60L;
                case "h" -> 3600L;
                case "d" -> 86400L;
                default -> throw new IllegalArgumentException("unknown time unit: " + matcher.group(2));
            };
            position = matcher.end();
        }
        return seconds;
    }

    public static String formatSeconds(long seconds) {
        if (seconds <= 0) return "0s";
        StringBuilder out = new StringBuilder();
        long[] sizes = {86400L, 3600L, 60L, 1L};
        String[] units = {"d", "h", "m", "s"};
        for (int i = 0; i < sizes.length; i++) {
            long amount = seconds / sizes[i];
            seconds %= sizes[i];
            if (amount > 0) out.append(out.isEmpty() ? "" : " ").append(amount).append(units[i]);
        }
        return out.toString();
    }
}
