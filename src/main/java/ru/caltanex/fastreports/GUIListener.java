/*
 * Routes inventory clicks and drags in the plugin's report menus, telling them apart by the
 * FastReportsHolder attached to the top inventory. Each click is cancelled so items never move.
 * The holder's menu type, page and cached data then pick the next step: a player picks a target
 * and then a reason, which files a Report, while an admin picks an active report and then rejects
 * it, teleports to its target or accepts it. Pages change by re-opening the menu through
 * GUIBuilder, and closing is deferred through the scheduler.
 */
package ru.caltanex.fastreports;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Must be registered as a Bukkit listener to receive the two events below; it holds no per-player
 * state, since all context travels in the holder of the open menu.
 */
public class GUIListener implements Listener {

    private final FastReports plugin;
    private final GUIBuilder builder;

    /**
     * Stored in each holder so that one click handler can tell which menu a click came from.
     */
    public enum MenuType { PLAYER_SELECT, REASON_SELECT, ADMIN_REPORTS, ADMIN_ACTION }

    public GUIListener(FastReports plugin, GUIBuilder builder) {
        this.plugin = plugin;
        this.builder = builder;
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        // Блокируем любое перетаскивание предметов в наших меню
        if (e.getInventory().getHolder() instanceof FastReportsHolder) {
            e.setCancelled(true);
        }
    }

