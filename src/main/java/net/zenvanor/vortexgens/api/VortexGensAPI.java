/*
 * Static access point for other plugins. Lombok generates static getters for the two injected
 * managers, and these return null until the injector has filled the fields.
 */
package net.zenvanor.vortexgens.api;

import lombok.Getter;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexgens.api.economy.EconomyManager;
import net.zenvanor.vortexgens.api.generator.GeneratorManager;
import net.zenvanor.vortexgens.core.vinject.annotation.Api;

@Api
public class VortexGensAPI {

    @Getter
    @Inject
    private static EconomyManager economyManager;

    @Getter
    @Inject
    private static GeneratorManager generatorManager;

    public static String getVersion() {
        return "UKNOWN_VERSION";
    }

}
