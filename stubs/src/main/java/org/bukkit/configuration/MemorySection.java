// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths always split on '.', since this stub has no path separator option. Bukkit reads the
 * separator from the root's options(), with '.' as the default.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected final Map<String, List<String>> comments = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        root = (Configuration) this;
        parent = null;
        path = "";
        fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.parent = parent;
        this.path = path;
        this.root = parent.getRoot();
        this.fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + "." + path;
    }

    private boolean copyDefaults() { return root != null && root.options().copyDefaults(); }

    private ConfigurationSection getDefaultSection() {
        Configuration defs = root == null ? null : root.getDefaults();
        if (defs == null) return null;
        return fullPath.isEmpty() ? defs : defs.getConfigurationSection(fullPath);
    }

    private Object getDefault(String p) {
        Configuration defs = root == null ? null : root.getDefaults();
        return defs == null ? null : defs.get(fullPath.isEmpty() ? p : fullPath + "." + p);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection defs = copyDefaults() ? getDefaultSection() : null;
        if (defs != null) keys.addAll(defs.getKeys(deep));
        keys.addAll(getValues(deep).keySet());
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        ConfigurationSection defs = copyDefaults() ? getDefaultSection() : null;
        if (defs != null) result.putAll(defs.getValues(deep));
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection s)
                for (Map.Entry<String, Object> c : s.getValues(true).entrySet()) result.put(e.getKey() + "." + c.getKey(), c.getValue());
        }
        return result;
    }

    @Override public boolean contains(String p) { return get(p) != null; }
    @Override public boolean contains(String p, boolean ignoreDefault) { return (ignoreDefault ? get(p, null) : get(p)) != null; }
    @Override public boolean isSet(String p) { return copyDefaults() ? contains(p) : get(p, null) != null; }
    @Override public String getCurrentPath() { return fullPath; }
    @Override public String getName() { return path; }
    @Override public Configuration getRoot() { return root; }
    @Override public ConfigurationSection getParent() { return parent; }
    @Override public Object get(String p) { return get(p, getDefault(p)); }

    @Override
    public Object get(String p, Object def) {
        if (p.isEmpty()) return this;
        int i = p.indexOf('.');
        if (i < 0) {
            Object v = map.get(p);
            return v == null ? def : v;
        }
        return map.get(p.substring(0, i)) instanceof ConfigurationSection s ? s.get(p.substring(i + 1), def) : def;
    }

    private MemorySection walk(String p, boolean create) {
        MemorySection s = this;
        int i;
        while ((i = p.indexOf('.')) >= 0) {
            String k = p.substring(0, i);
            p = p.substring(i + 1);
            Object v = s.map.get(k);
            if (!(v instanceof MemorySection)) {
                if (!create) return null;
                v = s.createSection(k);
            }
            s = (MemorySection) v;
        }
        return s;
    }

    private static String last(String p) { return p.substring(p.lastIndexOf('.') + 1); }

    @Override
    public void set(String p, Object value) {
        MemorySection s = walk(p, value != null);
        if (s == null) return;
        String k = last(p);
        if (value == null) {
            s.map.remove(k);
            s.comments.remove(k);
        } else s.map.put(k, value);
    }

    @Override
    public ConfigurationSection createSection(String p) {
        MemorySection s = walk(p, true);
        String k = last(p);
        MemorySection result = new MemorySection(s, k);
        s.map.put(k, result);
        return result;
    }

    @Override
    public ConfigurationSection createSection(String p, Map<?, ?> values) {
        ConfigurationSection s = createSection(p);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> m) s.createSection(e.getKey().toString(), m);
            else s.set(e.getKey().toString(), e.getValue());
        }
        return s;
    }

    @Override public String getString(String p) { Object d = getDefault(p); return getString(p, d == null ? null : d.toString()); }
    /**
     * A section found at the path yields def here. Bukkit's getString returns toString() of any
     * non-null value, sections included.
     */
    @Override public String getString(String p, String def) { Object v = get(p, def); return v == null || v instanceof ConfigurationSection ? def : v.toString(); }
    @Override public int getInt(String p) { return getInt(p, getDefault(p) instanceof Number n ? n.intValue() : 0); }
    @Override public int getInt(String p, int def) { return get(p, def) instanceof Number n ? n.intValue() : def; }
    @Override public boolean getBoolean(String p) { return getBoolean(p, getDefault(p) instanceof Boolean b && b); }
    @Override public boolean getBoolean(String p, boolean def) { return get(p, def) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String p) { return getDouble(p, getDefault(p) instanceof Number n ? n.doubleValue() : 0); }
    @Override public double getDouble(String p, double def) { return get(p, def) instanceof Number n ? n.doubleValue() : def; }
    @Override public long getLong(String p) { return getLong(p, getDefault(p) instanceof Number n ? n.longValue() : 0); }
    @Override public long getLong(String p, long def) { return get(p, def) instanceof Number n ? n.longValue() : def; }
    @Override public List<?> getList(String p) { return getList(p, getDefault(p) instanceof List<?> l ? l : null); }
    @Override public List<?> getList(String p, List<?> def) { return get(p, def) instanceof List<?> l ? l : def; }

    @Override
    public List<String> getStringList(String p) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(p);
        if (list != null) for (Object o : list)
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(String.valueOf(o));
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String p) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(p);
        if (list != null) for (Object o : list) if (o instanceof Map<?, ?> m) result.add(m);
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String p) {
        Object v = get(p, null);
        if (v != null) return v instanceof ConfigurationSection s ? s : null;
        return getDefault(p) instanceof ConfigurationSection ? createSection(p) : null;
    }

    @Override public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }

    @Override
    public void addDefault(String p, Object value) {
        root.addDefault(fullPath.isEmpty() ? p : fullPath + "." + p, value);
    }

    @Override
    public List<String> getComments(String p) {
        MemorySection s = walk(p, false);
        List<String> c = s == null ? null : s.comments.get(last(p));
        return c == null ? List.of() : Collections.unmodifiableList(c);
    }

    @Override
    public void setComments(String p, List<String> lines) {
        MemorySection s = walk(p, false);
        if (s == null || !s.map.containsKey(last(p))) return;
        if (lines == null) s.comments.remove(last(p));
        else s.comments.put(last(p), new ArrayList<>(lines));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
