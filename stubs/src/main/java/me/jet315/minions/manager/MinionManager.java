// Stand-in for JetsMinions' MinionManager: only the members this project calls.
package me.jet315.minions.manager;

import java.util.HashMap;
import me.jet315.minions.minions.MinionFileConfiguration;

public class MinionManager {
    private final HashMap<String, MinionFileConfiguration> minionFile = new HashMap<>();

    public HashMap<String, MinionFileConfiguration> getMinionFile() {
        return minionFile;
    }
}
