// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.configuration.file;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.bukkit.configuration.ConfigurationOptions;

public class FileConfigurationOptions extends ConfigurationOptions {
    private List<String> header = Collections.emptyList();
    private boolean parseComments = true;

    protected FileConfigurationOptions(FileConfiguration configuration) {
        super(configuration);
    }

    @Override public FileConfiguration configuration() { return (FileConfiguration) super.configuration(); }
    @Override public FileConfigurationOptions copyDefaults(boolean value) { super.copyDefaults(value); return this; }
    public List<String> getHeader() { return header; }

    public FileConfigurationOptions setHeader(List<String> value) {
        header = value == null ? Collections.emptyList() : Collections.unmodifiableList(value);
        return this;
    }

    /**
     * Bukkit ends every line with a newline and prints null lines as empty; this stub joins
     * without a trailing newline.
     */
    public String header() { return String.join("\n", header); }
    public FileConfigurationOptions header(String value) { return setHeader(value == null ? null : Arrays.asList(value.split("\n"))); }
    public boolean parseComments() { return parseComments; }

    public FileConfigurationOptions parseComments(boolean value) {
        parseComments = value;
        return this;
    }
}
