/*
 * Immutable pairing of an economy type identifier with a BigDecimal amount, read through Lombok
 * getters.
 */
package net.zenvanor.vortexgens.api.economy;

import java.math.BigDecimal;

import lombok.Getter;

public class EconomyCost {

    @Getter
    private final String identifier;

    @Getter
    private final BigDecimal cost;

    public EconomyCost(String identifier, BigDecimal amount) {
        this.identifier = identifier;
        this.cost = amount;
    }

}
