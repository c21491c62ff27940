// Stand-in for Nexo: item and block ids from plugins/Nexo/items.yml.
package standin.plugins;

public class NexoStandIn extends ItemsStandIn {
    public NexoStandIn() {
        super("sapphire: LAPIS_LAZULI\nsapphire_ore: LAPIS_ORE\n");
    }
}