    // ЭТОТ МЕТОД ЗАКРЫВАЕТ МЕНЮ БЕЗОПАСНО В ГЛАВНОМ ПОТОКЕ
    private void closeSafely(Player player) {
        // The close is scheduled for the next server tick rather than done at once, so the
        // inventory is not closed while its click event is still being handled.
        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player player = (Player) e.getWhoClicked();

        // Negative raw slots come from clicks outside the window, which have no item to act on.
        if (e.getRawSlot() < 0) return;

        Inventory topInv = e.getView().getTopInventory();
        // КРИТИЧЕСКАЯ ПРОВЕРКА: Мы работаем только в инвентарях, принадлежащих плагину
        if (!(topInv.getHolder() instanceof FastReportsHolder)) return;

        // Cancelling comes before the top-size check, so clicks in the player's own inventory
        // below the menu, shift-clicks included, are blocked as well.
        e.setCancelled(true);

        // Raw slots at or above the top inventory's size belong to the player's own inventory and
        // are ignored once cancelled.
        if (e.getRawSlot() >= topInv.getSize()) return;

        ItemStack clicked = e.getCurrentItem();
        // Empty slots and items without a display name are treated as filler and do nothing.
        if (clicked == null || clicked.getType() == Material.AIR || !clicked.hasItemMeta()) return;
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        FastReportsHolder holder = (FastReportsHolder) topInv.getHolder();
        MenuType state = holder.getMenuType();
        int page = holder.getPage();
        int slot = e.getRawSlot();

        // --- ОБРАБОТКА ВЫБОРА ИГРОКА ---
        if (state == MenuType.PLAYER_SELECT) {
            List<String> cached = (List<String>) holder.getCachedList();
            // Slot 45 goes back and slot 53 goes forward; on page 0 a click on slot 45 matches no
            // branch and does nothing.
            if (slot == 45 && page > 0) builder.openPlayerSelectGUI(player, page - 1, cached);
            else if (slot == 53) builder.openPlayerSelectGUI(player, page + 1, cached);
            else if (slot < 45) {
                // The target is read from the item's display name with colour codes stripped, so
                // the item's name must be exactly the player's name.
                String targetName = ChatColor.stripColor(meta.getDisplayName());

                // ЖЕСТКАЯ ПРОВЕРКА СПАМА В АКТИВНЫХ РЕПОРТАХ
                if (plugin.hasActiveReport(player.getName(), targetName)) {
                    player.sendMessage(plugin.getMsg("already_reported"));
                    closeSafely(player);
                    return;
                }

                Player target = Bukkit.getPlayerExact(targetName);
                if (target == null || !target.isOnline()) {
                    player.sendMessage(plugin.getMsg("not_found"));
                    closeSafely(player);
                } else {
                    // The reason menu always starts at page 0.
                    builder.openReasonSelectGUI(player, targetName, 0);
                }
            }
        }
        // --- ОБРАБОТКА ВЫБОРА ПРИЧИНЫ ---
        else if (state == MenuType.REASON_SELECT) {
            String targetName = holder.getTargetName();
            List<String> reasons = plugin.getConfig().getStringList("reasons");

            if (slot == 45 && page > 0) builder.openReasonSelectGUI(player, targetName, page - 1);
            else if (slot == 53) builder.openReasonSelectGUI(player, targetName, page + 1);
            else if (slot < 45) {
                // 45 причин на страницу
                int absoluteIndex = page * builder.ITEMS_PER_PAGE + slot;
                // With page 2 and slot 3 the index is 2 * ITEMS_PER_PAGE + 3; an index past the
                // configured reasons files nothing, yet the menu still closes below.
                if (targetName != null && absoluteIndex < reasons.size()) {

                    // ПОВТОРНАЯ ПРОВЕРКА СПАМА
                    if (plugin.hasActiveReport(player.getName(), targetName)) {
                        player.sendMessage(plugin.getMsg("already_reported"));
                    } else {
                        // Each report gets a fresh random UUID, which the admin menus later use to
                        // find it.
                        plugin.addReport(new Report(UUID.randomUUID(), player.getName(), targetName, reasons.get(absoluteIndex)));
                        player.sendMessage(plugin.getMsg("report_sent"));
                    }
                }
                closeSafely(player);
            }
        }
        // --- ОБРАБОТКА АДМИН-МЕНЮ РЕПОРТОВ ---
        else if (state == MenuType.ADMIN_REPORTS) {
            List<Report> cached = (List<Report>) holder.getCachedList();
            if (slot == 45 && page > 0) builder.openAdminReportsGUI(player, page - 1, cached);
            else if (slot == 53) builder.openAdminReportsGUI(player, page + 1, cached);
            else if (slot < 45 && meta.hasLore() && meta.getLore() != null && meta.getLore().size() >= 2) {
                List<String> lore = meta.getLore();
                try {
                    // The last lore line must hold the report's UUID; a line that fails to parse
                    // throws, and the catch simply redraws the page.
                    UUID id = UUID.fromString(ChatColor.stripColor(lore.get(lore.size() - 1)));
                    Report targetReport = plugin.getActiveReports().stream().filter(r -> r.getId().equals(id)).findFirst().orElse(null);
                    if (targetReport != null) builder.openAdminActionGUI(player, targetReport.getId());
                    else {
                        player.sendMessage(plugin.getMsg("not_found"));
                        // Passing null instead of the cached list makes the builder redraw from
                        // data other than the stale snapshot.
                        builder.openAdminReportsGUI(player, page, null);
                    }
                } catch (Exception ex) {
                    builder.openAdminReportsGUI(player, page, null);
                }
            }
        }
        // --- ОБРАБОТКА АДМИН-МЕНЮ ДЕЙСТВИЙ ---
        else if (state == MenuType.ADMIN_ACTION) {
            UUID reportId = holder.getReportId();
            // The report is looked up again by id because it may have left the active list since
            // this menu was opened.
            Report report = plugin.getActiveReports().stream().filter(r -> r.getId().equals(reportId)).findFirst().orElse(null);

            if (report == null) {
                player.sendMessage(plugin.getMsg("not_found"));
                closeSafely(player);
                return;
            }

            // Either lookup may be null when that player is offline, so each use checks it first.
            Player targetPlayer = Bukkit.getPlayerExact(report.getTarget());
            Player senderPlayer = Bukkit.getPlayerExact(report.getSender());

            // Slots 11, 13 and 15 are reject, teleport and accept; clicks on any other slot do
            // nothing.
            if (slot == 11) {
                // --- ОТКЛОНИТЬ РЕПОРТ ---
                plugin.removeReport(report);
                // The sender is only told if online; nothing is queued for a later login.
                if (senderPlayer != null && senderPlayer.isOnline()) senderPlayer.sendMessage(plugin.getMsg("report_rejected").replace("%target%", report.getTarget()));
                String logMsg = plugin.getMsg("admin_chat_log_reject").replace("%admin%", player.getName()).replace("%sender%", report.getSender()).replace("%target%", report.getTarget());
                notifyAdmins(logMsg);
                plugin.logAdminAction("Администратор " + player.getName() + " ОТКЛОНИЛ репорт от " + report.getSender() + " на " + report.getTarget());
                closeSafely(player);
            }
            else if (slot == 13) {
                // --- ТЕЛЕПОРТИРОВАТЬСЯ ---
                if (targetPlayer != null && targetPlayer.isOnline()) {
                    player.teleport(targetPlayer.getLocation());
                    plugin.logAdminAction("Администратор " + player.getName() + " ТЕЛЕПОРТИРОВАЛСЯ к " + report.getTarget());
                } else {
                    player.sendMessage(plugin.getMsg("not_found"));
                }
                closeSafely(player);
            }
            else if (slot == 15) {
                // --- ПРИНЯТЬ РЕПОРТ ---
                plugin.removeReport(report);
                if (senderPlayer != null && senderPlayer.isOnline()) senderPlayer.sendMessage(plugin.getMsg("report_accepted").replace("%target%", report.getTarget()));
                String logMsg = plugin.getMsg("admin_chat_log_accept").replace("%admin%", player.getName()).replace("%sender%", report.getSender()).replace("%target%", report.getTarget());
                notifyAdmins(logMsg);
                plugin.logAdminAction("Администратор " + player.getName() + " ОДОБРИЛ репорт от " + report.getSender() + " на " + report.getTarget());
                closeSafely(player);
            }
        }
    }

    /**
     * Every online player with the fr.admin permission gets the message, including the admin who
     * acted if they hold it.
     */
    private void notifyAdmins(String message) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("fr.admin")) {
                p.sendMessage(message);
            }
        }
    }
}
