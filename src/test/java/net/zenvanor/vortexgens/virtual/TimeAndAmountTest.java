/*
 * Runs unit tests without a server for TimeParser, AmountRange and the chance roll of a generator
 * entry. Random results are checked by sampling 2000 rolls and comparing the set of values seen. A
 * range check therefore fails if a value in the range never comes up or if one outside it appears.
 */
package net.zenvanor.vortexgens.virtual;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntSupplier;

import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.type.CommandEntry;

import org.junit.jupiter.api.Test;

class TimeAndAmountTest {

    @Test
    void parsesAndFormatsTimes() {
        // 1d 2h 3m 4s = 86400 + 7200 + 180 + 4 = 93784. Units are case-insensitive, may run
        // together and are trimmed, and a bare number counts as seconds. Null, blank input,
        // unknown units, a unit with no number and fractions are all rejected.
        assertEquals(93784, TimeParser.parseSeconds("1d 2h 3m 4s"));
        assertEquals(5400, TimeParser.parseSeconds(" 1H30M "));
        assertEquals(90, TimeParser.parseSeconds("90"));
        for (String bad : new String[]{null, " ", "5x", "m", "1.5m"}) {
            assertThrows(IllegalArgumentException.class, () -> TimeParser.parseSeconds(bad), bad);
        }
        // Negative input is shown as "0s", and zero units are left out, so 86401 gives "1d 1s" and
        // 3660 gives "1h 1m".
        assertEquals("0s", TimeParser.formatSeconds(0));
        assertEquals("0s", TimeParser.formatSeconds(-5));
        assertEquals("1d 1s", TimeParser.formatSeconds(86401));
        assertEquals("1h 1m", TimeParser.formatSeconds(3660));
    }

    @Test
    void parsesAndRollsAmountRanges() {
        // Null means 1. An Integer and a trimmed string are read as fixed amounts, and the
        // reversed "5-2" is stored as 2-5. Empty strings, negatives and non-numbers on either side
        // are rejected.
        assertEquals(new AmountRange(1, 1), AmountRange.parse(null));
        assertEquals(new AmountRange(7, 7), AmountRange.parse(7));
        assertEquals(new AmountRange(3, 3), AmountRange.parse(" 3 "));
        AmountRange range = AmountRange.parse("5-2");
        assertEquals("2-5", range.toString());
        assertEquals(Set.of(2, 3, 4, 5), seen(() -> (int) range.roll()));
        for (Object bad : new Object[]{"", "-1", "a", "1-b", -3}) {
            assertThrows(IllegalArgumentException.class, () -> AmountRange.parse(bad), String.valueOf(bad));
        }
    }

    @Test
    void rollsChanceOfAStack() {
        // The chance is a percentage applied to a stack of the given size. At 100 the whole stack
        // comes through, at 0 none does, and 150 caps at the full 10. At 50 percent of 10, the
        // sampled results run only from 5 to 10.
        assertEquals(Set.of(1), seen(() -> entry(100).rollChance(1)));
        assertEquals(Set.of(0), seen(() -> entry(0).rollChance(1)));
        assertEquals(Set.of(10), seen(() -> entry(150).rollChance(10)));
        assertEquals(Set.of(5, 6, 7, 8, 9, 10), seen(() -> entry(50).rollChance(10)));
        assertEquals(Set.of(0, 1, 2), seen(() -> entry(-5).rollChance(2)));
    }

    private static CommandEntry entry(double chance) {
        return new CommandEntry(GeneratorMode.NORMAL, chance, List.of());
    }

    /**
     * Returns every distinct value produced by 2000 calls, enough to catch each value of these
     * small ranges.
     */
    private static Set<Integer> seen(IntSupplier roll) {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 2000; i++) seen.add(roll.getAsInt());
        return seen;
    }
}
