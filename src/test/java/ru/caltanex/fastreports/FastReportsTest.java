/*
 * Runs the plugin end to end on the console-driven Server: each test feeds lines (joins with
 * optional op and position, commands, clicks, drags, tab requests) through run, then checks the
 * printed lines and the files under FastReports. run creates the server lazily on a temporary
 * plugins folder. stop disables the plugin and drops the server, so a later run starts over on the
 * saved files. tearDown stops whatever server is left.
 */
package ru.caltanex.fastreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

// Плагин на сервере-заглушке: строки консоли и то, что она печатает
class FastReportsTest {
    // Alice жалуется на Bob по первой причине
    private static final String[] REPORT = {"join Alice", "join Bob 10 64 -5", "join Admin op",
            "Alice /report", "Alice click 0", "Alice click 0"};

    /**
     * A new empty plugins folder per test, so no files carry over between tests.
     */
    @TempDir
    Path plugins;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /**
     * The constructor enables the plugin, so its files exist before the first line is handled;
     * resetting out keeps only this batch's lines.
     */
    private String run(String... lines) throws Exception {
        if (server == null) server = new Server(plugins.toFile(), new PrintStream(out, true, "UTF-8"));
        out.reset();
        for (String line : lines) server.handle(line);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Server.stop waits for async tasks, then disables the plugin; tests read the plugin's files
     * only after this.
     */
    private void stop() throws Exception {
        server.stop();
        server = null;
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(plugins.resolve("FastReports").resolve(name)), StandardCharsets.UTF_8);
    }

