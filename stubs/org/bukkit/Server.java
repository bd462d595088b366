// Заглушка: стоит вместо сервера Minecraft. Грузит плагин по plugin.yml и ведёт консоль: строка — действие.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PrintStream out;
    private final Map<String, Map<String, Object>> permissions;
    private final JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() { return "console"; }
        @Override
        public void sendMessage(String message) { print("console", message); }
        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    // Загружает плагин из plugin.yml в pluginsFolder/<name>/ и включает его
    public Server(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")),
                ((Map<String, Object>) description.get("commands")).keySet());
        plugin.onEnable();
        scheduler.runSyncTasks();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.handle(line);
        server.stop();
    }

    // Одна строка консоли (кроме stop)
    public void handle(String line) {
        if (line.trim().isEmpty()) return;
        String[] words = line.split(" ", -1);
        try {
            if (words[0].startsWith("/")) command(console, words, 0, false);
            else if (words[0].equals("join")) join(words);
            else if (words[0].equals("quit")) players.remove(words[1].toLowerCase());
            else {
                Player player = getPlayerExact(words[0]);
                if (player == null) throw new IllegalArgumentException("нет игрока " + words[0]);
                if (words[1].equals("click") || words[1].equals("drag")) click(player, words[1], Integer.parseInt(words[2]));
                else command(player, words, words[1].equals("tab") ? 2 : 1, words[1].equals("tab"));
            }
        } catch (RuntimeException e) {
            print("console", "не понял строку \"" + line + "\": " + e);
        }
        // Sync tasks run only here and once in the constructor, after each console line, rather
        // than every tick as in Bukkit.
        scheduler.runSyncTasks();
    }

    // join <name> [op] [<x> <y> <z>]
    private void join(String[] words) {
        boolean op = words.length > 2 && words[2].equals("op");
        int at = op ? 3 : 2;
        Location location = words.length < at + 3 ? new Location(0, 0, 0) : new Location(
                Double.parseDouble(words[at]), Double.parseDouble(words[at + 1]), Double.parseDouble(words[at + 2]));
        // No join event is fired, unlike a real join in Bukkit.
        players.put(words[1].toLowerCase(), new Player(this, words[1], op, location));
    }

    private void command(CommandSender sender, String[] words, int at, boolean tab) {
        String label = words[at].substring(1);
        PluginCommand command = plugin.getCommand(label.toLowerCase());
        String[] args = Arrays.copyOfRange(words, at + 1, words.length);
        if (command == null) sender.sendMessage("Неизвестная команда.");
        else if (tab) print(sender.getName(), "tab " + command.getTabCompleter().onTabComplete(sender, command, label, args));
        else command.getExecutor().onCommand(sender, command, label, args);
    }

    // Неотменённый клик забирает предмет из слота
    private void click(Player player, String action, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalStateException("у " + player.getName() + " не открыто меню");
        InventoryEvent event = action.equals("drag") ? new InventoryDragEvent(view) : new InventoryClickEvent(view, player, slot);
        pluginManager.callEvent(event);
        print(player.getName(), action + " " + slot + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
        Inventory top = view.getTopInventory();
        if (action.equals("click") && !event.isCancelled() && slot >= 0 && slot < top.getSize()) top.setItem(slot, null);
    }

    // Выключает плагин, дождавшись его асинхронных задач
    public void stop() throws InterruptedException {
        scheduler.awaitAsyncTasks();
        plugin.onDisable();
    }

    public void print(String name, String text) { out.println("[" + name + "] " + ChatColor.stripColor(text)); }

    public boolean hasDefaultPermission(String permission) {
        Map<String, Object> entry = permissions.get(permission);
        // Only a default of true counts for non-ops here; Bukkit also grants a not op default to
        // them.
        return entry != null && Boolean.TRUE.equals(entry.get("default"));
    }

    /**
     * Returns a new mutable copy; Bukkit gives an unmodifiable view of online players.
     */
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
}
