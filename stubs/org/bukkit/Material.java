// Заглушка Bukkit API: материалы современного сервера, которые называет плагин.
package org.bukkit;

public enum Material {
    AIR, PAPER, ARROW, PLAYER_HEAD, GRAY_STAINED_GLASS_PANE, RED_WOOL, WHITE_WOOL, LIME_WOOL;

    // null, если такого материала нет (например, старое имя SKULL_ITEM)
    public static Material getMaterial(String name) {
        for (Material m : values()) {
            if (m.name().equals(name)) return m;
        }
        return null;
    }
}
