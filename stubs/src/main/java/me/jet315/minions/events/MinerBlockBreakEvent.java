// Stand-in for JetsMinions' MinerBlockBreakEvent: only the members this project calls.
package me.jet315.minions.events;

import me.jet315.minions.minions.types.MinerMinion;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MinerBlockBreakEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final MinerMinion minion;
    private final Block block;
    private boolean cancelled;

    public MinerBlockBreakEvent(MinerMinion minion, Block block) {
        this.minion = minion;
        this.block = block;
    }

    public MinerMinion getMinion() {
        return minion;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
