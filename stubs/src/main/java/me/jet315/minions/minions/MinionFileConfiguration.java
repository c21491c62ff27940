// Stand-in for JetsMinions' MinionFileConfiguration: only the members this project calls.
package me.jet315.minions.minions;

import java.util.Map;

public class MinionFileConfiguration {
    private final Map<Integer, String> settings;

    public MinionFileConfiguration(Map<Integer, String> settings) {
        this.settings = settings;
    }

    public String getSettingAtLevel(int level) {
        return settings.getOrDefault(level, "");
    }
}
