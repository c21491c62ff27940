/*
 * Wraps one @Command object as a server command. The constructor collects the class's
 * @BaseCommand, @SubCommand and @TabComplete methods and sorts sub-commands by literal word count,
 * most first, so a more specific pattern is tried before a looser one. execute runs the first
 * pattern that matches the arguments and otherwise falls back to the base method as help.
 * tabComplete offers literals that fit the typed prefix, or asks a completer for parameter words.
 * Every handler is invoked reflectively through call, which fills parameters by their @Sender,
 * @Current and @Param annotations.
 */
package net.zenvanor.vortexgens.core.command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvanor.vortexgens.core.command.annotation.BaseCommand;
import net.zenvanor.vortexgens.core.command.annotation.Command;
import net.zenvanor.vortexgens.core.command.annotation.Current;
import net.zenvanor.vortexgens.core.command.annotation.Param;
import net.zenvanor.vortexgens.core.command.annotation.Permission;
import net.zenvanor.vortexgens.core.command.annotation.Sender;
import net.zenvanor.vortexgens.core.command.annotation.SubCommand;
import net.zenvanor.vortexgens.core.command.annotation.TabComplete;
import net.zenvanor.vortexgens.core.text.lang.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** One @Command class in the server's command map: dispatches to its @BaseCommand and @SubCommand methods. */
public final class CommandHandler extends org.bukkit.command.Command {

    /**
     * A sub-command method with its pattern split on whitespace; "give {player} {amount=1}" gives
     * three words.
     */
    private record Sub(Method method, String[] words) {
    }

    private final Object instance;
    private final Permission permission;
    private final List<Sub> subs = new ArrayList<>();
    /**
     * Keyed by parameter name; a second completer for the same name replaces the first.
     */
    private final Map<String, Method> completers = new HashMap<>();
    private Method base;

