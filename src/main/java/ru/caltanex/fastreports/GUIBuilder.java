/*
 * Builds the four chest menus: online players to report, configured reasons, open reports for
 * admins, and the reject, teleport and accept choice for one report. Each menu gets a new
 * FastReportsHolder with its type, page and context. The player and report menus store the list
 * they page through, so later pages can reuse it. The list menus share one layout of 45 entry
 * slots and a navigation row. Every item is made by getCompatibleItem, so the same code runs with
 * flattened or legacy material names.
 */
package ru.caltanex.fastreports;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GUIBuilder {

    private final FastReports plugin;
    /**
     * Slots 0–44 hold entries; slots 45–53, the last row of a 54-slot chest, are kept for
     * navigation.
     */
    public final int ITEMS_PER_PAGE = 45;
    /**
     * Set once in the constructor; it is true when the Adventure API class cannot be loaded.
     */
    private final boolean isLegacy;

    public GUIBuilder(FastReports plugin) {
        this.plugin = plugin;
        // Проверяем, есть ли у сервера библиотека Adventure
        boolean legacyCheck = false;
        try {
            Class.forName("net.kyori.adventure.text.Component");
        } catch (ClassNotFoundException e) {
            legacyCheck = true; // Если не нашли, считаем сервер старым
        }
        this.isLegacy = legacyCheck;
    }

    // Безопасное создание названия меню (с обрезкой до 32 символов на старых серверах)
    private String buildTitle(String path) {
        String title = plugin.getRawMessage(path, "Menu");
        String translated = ChatColor.translateAlternateColorCodes('&', title);
        // Example: a title 40 characters long after color translation keeps its first 32
        // characters, and the color codes count toward that limit.
        if (isLegacy && translated.length() > 32) {
            return translated.substring(0, 32);
        }
        return translated;
    }

    // --- 1. МЕНЮ ВЫБОРА ИГРОКА ---
    @SuppressWarnings("deprecation")
    public void openPlayerSelectGUI(Player player, int page, List<String> cachedTargets) {
        // A list that is passed in is reused as it is, so paging keeps the same entries while
        // players join or leave. A null list builds a new one from every online player except the
        // viewer.
        List<String> targets = cachedTargets;
        if (targets == null) {
            targets = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(player)) targets.add(p.getName());
            }
        }

        FastReportsHolder holder = new FastReportsHolder(GUIListener.MenuType.PLAYER_SELECT, page);
        holder.setCachedList(targets);

        Inventory gui = Bukkit.createInventory(holder, 54, buildTitle("gui_player_select"));
        holder.setInventory(gui); 

        // Example: page 2 with 100 names covers indexes 90 to 99, so 10 heads fill slots 0–9.
        int startIndex = page * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, targets.size());

        for (int i = startIndex; i < endIndex; i++) {
            String targetName = targets.get(i);
            
            // Голова на старых версиях имеет data = 3
            ItemStack head = getCompatibleItem("PLAYER_HEAD", "SKULL_ITEM", (short)3, "&e" + targetName, null);
            SkullMeta skullMeta = (SkullMeta) head.getItemMeta();
            if (skullMeta != null) {
                skullMeta.setOwner(targetName);
                head.setItemMeta(skullMeta);
            }
            gui.setItem(i - startIndex, head);
        }

        addPagination(gui, page, targets.size());
        player.openInventory(gui);
    }

    // --- 2. МЕНЮ ПРИЧИН ---
    public void openReasonSelectGUI(Player player, String targetName, int page) {
        // Reasons are read from config.yml on every call and are not cached in the holder, so the
        // menu shows new reasons after a reload.
        List<String> reasons = plugin.getConfig().getStringList("reasons");

        FastReportsHolder holder = new FastReportsHolder(GUIListener.MenuType.REASON_SELECT, page);
        // The target picked in the previous menu travels in the holder to the reason click that
        // follows.
        holder.setTargetName(targetName);
        Inventory gui = Bukkit.createInventory(holder, 54, buildTitle("gui_reason_select"));
        holder.setInventory(gui);

        int startIndex = page * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, reasons.size());

        for (int i = startIndex; i < endIndex; i++) {
            gui.setItem(i - startIndex, getCompatibleItem("PAPER", "PAPER", (short)0, reasons.get(i), null));
        }

        addPagination(gui, page, reasons.size());
        player.openInventory(gui);
    }

    // --- 3. МЕНЮ АДМИНА (СПИСОК ЖАЛОБ) ---
    public void openAdminReportsGUI(Player admin, int page, List<Report> cachedReports) {
        List<Report> reports = cachedReports;
        // Only reports whose target is online under that exact name are listed; reports on offline
        // targets stay stored but are not shown.
        if (reports == null) {
            reports = new ArrayList<>();
            for (Report report : plugin.getActiveReports()) {
                Player target = Bukkit.getPlayerExact(report.getTarget());
                if (target != null && target.isOnline()) reports.add(report);
            }
        }

        FastReportsHolder holder = new FastReportsHolder(GUIListener.MenuType.ADMIN_REPORTS, page);
        holder.setCachedList(reports);
        Inventory gui = Bukkit.createInventory(holder, 54, buildTitle("gui_admin_reports"));
        holder.setInventory(gui);

        int startIndex = page * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, reports.size());
        String format = plugin.getRawMessage("report_item_lore", "От игрока %sender% на %target% причина: %reason%");

        for (int i = startIndex; i < endIndex; i++) {
            Report report = reports.get(i);
            String formattedLore = format.replace("%sender%", report.getSender())
                                         .replace("%target%", report.getTarget())
                                         .replace("%reason%", report.getReason());
            
            List<String> lore = new ArrayList<>();
            lore.add(formattedLore);
            // The report id is stored on the item as a second lore line, colored black.
            lore.add(ChatColor.BLACK + report.getId().toString()); 

            gui.setItem(i - startIndex, getCompatibleItem("PAPER", "PAPER", (short)0, "&eРепорт на " + report.getTarget(), lore));
        }

        addPagination(gui, page, reports.size());
        admin.openInventory(gui);
    }

    // --- 4. МЕНЮ ДЕЙСТВИЙ АДМИНА ---
    public void openAdminActionGUI(Player admin, UUID reportId) {
        // A single 27-slot screen, so the page is 0 and no navigation row is added.
        FastReportsHolder holder = new FastReportsHolder(GUIListener.MenuType.ADMIN_ACTION, 0);
        holder.setReportId(reportId);
        
        Inventory gui = Bukkit.createInventory(holder, 27, buildTitle("gui_admin_action"));
        holder.setInventory(gui);

        // Slots 11, 13 and 15 are spread across the middle row. Their names go through buildTitle,
        // so on legacy servers they are also cut to 32 characters.
        gui.setItem(11, getCompatibleItem("RED_WOOL", "WOOL", (short)14, buildTitle("item_reject"), null));
        gui.setItem(13, getCompatibleItem("WHITE_WOOL", "WOOL", (short)0, buildTitle("item_teleport"), null));
        gui.setItem(15, getCompatibleItem("LIME_WOOL", "WOOL", (short)5, buildTitle("item_accept"), null));

        admin.openInventory(gui);
    }

    // --- ПАГИНАЦИЯ ---
    @SuppressWarnings("deprecation")
    private void addPagination(Inventory gui, int page, int totalItems) {
        // Серое стекло на старых версиях имеет data = 7
        ItemStack glass = getCompatibleItem("GRAY_STAINED_GLASS_PANE", "STAINED_GLASS_PANE", (short)7, " ", null);
        // The bottom row is filled with panes first, and the arrows placed afterwards overwrite
        // the corner slots.
        for (int i = 45; i < 54; i++) gui.setItem(i, glass);

        // Example with 100 items: page 0 shows only the next arrow (45 < 100), page 1 shows both
        // arrows (90 < 100), and page 2 shows only the back arrow (135 ≥ 100).
        if (page > 0) gui.setItem(45, getCompatibleItem("ARROW", "ARROW", (short)0, "&6<- Назад", null));
        if ((page + 1) * ITEMS_PER_PAGE < totalItems) gui.setItem(53, getCompatibleItem("ARROW", "ARROW", (short)0, "&6Вперед ->", null));
    }

    // --- УНИВЕРСАЛЬНЫЙ СОЗДАТЕЛЬ ПРЕДМЕТОВ (ОБРАТНАЯ СОВМЕСТИМОСТЬ) ---
    @SuppressWarnings("deprecation")
    public ItemStack getCompatibleItem(String modern, String legacy, short data, String name, List<String> lore) {
        // getMaterial returns null for a name the running server does not know, and that null
        // chooses between the modern and legacy paths.
        Material mat = Material.getMaterial(modern);
        ItemStack item;
        
        if (mat != null) {
            item = new ItemStack(mat);
        } else {
            mat = Material.getMaterial(legacy);
            if (mat == null) {
                mat = Material.PAPER; // Запасной вариант, если материал не найден
            }
            item = new ItemStack(mat);
            // The data value is applied only on the legacy path, because modern material names
            // already include the color.
            item.setDurability(data); // На старых версиях задаёт вариант предмета (цвет шерсти, стекла и т.д.)
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            // Null or empty lore leaves the item with no lore; otherwise & codes in each line
            // become colors.
            if (lore != null && !lore.isEmpty()) {
                List<String> coloredLore = new ArrayList<>();
                for (String line : lore) coloredLore.add(ChatColor.translateAlternateColorCodes('&', line));
                meta.setLore(coloredLore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
