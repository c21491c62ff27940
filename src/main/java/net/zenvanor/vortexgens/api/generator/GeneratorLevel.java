/*
 * One level of a generator type, holding its cooldown, the material names for the ready and
 * cooldown states, and the cost and cost type to upgrade.
 */
package net.zenvanor.vortexgens.api.generator;

import java.math.BigDecimal;

public interface GeneratorLevel {

    String getIdentifier();

    int getLevel();

    int getCooldown();

    void setCooldown(int cooldown);

    String getReadyMaterial();

    void setReadyMaterial(String material);

    String getCooldownMaterial();

    void setCooldownMaterial(String material);

    BigDecimal getUpgradeCost();

    String getUpgradeCostType();

}
