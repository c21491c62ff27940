package net.zenvanor.vortexgens.utils;

/**
 * Choices for what to do with a generator found to be invalid.
 */
public enum InvalidGeneratorAction {

    SKIP, // Skip the invalid generator
    REMOVE, // Remove the invalid generator
    WARN // Warn the user about the invalid generator
}
