// Заглушка Bukkit API: слушатель событий.
package org.bukkit.event;

public interface Listener {
}
