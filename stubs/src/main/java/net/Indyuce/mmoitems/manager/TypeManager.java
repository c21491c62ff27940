// Stand-in for MMOItems' TypeManager: only the members this project calls. Types are the sections of plugins/MMOItems/items.yml.
package net.Indyuce.mmoitems.manager;

import net.Indyuce.mmoitems.api.Type;
import standin.plugins.ItemsStandIn;

public class TypeManager {
    public Type get(String id) {
        return ItemsStandIn.ids("MMOItems").stream().anyMatch(k -> k.startsWith(id + ".")) ? new Type(id) : null;
    }
}
