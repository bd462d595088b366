// Заглушка Bukkit API: тот, кто вводит команды (игрок или консоль).
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
