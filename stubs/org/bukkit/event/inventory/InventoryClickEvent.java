// Заглушка Bukkit API: клик игрока по слоту меню.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final Player whoClicked;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, Player whoClicked, int rawSlot) {
        super(view);
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
    }

    public Player getWhoClicked() { return whoClicked; }
    public int getRawSlot() { return rawSlot; }

    // Предмет в слоте верхнего меню; ниже (инвентарь игрока) пусто
    public ItemStack getCurrentItem() {
        Inventory top = getInventory();
        // Bukkit returns player-inventory items here.
        return rawSlot >= 0 && rawSlot < top.getSize() ? top.getItem(rawSlot) : null;
    }
}
