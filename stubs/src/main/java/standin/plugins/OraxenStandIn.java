// Stand-in for Oraxen: item and block ids from plugins/Oraxen/items.yml.
package standin.plugins;

public class OraxenStandIn extends ItemsStandIn {
    public OraxenStandIn() {
        super("ruby: REDSTONE\nruby_ore: REDSTONE_ORE\n");
    }
}
