// Stand-in for JetsMinions' MinerMinion: only the members this project calls.
package me.jet315.minions.minions.types;

import me.jet315.minions.minions.Minion;

public class MinerMinion {
    private final Minion minion;
    private final String identifier;
    private final int level;

    public MinerMinion(Minion minion, String identifier, int level) {
        this.minion = minion;
        this.identifier = identifier;
        this.level = level;
    }

    public Minion getMinion() {
        return minion;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getLevel() {
        return level;
    }
}
