// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    Configuration getDefaults();
    ConfigurationOptions options();
}