    public CommandHandler(Command command, Object instance) {
        super(command.value(), "", "/" + command.value(), List.of(command.aliases()));
        this.instance = instance;
        this.permission = instance.getClass().getAnnotation(Permission.class);
        for (Method method : instance.getClass().getDeclaredMethods()) {
            // Made accessible up front so private handler methods can be invoked.
            method.setAccessible(true);
            if (method.isAnnotationPresent(BaseCommand.class)) {
                base = method;
            }
            SubCommand sub = method.getAnnotation(SubCommand.class);
            if (sub != null) {
                subs.add(new Sub(method, sub.value().trim().split("\\s+")));
            }
            TabComplete complete = method.getAnnotation(TabComplete.class);
            if (complete != null) {
                completers.put(complete.param(), method);
            }
        }
        // Example: "reset all" (two literals) sorts before "reset {player}" (one), so the argument
        // "all" runs the literal pattern. Ties keep getDeclaredMethods order because the sort is
        // stable.
        subs.sort(Comparator.comparingLong((Sub sub) -> literals(sub.words)).reversed());
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Returning true even on denial keeps the server from printing its own usage text.
        if (!allowed(sender, permission, true)) {
            return true;
        }
        for (Sub sub : subs) {
            Map<String, String> values = match(sub.words, args);
            if (values != null) {
                if (allowed(sender, sub.method.getAnnotation(Permission.class), true)) {
                    try {
                        // A non-numeric value for an int parameter throws NumberFormatException in
                        // call, which is answered with the help output.
                        call(sub.method, sender, values, null);
                    } catch (NumberFormatException e) {
                        help(sender);
                    }
                }
                // The first matching pattern ends the search even when its permission check fails,
                // so later patterns are not tried.
                return true;
            }
        }
        // Reached for no match, including empty arguments unless some pattern has only defaulted
        // parameters.
        help(sender);
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        Set<String> result = new LinkedHashSet<>();
        // last is the index of the word being typed; an empty args array gives -1 and no
        // suggestions.
        int last = args.length - 1;
        if (last < 0 || !allowed(sender, permission, false)) {
            return new ArrayList<>();
        }
        for (Sub sub : subs) {
            // Patterns too short to reach the current word are skipped.
            if (sub.words.length <= last || !allowed(sender, sub.method.getAnnotation(Permission.class), false)) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < last; i++) {
                // Earlier words must equal the literal, ignoring case, or fall on any parameter.
                matches &= isParam(sub.words[i]) || sub.words[i].equalsIgnoreCase(args[i]);
            }
            String word = sub.words[last];
            if (!matches) {
                continue;
            }
            if (isParam(word)) {
                Method completer = completers.get(paramName(word));
                if (completer != null) {
                    @SuppressWarnings("unchecked")
                    List<String> options = (List<String>) call(completer, sender, Map.of(), args[last]);
                    result.addAll(options);
                }
            } else if (word.toLowerCase().startsWith(args[last].toLowerCase())) {
                result.add(word);
            }
        }
        // The LinkedHashSet drops duplicates from several patterns while keeping first-seen order.
        return new ArrayList<>(result);
    }

    private void help(CommandSender sender) {
        if (base != null) {
            call(base, sender, Map.of(), null);
        }
    }

    /** The parameter values when args fit the words (literals equal, parameters given or defaulted), else null. */
    private static Map<String, String> match(String[] words, String[] args) {
        // Extra trailing arguments always fail the match.
        if (args.length > words.length) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < words.length; i++) {
            if (!isParam(words[i])) {
                if (i >= args.length || !words[i].equalsIgnoreCase(args[i])) {
                    return null;
                }
                continue;
            }
            // "{amount=1}" yields ["amount", "1"] and "{player}" just ["player"]; the limit of 2
            // keeps any further '=' inside the default.
            String[] nameAndDefault = words[i].substring(1, words[i].length() - 1).split("=", 2);
            if (i < args.length) {
                values.put(nameAndDefault[0], args[i]);
            } else if (nameAndDefault.length == 2) {
                values.put(nameAndDefault[0], nameAndDefault[1]);
            } else {
                // A missing parameter without a default fails the match.
                return null;
            }
        }
        return values;
    }

    /**
     * A parameter with none of the three annotations gets null.
     */
    private Object call(Method method, CommandSender sender, Map<String, String> values, String current) {
        Parameter[] parameters = method.getParameters();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            Class<?> type = parameter.getType();
            if (parameter.isAnnotationPresent(Sender.class)) {
                // A non-player sender on a Player parameter gets this message, the method is not
                // invoked and call returns null.
                if (type == Player.class && !(sender instanceof Player)) {
                    sender.sendMessage("This command can only be used by a player.");
                    return null;
                }
                arguments[i] = sender;
            } else if (parameter.isAnnotationPresent(Current.class)) {
                arguments[i] = current;
            } else if (parameter.isAnnotationPresent(Param.class)) {
                String value = values.get(parameter.getAnnotation(Param.class).value());
                if (type == Player.class) {
                    // A name of no online player gives null rather than an error.
                    arguments[i] = value == null ? null : Bukkit.getPlayerExact(value);
                } else if (type == int.class || type == Integer.class) {
                    // parseInt throws NumberFormatException on non-numeric text and on a missing
                    // (null) value.
                    arguments[i] = Integer.parseInt(value);
                } else {
                    arguments[i] = value;
                }
            }
        }
        try {
            return method.invoke(instance, arguments);
        } catch (InvocationTargetException e) {
            // A NumberFormatException thrown inside the handler arrives here wrapped, so execute
            // does not treat it as bad input.
            throw new IllegalStateException("Command " + getName() + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No annotation means allowed; tell decides whether a denied sender gets the lang message, so
     * tab completion stays silent.
     */
    private static boolean allowed(CommandSender sender, Permission permission, boolean tell) {
        if (permission == null || sender.hasPermission(permission.value())) {
            return true;
        }
        if (tell && !permission.message().isEmpty()) {
            Lang.send(sender, permission.message());
        }
        return false;
    }

    private static boolean isParam(String word) {
        return word.startsWith("{") && word.endsWith("}");
    }

    private static String paramName(String word) {
        return word.substring(1, word.length() - 1).split("=", 2)[0];
    }

    /**
     * Counts the non-parameter words, the sort key for matching order.
     */
    private static long literals(String[] words) {
        return Arrays.stream(words).filter(word -> !isParam(word)).count();
    }
}
