/*
 * Holds an inclusive range of non-negative amounts read from config, where a value is a single
 * number or text like "3-7", and roll picks a random amount inside that range.
 */
package net.zenvanor.vortexgens.virtual;

import java.util.concurrent.ThreadLocalRandom;

public record AmountRange(long min, long max) {

    /**
     * Negative bounds are rejected, and reversed bounds are swapped, so (5, 2) becomes 2 to 5.
     */
    public AmountRange(long min, long max) {
        if (min < 0 || max < 0) throw new IllegalArgumentException("amount cannot be negative");
        if (max < min) {
            long tmp = min;
            min = max;
            max = tmp;
        }
        this.min = min;
        this.max = max;
    }

    public static AmountRange parse(Object raw) {
        // A missing value means exactly 1.
        if (raw == null) {
            return new AmountRange(1, 1);
        }

        if (raw instanceof Number number) {
            // Decimals are truncated by longValue, so 2.7 becomes 2.
            long value = number.longValue();
            return new AmountRange(value, value);
        }

        String text = String.valueOf(raw).trim();
        if (text.isEmpty()) {
            throw new IllegalArgumentException("amount is empty");
        }

        // Splits on the first hyphen only, so text with a leading minus has an empty first part
        // and fails to parse.
        String[] split = text.split("-", 2);
        long min = Long.parseLong(split[0].trim());
        long max = split.length > 1 ? Long.parseLong(split[1].trim()) : min;
        return new AmountRange(min, max);
    }

    public long roll() {
        if (min == max) {
            return min;
        }
        // nextLong excludes its upper bound, so max + 1 makes max itself a possible roll.
        return ThreadLocalRandom.current().nextLong(min, max + 1);
    }

    @Override
    public String toString() {
        // Writes the same format that parse reads.
        return min == max ? String.valueOf(min) : min + "-" + max;
    }
}
