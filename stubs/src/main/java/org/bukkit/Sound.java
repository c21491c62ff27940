// Stand-in for Paper's API: only the members this project calls.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ITEM_PICKUP, UI_BUTTON_CLICK, BLOCK_NOTE_BLOCK_PLING, ENTITY_VILLAGER_NO, BLOCK_STONE_BREAK
}
