/*
 * Runs the report system as a Bukkit plugin: it keeps open player reports in memory, stores them
 * in reports.yml, appends admin actions to logs/admin_actions.log, and sends /report and /reports
 * to the menus built by GUIBuilder. onEnable loads the config files and the report list before it
 * creates GUIBuilder and GUIListener, because both receive this instance and read its state. After
 * loading, reports change through addReport and removeReport. Each of these locks the list, edits
 * it, and then queues an asynchronous save of a copy. onDisable writes the list on the calling
 * thread so the final state is on disk when shutdown continues.
 */
package ru.caltanex.fastreports;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class FastReports extends JavaPlugin implements CommandExecutor, TabCompleter {

    /**
     * Replaced on every reload and read by getMsg and getRawMessage, so edits to messages.yml take
     * effect after /reports reload.
     */
    private FileConfiguration messagesConfig;
    /**
     * Only the path is stored; loadReports and saveToDisk both need reloadPluginConfigs to have
     * set it first.
     */
    private File reportsFile;
    private File logFile;
    /**
     * Async save tasks copy this list from another thread, so the add, remove, lookup and snapshot
     * methods all lock on the list itself.
     */
    private final List<Report> activeReports = new ArrayList<>();
    private GUIBuilder guiBuilder;

    // Замок для безопасной записи в логи
    private final Object logLock = new Object(); 

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when none exists, so the reloadConfig call that
        // follows always has a file to read.
        saveDefaultConfig(); 
        // Must run before loadReports, which reads the reportsFile path set here.
        reloadPluginConfigs(); 
        loadReports(); 
        
        // One builder is shared with the listener, so menus opened by commands and menus opened by
        // clicks come from the same instance.
        this.guiBuilder = new GUIBuilder(this);
        getServer().getPluginManager().registerEvents(new GUIListener(this, guiBuilder), this); 
        
        registerCommand("report");
        registerCommand("reports");
        
        getLogger().info("FastReports успешно запущен");
    }

    /**
     * getCommand returns null for a command that plugin.yml does not declare; that command is
     * skipped, and startup does not fail.
     */
    private void registerCommand(String name) {
        PluginCommand cmd = getCommand(name);
        if (cmd != null) {
            cmd.setExecutor(this);
            cmd.setTabCompleter(this);
        }
    }

    @Override
    public void onDisable() {
        // Saves on the calling thread instead of scheduling a task, so the write finishes before
        // the plugin stops.
        saveReportsSync(); 
    }

    // --- Перезагрузка конфигов ---
    public void reloadPluginConfigs() {
        // Rereads config.yml from disk; GUIBuilder reads the reason list from this each time it
        // opens the reason menu.
        reloadConfig();
        
        File messagesFile = new File(getDataFolder(), "messages.yml");
        // The bundled messages.yml is copied only when the file is missing, so admin edits survive
        // reloads.
        if (!messagesFile.exists()) {
            saveResource("messages.yml", false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
        
        // Reloading does not reread the report list here, so the reports held in memory stay as
        // they are.
        reportsFile = new File(getDataFolder(), "reports.yml");
        
        File logsFolder = new File(getDataFolder(), "logs");
        if (!logsFolder.exists()) logsFolder.mkdirs();
        logFile = new File(logsFolder, "admin_actions.log");
        // A failed createNewFile is ignored; FileWriter in append mode creates the file on first
        // write when the folder exists.
        if (!logFile.exists()) {
            try { logFile.createNewFile(); } catch (IOException ignored) {}
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console can only reload. Any other non-player use is refused, because the menus need
        // a Player to open an inventory for.
        if (!(sender instanceof Player)) {
            if (command.getName().equalsIgnoreCase("reports") && args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                reloadPluginConfigs();
                sender.sendMessage("Настройки FastReports успешно перезагружены!");
                return true;
            }
            sender.sendMessage("Команды меню доступны только игрокам.");
            return true;
        }

        Player player = (Player) sender;

        if (command.getName().equalsIgnoreCase("report")) {
            if (!player.hasPermission("fr.player")) {
                player.sendMessage(getMsg("no_permission"));
                return true;
            }
            // /report takes no arguments, so any extra word gets the wrong_command message instead
            // of being ignored.
            if (args.length > 0) {
                player.sendMessage(getMsg("wrong_command"));
                return true;
            }
            // Page 0 with a null list makes the builder collect the current online players again.
            guiBuilder.openPlayerSelectGUI(player, 0, null);
            return true;
        }

        if (command.getName().equalsIgnoreCase("reports")) {
            if (!player.hasPermission("fr.admin")) {
                player.sendMessage(getMsg("no_permission"));
                return true;
            }
            // reload is checked before the general argument guard, which makes it the only
            // argument accepted.
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                reloadPluginConfigs();
                player.sendMessage(getMsg("plugin_reloaded")); 
                return true;
            }
            if (args.length > 0) {
                player.sendMessage(getMsg("wrong_command"));
                return true;
            }
            // A null list makes the builder filter the stored reports down to those with online
            // targets.
            guiBuilder.openAdminReportsGUI(player, 0, null);
            return true;
        }
        // Reached only for a command that this executor was not registered for, so Bukkit handles
        // the usage message.
        return false;
    }

    // --- Диспетчер подсказок ---
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. For /reports with fr.admin, any prefix of reload,
        // such as "re", gives reload and other text gives nothing. Every other case gets the
        // press-Enter hint.
        if (args.length == 1) {
            if (command.getName().equalsIgnoreCase("reports") && sender.hasPermission("fr.admin")) {
                List<String> completions = new ArrayList<>();
                if ("reload".startsWith(args[0].toLowerCase())) {
                    completions.add("reload");
                }
                if (completions.isEmpty() && args[0].isEmpty()) {
                    completions.add("reload");
                    completions.add("<нажмите_Enter>");
                }
                return completions;
            }
            return Collections.singletonList("<нажмите_Enter>");
        }
        return Collections.emptyList();
    }

    // --- Управление репортами (Синхронизация) ---
    public boolean hasActiveReport(String sender, String target) {
        synchronized (activeReports) {
            // Both names are compared without case, so a report from "Steve" on "alex" matches one
            // from "steve" on "Alex".
            return activeReports.stream().anyMatch(r -> r.getSender().equalsIgnoreCase(sender) && r.getTarget().equalsIgnoreCase(target));
        }
    }

    public void addReport(Report report) {
        synchronized (activeReports) {
            activeReports.add(report);
        }
        // The save works from a copy taken inside saveReportsAsync, so later edits to the list
        // cannot change what gets written.
        saveReportsAsync(); 

        // Built once and sent to every online player who holds fr.admin.
        String notification = getMsg("admin_notify")
                .replace("%target%", report.getTarget())
                .replace("%sender%", report.getSender())
                .replace("%reason%", report.getReason());

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("fr.admin")) {
                p.sendMessage(notification);
            }
        }
    }

    public void removeReport(Report report) {
        synchronized (activeReports) {
            // Removes one matching entry, then saves asynchronously in the same way as addReport.
            activeReports.remove(report);
        }
        saveReportsAsync();
    }

    /**
     * Returns a read-only copy, so callers can iterate over it while other threads add or remove
     * reports.
     */
    public List<Report> getActiveReports() {
        synchronized (activeReports) {
            return Collections.unmodifiableList(new ArrayList<>(activeReports));
        }
    }

    /**
     * Returns the text with no prefix and no color translation; menu titles and item lore
     * translate colors themselves.
     */
    public String getRawMessage(String path, String def) {
        return messagesConfig.getString(path, def);
    }

    /**
     * Puts the configured prefix (or the default one) in front and turns & codes into colors; a
     * missing key gives only the prefix.
     */
    public String getMsg(String path) {
        String prefix = messagesConfig.getString("prefix", "&8[&cFastReports&8] &r");
        String message = messagesConfig.getString(path, "");
        return ChatColor.translateAlternateColorCodes('&', prefix + message);
    }

    // --- ЛОГИРОВАНИЕ (асинхронно) ---
    public void logAdminAction(String action) {
        // The write runs off the main thread. logLock keeps lines from concurrent tasks from
        // interleaving, and each call opens the file in append mode.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            synchronized (logLock) {
                try (FileWriter fw = new FileWriter(logFile, true);
                     PrintWriter pw = new PrintWriter(fw)) {
                    // A new SimpleDateFormat is made for each call because that class is not
                    // thread-safe.
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    pw.println("[" + time + "] " + action);
                } catch (IOException e) {
                    getLogger().severe("Не удалось записать лог в файл: " + e.getMessage());
                }
            }
        });
    }

    // --- Базы данных репортов ---
    private void loadReports() {
        // Entries are stored as reports.<uuid> with sender, target and reason children, which is
        // the layout saveToDisk writes.
        activeReports.clear();
        if (!reportsFile.exists()) return;

        FileConfiguration reportsConfig = YamlConfiguration.loadConfiguration(reportsFile);
        ConfigurationSection section = reportsConfig.getConfigurationSection("reports");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            // A key that is not a valid UUID makes fromString throw; only that entry is skipped,
            // with a warning.
            try {
                UUID id = UUID.fromString(key);
                String sender = reportsConfig.getString("reports." + key + ".sender");
                String target = reportsConfig.getString("reports." + key + ".target");
                String reason = reportsConfig.getString("reports." + key + ".reason");
                activeReports.add(new Report(id, sender, target, reason));
            } catch (Exception e) {
                getLogger().warning("Поврежденный репорт пропущен при загрузке.");
            }
        }
    }

    /**
     * The copy is taken under the list lock on the calling thread, and only the disk write runs
     * asynchronously.
     */
    private void saveReportsAsync() {
        List<Report> snapshot;
        synchronized (activeReports) {
            snapshot = new ArrayList<>(activeReports);
        }
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> saveToDisk(snapshot));
    }

    private void saveReportsSync() {
        saveToDisk(activeReports);
    }

    /**
     * Synchronized on the plugin instance, so two queued saves never write reports.yml at the same
     * time. The file is rebuilt from scratch each time, so removed reports drop out of it.
     */
    private synchronized void saveToDisk(List<Report> reportsToSave) {
        YamlConfiguration tempConfig = new YamlConfiguration();
        for (Report r : reportsToSave) {
            tempConfig.set("reports." + r.getId() + ".sender", r.getSender());
            tempConfig.set("reports." + r.getId() + ".target", r.getTarget());
            tempConfig.set("reports." + r.getId() + ".reason", r.getReason());
        }
        try {
            tempConfig.save(reportsFile);
        } catch (IOException e) {
            getLogger().severe("Ошибка записи файла reports.yml!");
        }
    }
}
