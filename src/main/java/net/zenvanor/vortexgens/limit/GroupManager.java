/*
 * Builds the static group list from MainConfig's group-to-limit map and lower-cases each name.
 * Each construction replaces the list, and getGroups returns null until a GroupManager has been
 * built.
 */
package net.zenvanor.vortexgens.limit;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexgens.config.MainConfig;

@Component
public class GroupManager {

    @Getter
    private static List<Group> groups;

    public GroupManager(MainConfig mainConfig) {
        groups = new ArrayList<>();
        mainConfig.getGroups().forEach((group, limit) -> {
            final String name = group.toLowerCase();
            groups.add(new Group(name, limit));
        });
    }
}
