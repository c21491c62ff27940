// Stand-in for MMOItems' main class: only the members this project calls.
package net.Indyuce.mmoitems;

import net.Indyuce.mmoitems.manager.ItemManager;
import net.Indyuce.mmoitems.manager.TypeManager;

public class MMOItems {
    public static MMOItems plugin;
    private final TypeManager types = new TypeManager();
    private final ItemManager items = new ItemManager();

    public TypeManager getTypes() {
        return types;
    }

    public ItemManager getItems() {
        return items;
    }
}
