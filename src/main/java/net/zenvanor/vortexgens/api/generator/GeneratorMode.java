package net.zenvanor.vortexgens.api.generator;

/**
 * Each GeneratorData carries one mode. All three modes share the amount-per-cooldown cycle.
 */
public enum GeneratorMode {

    NORMAL, //Generator mode where generator will generate x amount of resources for y amount of cooldown with a requirement for the player to click to receive it
    AUTO, //Generator mode where generator will generate x amount of resources for y amount of cooldown without a requirement for the player to click to receive it
    VIRTUAL, //Generator mode where generator will generate x amount of resources for y amount of cooldown without a physical block being put in to the world

}
