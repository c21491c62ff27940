// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;
import java.util.logging.*;
import org.bukkit.configuration.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.comments.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.*;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        // The indent is fixed at 2 and comments are always written. Bukkit takes the indent from
        // options().indent() and writes comments only when options().parseComments() is true.
        dump.setIndent(2);
        dump.setSplitLines(false);
        dump.setProcessComments(true);
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        LoaderOptions load = new LoaderOptions();
        load.setProcessComments(true);
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        load.setCodePointLimit(Integer.MAX_VALUE);
        // SafeConstructor and a plain Representer give no ConfigurationSerializable support, so a
        // map with a '==' key loads as an ordinary section. Bukkit's own constructor and
        // representer turn such maps into objects.
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        Yaml yaml = yaml();
        Node node = yaml.represent(toMap(this));
        if (node instanceof MappingNode m) writeComments(m, this);
        StringWriter w = new StringWriter();
        yaml.serialize(node, w);
        String dump = w.toString();
        if (dump.equals("{}\n")) dump = "";
        StringBuilder head = new StringBuilder();
        for (String line : options().getHeader()) head.append(line == null ? "" : line.isEmpty() ? "#" : "# " + line).append('\n');
        if (head.length() > 0) head.append('\n');
        return head + dump;
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> m = new LinkedHashMap<>();
        section.getValues(false).forEach((k, v) -> m.put(k, v instanceof ConfigurationSection s ? toMap(s) : v));
        return m;
    }

    private static void writeComments(MappingNode node, ConfigurationSection section) {
        for (NodeTuple t : node.getValue()) {
            if (!(t.getKeyNode() instanceof ScalarNode k)) continue;
            List<CommentLine> lines = new ArrayList<>();
            for (String c : section.getComments(k.getValue()))
                lines.add(c == null ? new CommentLine(null, null, "", CommentType.BLANK_LINE) : new CommentLine(null, null, c.isEmpty() ? "" : " " + c, CommentType.BLOCK));
            if (!lines.isEmpty()) k.setBlockComments(lines);
            ConfigurationSection child = section.getConfigurationSection(k.getValue());
            if (child != null && t.getValueNode() instanceof MappingNode m) writeComments(m, child);
        }
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        // The old values are dropped before the top-level type is checked. Content whose top level
        // is not a map therefore leaves this configuration empty, while Bukkit throws before
        // clearing anything.
        for (String k : new ArrayList<>(map.keySet())) set(k, null);
        if (root instanceof Map<?, ?> m) fill(this, m);
        else if (root != null) throw new InvalidConfigurationException("Top level is not a Map.");
        if (!options().parseComments()) return;
        String[] lines = contents.split("\r?\n", -1);
        int i = 0;
        while (i < lines.length && lines[i].startsWith("#")) i++;
        String body = contents;
        if (i > 0 && i < lines.length && lines[i].isBlank()) {
            List<String> header = new ArrayList<>();
            for (int j = 0; j < i; j++) header.add(lines[j].startsWith("# ") ? lines[j].substring(2) : lines[j].substring(1));
            options().setHeader(header);
            body = String.join("\n", List.of(lines).subList(i + 1, lines.length));
        }
        try {
            readComments(yaml().compose(new StringReader(body)), this);
        } catch (YAMLException ignored) {
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m) fill(section.createSection(key), m);
            else section.set(key, e.getValue());
        }
    }

    private static void readComments(Node node, ConfigurationSection section) {
        if (!(node instanceof MappingNode m)) return;
        for (NodeTuple t : m.getValue()) {
            if (!(t.getKeyNode() instanceof ScalarNode k)) continue;
            List<String> lines = new ArrayList<>();
            if (k.getBlockComments() != null) for (CommentLine c : k.getBlockComments()) {
                if (c.getCommentType() == CommentType.BLANK_LINE) lines.add(null);
                else if (c.getCommentType() == CommentType.BLOCK) lines.add(c.getValue().startsWith(" ") ? c.getValue().substring(1) : c.getValue());
            }
            if (!lines.isEmpty()) section.setComments(k.getValue(), lines);
            ConfigurationSection child = section.getConfigurationSection(k.getValue());
            if (child != null) readComments(t.getValueNode(), child);
        }
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions(this);
        return (YamlConfigurationOptions) options;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            // Errors go to the java.util.logging logger named "Minecraft" instead of
            // Bukkit.getLogger(), so no Server needs to be set.
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
