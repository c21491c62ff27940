package net.zenvanor.vortexgens.core.text;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/** A {@code <key>} tag replaced by the value, parsed as MiniMessage along with the text around it. */
public record MiniMessagePlaceholder(String key, String value) {

    public TagResolver resolver() {
        return Placeholder.parsed(key, value == null ? "" : AdventureUtils.replaceLegacy(value));
    }
}
