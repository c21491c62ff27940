// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.entity;

public interface TextDisplay extends Display {
    String getText();
    void setText(String text);
}
