/*
 * Definition of a generator type: its identifier, max stack size, generator mode and levels, where
 * an unknown level number yields null.
 */
package net.zenvanor.vortexgens.api.generator;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GeneratorData {

    String getIdentifier();

    int getMaxStackSize();

    @Nullable GeneratorLevel getLevel(int level);

    @NotNull Set<GeneratorLevel> getLevels();

    GeneratorMode getGeneratorMode();

}
