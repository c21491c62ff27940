// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    @Override String getName();
    void playSound(Location location, Sound sound, float volume, float pitch);
    int getTotalExperience();
    void setTotalExperience(int exp);
    void giveExp(int amount);
    int getLevel();
}
