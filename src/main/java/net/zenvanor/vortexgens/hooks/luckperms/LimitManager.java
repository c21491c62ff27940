/*
 * Decides whether a player has reached their generator limit by matching their LuckPerms
 * inheritance groups against the configured limit groups. checkLimit asks getHighestGroup for the
 * group with the largest limit, then counts the player's generators across all generators the
 * manager holds and compares the two. getHighestGroup reads the group names from the LuckPerms
 * user and passes them, with GroupManager's list, to getHighest.
 */
package net.zenvanor.vortexgens.hooks.luckperms;

import java.util.List;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.zenvanor.vinject.annotation.DependsOn;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.limit.Group;
import net.zenvanor.vortexgens.limit.GroupManager;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

@Component
@DependsOn (LuckPermsProvider.class)
public class LimitManager {

    private LuckPerms luckPerms = LuckPermsProvider.get();

    public boolean checkLimit(Player player) {
        Group group = getHighestGroup(player);
        // A player with no matching configured group is reported as not at the limit, so such
        // players are never blocked.
        if(group == null)
            return false;
        int max = group.getLimit();

        // The count covers every generator whose owner is this player. For example, a limit of 5
        // with 5 owned returns true, so the sixth placement is refused.
        int placed = (int) VortexGensAPI.getGeneratorManager().getGenerators().stream().filter(g -> g.getOwner().equals(player.getUniqueId())).count();
        return placed >= max;
    }

    public static Group getHighestGroup(Player player) {
        final User user = LuckPermsProvider.get().getUserManager().getUser(player.getUniqueId());
        final List<String> luckpermsGroups = user.getNodes(NodeType.INHERITANCE).stream()
                .map(InheritanceNode::getGroupName)
                .collect(Collectors.toList());

        final List<Group> groups = GroupManager.getGroups();

        return getHighest(luckpermsGroups, groups);
    }

    @Nullable
    private static Group getHighest(List<String> luckpermsGroups, List<Group> groups) {
        Group highest = null;
        for (String luckpermsGroup : luckpermsGroups) {
            for (Group group : groups) {
                // The comparison ignores case, since GroupManager stores names lower-cased while
                // LuckPerms group names may use any case.
                if (group.getName().equalsIgnoreCase(luckpermsGroup)) {
                    // The first match is taken as is. A later match replaces it only with a
                    // strictly larger limit, so on a tie the group found first in the player's
                    // LuckPerms order wins.
                    if (highest == null) {
                        highest = group;
                    } else if (group.getLimit() > highest.getLimit()) {
                        highest = group;
                    }
                }
            }
        }
        return highest;
    }
}
