/*
 * Attaches to every FastReports menu so a click can be traced back to the menu it came from and
 * its context. Menu type and page are fixed when the holder is created. GUIBuilder fills the
 * target name, report id or cached list depending on the menu, and the fields a menu does not use
 * stay null.
 */
package ru.caltanex.fastreports;

import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class FastReportsHolder implements InventoryHolder {
    private final GUIListener.MenuType menuType;
    private final int page;

    // Сюда складывается сам созданный инвентарь
    private Inventory inventory;

    private String targetName;
    private UUID reportId;
    private List<?> cachedList;

    public FastReportsHolder(GUIListener.MenuType menuType, int page) {
        this.menuType = menuType;
        this.page = page;
    }

    public GUIListener.MenuType getMenuType() { return menuType; }
    public int getPage() { return page; }

    /**
     * Must be called right after createInventory, because the holder is passed in before the
     * inventory exists; until then getInventory returns null.
     */
    public void setInventory(Inventory inventory) { this.inventory = inventory; }
    @Override
    public @NotNull Inventory getInventory() { return inventory; }

    public void setTargetName(String targetName) { this.targetName = targetName; }
    public String getTargetName() { return targetName; }

    public void setReportId(UUID reportId) { this.reportId = reportId; }
    public UUID getReportId() { return reportId; }

    public void setCachedList(List<?> cachedList) { this.cachedList = cachedList; }
    public List<?> getCachedList() { return cachedList; }
}
