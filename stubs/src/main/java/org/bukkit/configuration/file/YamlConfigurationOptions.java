// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.configuration.file;

import java.util.List;

public class YamlConfigurationOptions extends FileConfigurationOptions {
    protected YamlConfigurationOptions(YamlConfiguration configuration) {
        super(configuration);
    }

    @Override public YamlConfiguration configuration() { return (YamlConfiguration) super.configuration(); }
    @Override public YamlConfigurationOptions copyDefaults(boolean value) { super.copyDefaults(value); return this; }
    @Override public YamlConfigurationOptions setHeader(List<String> value) { super.setHeader(value); return this; }
    @Override public YamlConfigurationOptions header(String value) { super.header(value); return this; }
    @Override public YamlConfigurationOptions parseComments(boolean value) { super.parseComments(value); return this; }
}
