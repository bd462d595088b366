// Заглушка Bukkit API: игрок сервера-заглушки; что он видит, печатается в консоль.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final boolean op;
    private Location location;
    private InventoryView openInventory;

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = location;
    }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) { server.print(name, message); }

    // Операторам можно всё, остальным то, что в plugin.yml с default: true
    @Override
    public boolean hasPermission(String permission) { return op || server.hasDefaultPermission(permission); }

    public boolean isOnline() { return server.getPlayerExact(name) == this; }

    public Location getLocation() { return location; }

    /**
     * Returns nothing and fires no teleport event, unlike Bukkit.
     */
    public void teleport(Location location) {
        this.location = location;
        server.print(name, "is at " + location);
    }

    public InventoryView getOpenInventory() { return openInventory; }

    /**
     * Replaces any open menu without the close or open events Bukkit fires.
     */
    public void openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        StringBuilder line = new StringBuilder("opens \"" + inventory.getTitle() + "\" (" + inventory.getSize() + "):");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            line.append(' ').append(slot).append('=').append(meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name());
            if (meta.hasLore()) line.append(" [").append(String.join(" | ", meta.getLore())).append(']');
        }
        server.print(name, line.toString());
    }

    /**
     * Fires no close event, unlike Bukkit.
     */
    public void closeInventory() {
        if (openInventory == null) return;
        openInventory = null;
        server.print(name, "closes the menu");
    }
}
