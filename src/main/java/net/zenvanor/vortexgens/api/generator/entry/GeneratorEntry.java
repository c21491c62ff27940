package net.zenvanor.vortexgens.api.generator.entry;

import java.util.function.Consumer;

import lombok.Getter;

import net.zenvanor.vortexgens.api.generator.Generator;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;

import org.jetbrains.annotations.NotNull;

public abstract class GeneratorEntry {

    @Getter
    protected final String type;
    @Getter
    protected double chance;
    protected GeneratorMode mode;

    public GeneratorEntry(String type, GeneratorMode mode, double chance) {
        this.type = type;
        this.mode = mode;
        setChance(chance);
    }

    public GeneratorEntry(String type, double chance) {
        this(type, GeneratorMode.NORMAL, chance);
    }

    /**
     * Rolls this entry for the generator and prepares what will be dropped
     * @param generator Generator that triggered the generation
     * @return GeneratorEntry, or null if nothing was rolled
     */
    public abstract GeneratorEntry generate(Generator generator);

    /**
     * Drops the previously generated result
     */
    public abstract void drop();

    /**
     * Drops the previously generated result
     * @param callback Callback to run after drop
     */
    public abstract void drop(@NotNull Consumer<GeneratorEntry> callback);

    /**
     * Chance is a percentage clamped to 0..100. The constructors also go through here, so 150 is
     * stored as 100 and -5 as 0.
     */
    public void setChance(double chance) {
        if (chance < 0) {
            chance = 0;
        }
        if (chance > 100) {
            chance = 100;
        }
        this.chance = chance;
    }

    /**
     * Rolls the chance of a stack, returns amount of items that was rolled
     * @param amount Amount of items in generator
     * @return Amount of items that should be given
     */
    public int rollChance(int amount) {
        // A single item is an all-or-nothing roll: chance 100 always yields 1 and chance 0 always
        // yields 0.
        if (amount == 1) {
            //Returns either 0 or 1 (false, true)
            return chance >= 100 || (chance > 0 && (Math.random() * 100.0) <= chance) ? 1 : 0;
        }
        // For stacks the result is uniform from min up to amount inclusive. Example: amount 10 and
        // chance 50 give min 5, so the result is between 5 and 10.
        int min = Math.round(((float) amount / 100) * ((float) chance));
        return (int) ((Math.random() * ((amount + 1) - min)) + min);
    }

}