    /**
     * Also makes the folder, since paging writes config.yml before any server exists.
     */
    private void write(String name, String text) throws Exception {
        Files.createDirectories(plugins.resolve("FastReports"));
        Files.write(plugins.resolve("FastReports").resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterEach
    void tearDown() throws Exception {
        if (server != null) stop();
    }

    @Test
    void reportsSurviveRestart() throws Exception {
        run(REPORT);
        assertTrue(Files.exists(plugins.resolve("FastReports/messages.yml")));
        assertTrue(Files.exists(plugins.resolve("FastReports/logs/admin_actions.log")));
        stop();
        assertTrue(file("reports.yml").contains("sender: Alice"));
        // The new server must list the report read back from disk, though Alice is offline.
        String list = run("join Bob", "join Admin op", "Admin /reports");
        assertTrue(list.contains("0=Репорт на Bob [От Alice на Bob, причина: Читы | "), list);
    }

    @Test
    void reportGoesThroughBothMenus() throws Exception {
        String output = run(REPORT);
        // Alice is left out of her own list, so slot 0 is Bob and slot 1 is Admin, in join order;
        // her two clicks pick Bob, then the first reason.
        assertTrue(output.contains("[Alice] opens \"Выберите игрока\" (54): 0=Bob 1=Admin 45="), output);
        assertTrue(output.contains("[Alice] opens \"Выберите причину\" (54): 0=Читы 1=Оскорбления"), output);
        assertTrue(output.contains("[Admin] [FastReports] Новая жалоба: Alice на Bob, причина: Читы"), output);
        // Server.click prints the click line after the listeners return, so the close that follows
        // it runs as a sync task at the end of handle.
        assertTrue(output.contains("[Alice] [FastReports] Жалоба отправлена. Спасибо!\n[Alice] click 0: cancelled\n[Alice] closes the menu"), output);
        assertFalse(output.contains("[Bob]"), output);
    }

    @Test
    void adminListOpensActionMenu() throws Exception {
        run(REPORT);
        String output = run("Admin /reports", "Admin click 0");
        assertTrue(output.matches("(?s).*0=Репорт на Bob \\[От Alice на Bob, причина: Читы \\| [0-9a-f-]{36}].*"), output);
        assertTrue(output.contains("[Admin] opens \"Действие с жалобой\" (27): 11=Отклонить 13=Телепортироваться 15=Принять"), output);
    }

    /**
     * Rows: action slot, two expected lines, log text and whether reports.yml still names Alice;
     * teleport (13) keeps the report and lands on Bob's 10 64 -5, while reject (11) and accept
     * (15) remove it.
     */
    @ParameterizedTest
    @CsvSource({
        "11, [Alice] [FastReports] Ваша жалоба на Bob отклонена., [Admin] [FastReports] Admin отклонил жалобу Alice на Bob., ОТКЛОНИЛ репорт от Alice на Bob, false",
        "13, [Admin] is at 10.0 64.0 -5.0, [Admin] closes the menu, ТЕЛЕПОРТИРОВАЛСЯ к Bob, true",
        "15, [Alice] [FastReports] Ваша жалоба на Bob принята., [Admin] [FastReports] Admin принял жалобу Alice на Bob., ОДОБРИЛ репорт от Alice на Bob, false"})
    void adminActions(int slot, String seen, String alsoSeen, String logged, boolean kept) throws Exception {
        run(REPORT);
        String output = run("Admin /reports", "Admin click 0", "Admin click " + slot);
        assertTrue(output.contains(seen) && output.contains(alsoSeen) && output.contains("[Admin] closes the menu"), output);
        stop();
        // matches spans the whole file, so exactly one line was logged.
        assertTrue(file("logs/admin_actions.log").matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] Администратор Admin " + logged + "\n"));
        assertEquals(kept, file("reports.yml").contains("Alice"));
    }

    @Test
    void reloadReadsEditedFiles() throws Exception {
        run("join Alice", "join Bob", "join Admin op");
        write("config.yml", "reasons:\n  - Новая причина\n");
        assertEquals("[console] Настройки FastReports успешно перезагружены!\n", run("/reports reload"));
        // With one reason left, slot 0 is followed straight by slot 45.
        assertTrue(run("Alice /report", "Alice click 0").contains("0=Новая причина 45="));
        write("messages.yml", "plugin_reloaded: Готово\nprefix: ''\n");
        assertEquals("[Admin] Готово\n", run("Admin /reports reload"));
    }

    @Test
    void tabCompletion() throws Exception {
        String output = run("join Alice", "join Admin op", "Admin tab /reports ", "Admin tab /reports x",
                "Alice tab /reports ", "Alice tab /report ", "Alice tab /report a ");
        // Admins get reload after /reports and nothing for x; Alice gets the Enter hint for either
        // command's first argument and nothing for a second one.
        assertEquals("[Admin] tab [reload]\n[Admin] tab []\n[Alice] tab [<нажмите_Enter>]\n"
                + "[Alice] tab [<нажмите_Enter>]\n[Alice] tab []\n", output);
    }

    @Test
    void pluginMenusAreProtectedOthersNot() throws Exception {
        String output = run("join Alice", "join Bob", "Alice /report", "Alice click 47", "Alice click 60", "Alice drag 0");
        assertTrue(output.endsWith("[Alice] click 47: cancelled\n[Alice] click 60: cancelled\n[Alice] drag 0: cancelled\n"), output);
        Player alice = Bukkit.getPlayerExact("Alice");
        // Server.click empties a slot only when the click is not cancelled, so slot 47 keeps its
        // item.
        assertNotNull(alice.getOpenInventory().getTopInventory().getItem(47));
        Inventory chest = Bukkit.createInventory(null, 9, "Сундук");
        chest.setItem(0, new ItemStack(Material.PAPER));
        // A chest with no holder, made outside the plugin, must be left alone, so the click
        // empties slot 0.
        alice.openInventory(chest);
        assertEquals("[Alice] click 0: not cancelled\n[Alice] drag 0: not cancelled\n", run("Alice click 0", "Alice drag 0"));
        assertNull(chest.getItem(0));
    }

    @Test
    void refusals() throws Exception {
        String output = run("join Alice", "join Admin op", "Alice /reports", "Alice /report x", "Admin /reports x", "/report");
        // Alice may use /report but not /reports; any argument is refused, and the console can't
        // open menus.
        assertEquals("[Alice] [FastReports] У вас нет прав на эту команду.\n[Alice] [FastReports] Неверные аргументы команды.\n"
                + "[Admin] [FastReports] Неверные аргументы команды.\n[console] Команды меню доступны только игрокам.\n", output);
    }

    @Test
    void alreadyReported() throws Exception {
        run(REPORT);
        String output = run("Alice /report", "Alice click 0");
        // The repeat is refused and the menu still closes.
        assertTrue(output.contains("[Alice] [FastReports] Вы уже отправили жалобу на этого игрока.\n[Alice] click 0: cancelled\n[Alice] closes the menu"), output);
    }

    @Test
    void targetGoneOffline() throws Exception {
        run("join Alice", "join Bob", "join Admin op", "Alice /report", "quit Bob");
        // Bob quit between the list opening and the click.
        assertTrue(run("Alice click 0").startsWith("[Alice] [FastReports] Игрок или жалоба не найдены."));
        // Bob rejoined last, so Alice's list is Admin at 0 and Bob at 1; he quits again before the
        // admin's teleport.
        run("join Bob", "Alice /report", "Alice click 1", "Alice click 0", "Admin /reports", "Admin click 0", "quit Bob");
        String output = run("Admin click 13");
        assertTrue(output.startsWith("[Admin] [FastReports] Игрок или жалоба не найдены.") && !output.contains("is at"), output);
    }

    @Test
    void reportGoneBeforeAdminClicks() throws Exception {
        run(REPORT);
        // Admin2's list goes stale when Admin rejects the only report.
        run("join Admin2 op", "Admin2 /reports", "Admin /reports", "Admin click 0", "Admin click 11");
        String output = run("Admin2 click 0");
        // The stale click reopens a list with nothing before slot 45.
        assertTrue(output.startsWith("[Admin2] [FastReports] Игрок или жалоба не найдены.\n[Admin2] opens \"Жалобы игроков\" (54): 45="), output);
        run(REPORT);
        // Admin accepts first, so Admin2's reject on the same report finds nothing.
        run("Admin /reports", "Admin click 0", "Admin2 /reports", "Admin2 click 0", "Admin click 15");
        assertTrue(run("Admin2 click 11").startsWith("[Admin2] [FastReports] Игрок или жалоба не найдены.\n[Admin2] click 11: cancelled\n[Admin2] closes the menu"));
    }

    @Test
    void paging() throws Exception {
        StringBuilder config = new StringBuilder("reasons:\n");
        for (int i = 1; i <= 50; i++) config.append("  - Причина ").append(i).append('\n');
        write("config.yml", config.toString());
        String first = run("join Alice", "join Bob", "join Admin op", "Alice /report", "Alice click 0");
        // Reasons fill slots 0 to 44, so page one ends with reason 45 at slot 44, and slot 53
        // moves on.
        assertTrue(first.contains("44=Причина 45 45=  ") && first.contains("53=Вперед ->"), first);
        String second = run("Alice click 53");
        // Page two starts at reason 46, with back at 45 and no next.
        assertTrue(second.contains("0=Причина 46 1=Причина 47") && second.contains("45=<- Назад") && !second.contains("53=Вперед"), second);
        assertTrue(run("Alice click 45").contains("0=Причина 1 "));
        // On page two, slot 4 is reason 46 + 4 = 50.
        assertTrue(run("Alice click 53", "Alice click 4").contains("причина: Причина 50"));
    }
}
