// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
