// Заглушка Bukkit API: владелец меню.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
