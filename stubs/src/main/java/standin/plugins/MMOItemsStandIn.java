// Stand-in for MMOItems: items by type and id from plugins/MMOItems/items.yml (a section per type).
package standin.plugins;

import net.Indyuce.mmoitems.MMOItems;

public class MMOItemsStandIn extends ItemsStandIn {
    public MMOItemsStandIn() {
        super("MATERIAL:\n  RUBY: REDSTONE\nSWORD:\n  CUTLASS: IRON_SWORD\n");
    }

    @Override
    public void onEnable() {
        super.onEnable();
        MMOItems.plugin = new MMOItems();
    }

    @Override
    public void onDisable() {
        MMOItems.plugin = null;
        super.onDisable();
    }
}
