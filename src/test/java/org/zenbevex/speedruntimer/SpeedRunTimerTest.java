/*
 * Each test gets a new server on its own temporary folder, and everything the server prints lands
 * in one shared buffer. Tests act as players through join, command, click, move, portal and tick
 * calls. They then match regular expressions against that text, or read back the YAML files left
 * in the data folder. Reading the text through seen() empties the buffer, so each check covers
 * only what happened since the previous one. restart() keeps the folder, which lets tests check
 * what survives a restart or a hand-written file.
 */
package org.zenbevex.speedruntimer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the plug-in through the stand-in server, as a server would, and checks what the players saw and what was saved
class SpeedRunTimerTest {

    /**
     * Matches the bar's time as hours, minutes, seconds and three-digit milliseconds joined by
     * colons, then the arrow before the players the bar lists; tests append the expected names.
     */
    private static final String TIMER = "\\[Boss bar] Timer: \\d\\d:\\d\\d:\\d\\d:\\d\\d\\d -> ";

    /**
     * JUnit makes a new empty directory for each test, so no saved file carries over from one test
     * to the next.
     */
    @TempDir
    File folder;
    /**
     * Written as UTF-8 by the stream made in start() and decoded the same way in seen(), so
     * characters such as '❤' and '🏁' in the patterns match.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /**
     * The buffer is not cleared, so output from stopping and from the new server's startup waits
     * for the next seen() or assertSeen.
     */
    private void restart() throws ReflectiveOperationException {
        server.stop();
        start();
    }

    // What the console showed since the last call
    private String seen() {
        String text = out.toString(StandardCharsets.UTF_8);
        // Without this reset a later assertion could match text left over from an earlier step.
        out.reset();
        return text;
    }

    private void assertSeen(String regex) {
        String text = seen();
        // find() lets the pattern match anywhere, and "(.*\n)*" in the patterns skips whole lines
        // between the expected ones; a failure shows the pattern and all the text it was tried on.
        assertTrue(Pattern.compile(regex).matcher(text).find(), regex + " in:\n" + text);
    }

    private YamlConfiguration saved(String name) {
        // Loads from disk on each call, so it shows what was last saved.
        return YamlConfiguration.loadConfiguration(new File(server.dataFolder, name));
    }

    private void write(String name, String text) throws IOException {
        // Callers follow this with restart() so the new server loads the file.
        Files.writeString(new File(server.dataFolder, name).toPath(), text);
    }

    // Opens the /speedrun menu and clicks a slot of it
    private void clickMenu(String name, int slot) {
        server.command(name, "speedrun");
        server.click(name, slot);
    }

    /**
     * At least one name is required, since the first player is the one who clicks Start.
     */
    private void startRun(String... names) {
        for (String name : names) {
            server.join(name);
        }
        clickMenu(names[0], 11);
        // 61 ticks because after 60 the countdown titles have shown but GO! has not.
        server.ticks(61, false);
    }

    @Test
    void firstStartWritesTheConfigAndSetsUpTheLobby() {
        // Read before anyone acts, so these are the defaults written at startup; the default of 0
        // makes a missing key fail.
        assertEquals(50000, saved("config.yml").getInt("gameBorder", 0));
        assertTrue(saved("config.yml").getBoolean("createWorldBoder"));
        // Before a run the border is 10 and the time of day is set to 1000.
        assertSeen("world border of world: 10\n(.*\n)*time in world: 1000");
    }

    @Test
    void configSwitchesChangeTheLobbyStartPauseAndBlocks() throws Exception {
        // Turns off the lobby border, the prompts and the freeze while paused.
        write("config.yml", "createWorldBoder: false\nDoPrompts: false\nPlayerPauseMovement: false\n");
        restart();
        assertSeen("world border of world: 50000");
        server.join("Alice");
        server.run("break Alice");
        assertSeen("Alice breaks a block: not cancelled");
        // With prompts off, clicking Pause right after Start and one tick show the run's border
        // and a PAUSED bar, with no titles, food-level or time messages.
        clickMenu("Alice", 11);
        clickMenu("Alice", 13);
        server.ticks(1, false);
        server.move("Alice");
        String text = seen();
        assertTrue(text.contains("world border of world: 50000") && text.contains("PAUSED -> Alice"), text);
        assertFalse(text.contains("title:") || text.contains("food level") || text.contains("time in world"), text);
        // The move goes through while paused because PlayerPauseMovement is false.
        assertTrue(text.contains("Alice stands at world 1.0 64.0 0.0"), text);
    }

    @Test
    void menuOpensForPlayersAndShowsUsageToTheConsole() {
        server.join("Alice");
        server.command("Alice", "speedrun");
        assertSeen("opens Juniper's SpeedrunTimer Main Menu: \\(45 slots\\)\n.*11: Start Speedrun.*\n.*13: Pause/Resume Speedrun.*\n"
                + ".*15: Stop Speedrun.*\n.*30: Discord.*\n.*31: Top 10 Speedruns.*\n.*32: Paypal Donation");
        // Slot 15 holds a menu item, so the click is cancelled; slot 0, not among the listed
        // items, is let through.
        server.click("Alice", 15);
        assertSeen("Alice clicks slot 15: cancelled");
        server.click("Alice", 0);
        assertSeen("Alice clicks slot 0: not cancelled");
        // The console gets the usage line, with the label in place of <command>, instead of a
        // menu.
        server.run("speedrun");
        assertSeen("\\[Console] /speedrun");
    }

    @Test
    void startCountsDownThenRunsTheTimerForEveryone() {
        server.join("Alice");
        server.join("Bob");
        clickMenu("Alice", 11);
        // Bob, who did not click, still sees the countdown, but nothing has started yet.
        server.ticks(60, false);
        String text = seen();
        assertFalse(text.contains("GO!") || text.contains("Timer:") || text.contains("50000"), text);
        assertTrue(Pattern.compile("\\[Bob] saturation: 20.0\n(.*\n)*\\[Bob] title: 3s\n(.*\n)*\\[Bob] title: 2s\n(.*\n)*"
                + "\\[Bob] title: 1s\n").matcher(text).find(), text);
        server.ticks(1, false);
        assertSeen("\\[Bob] title: GO!\n(.*\n)*world border of world: 50000\n" + TIMER + "Alice, Bob\n");
        // A second Start while the run is going is refused.
        clickMenu("Alice", 11);
        assertSeen("\\[Alice] \\[Speedrun Timer] Wrong button");
    }

    @Test
    void pauseAndResumeLeaveThePausedTimeUncounted() throws Exception {
        server.join("Alice");
        clickMenu("Alice", 13);
        assertSeen("\\[Alice] \\[Juniper's Speedrun Timer] Timer is not running.");
        startRun("Alice");
        clickMenu("Alice", 13);
        server.ticks(1, false);
        assertSeen("\\[Broadcast] .*!!! The Speedrun has paused !!!\n(.*\n)*\\[Boss bar] PAUSED -> Alice");
        // Paused for 1100 ms; had that counted, the resumed bar would read at least 00:00:01, but
        // the pattern requires 00:00:00.
        Thread.sleep(1100);
        server.click("Alice", 13);
        server.ticks(1, false);
        assertSeen("The Speedrun has resumed!\n(.*\n)*\\[Boss bar] Timer: 00:00:00:\\d\\d\\d -> Alice");
        clickMenu("Alice", 13);
        Thread.sleep(1100);
        // Reaching the End while paused ends the run, and this second pause is also left out of
        // the time shown.
        server.portal("Alice", "world_the_end");
        assertSeen("\\[Alice] kicked: Player Alice beat the game in: 00:00:00\\.");
    }

    @Test
    void pauseFreezesAndProtectsPlayersExceptWhileTheyRunACommand() {
        startRun("Alice");
        clickMenu("Alice", 13);
        server.ticks(1, false);
        // Frozen: the move leaves Alice at x 0.0 and the hit is cancelled.
        server.move("Alice");
        server.run("hit Alice");
        assertSeen("Alice stands at world 0.0 64.0 0.0\nAlice is hit: cancelled");
        server.command("Alice", "speedrun");
        // After a command, the next move gets through to x 1.0 although the run is still paused.
        server.move("Alice");
        assertSeen("Alice stands at world 1.0 64.0 0.0");
        server.click("Alice", 13);
        server.ticks(1, false);
        server.move("Alice");
        server.run("hit Alice");
        assertSeen("Alice stands at world 2.0 64.0 0.0\nAlice is hit: not cancelled");
    }

    @Test
    void stopRemovesTheBarAndSavesTheStoppedTimer() {
        startRun("Alice");
        clickMenu("Alice", 13);
        // Discards the pause output so the checks below see only what follows Stop.
        seen();
        clickMenu("Alice", 15);
        server.ticks(1, false);
        server.move("Alice");
        server.run("hit Alice");
        server.portal("Alice", "world_the_end");
        String text = seen();
        assertTrue(text.contains("[Alice] title: The Speedrun have ended!") && !text.contains("[Boss bar]"), text);
        // Once stopped, the earlier pause no longer holds or shields the player, and the End
        // portal kicks no one.
        assertTrue(text.contains("Alice stands at world 1.0 64.0 0.0\nAlice is hit: not cancelled") && !text.contains("kicked"), text);
        server.stop();
        // The default of true makes a missing key fail as well as a true value.
        assertFalse(saved("timer.yml").getBoolean("timerRunning", true));
    }

    @Test
    void discordAndDonateGiveTheirLinks() {
        server.join("Alice");
        clickMenu("Alice", 30);
        assertSeen("\\[Alice] .*Join the developer's discord: https://chat.example/invite");
        clickMenu("Alice", 32);
        assertSeen("\\[Broadcast] .*Feel free to donate the developer any amount! ❤ https://donate.example/juniper");
    }

    @Test
    void leaderboardListsTheFastestFirst() throws Exception {
        server.join("Alice");
        clickMenu("Alice", 31);
        assertSeen("\\[Alice] Leaderboard is empty.");
        // Times are in milliseconds: 3723004 is 1 h 2 min 3 s 4 ms, shown as 01:02:03.004; 5000
        // and 61000 give 00:00:05.000 and 00:01:01.000.
        write("leaderboard.yml", "players:\n  Alice:\n    time: 3723004\n    uuid: 10920508-d5d8-3eed-93d2-92f193afe7d7\n"
                + "  Bob:\n    time: 5000\n  Carol:\n    time: 61000\n");
        restart();
        server.join("Alice");
        clickMenu("Alice", 31);
        server.click("Alice", 9);
        // Fastest first in slots 9 to 11, with a dot before the milliseconds where the bar uses a
        // colon.
        assertSeen("opens 🏁 Top 10 Speedrunners \\(27 slots\\)\n.*9: 1. Bob \\[Time: 00:00:05.000]\n.*10: 2. Carol \\[Time: 00:01:01.000]\n"
                + ".*11: 3. Alice \\[Time: 01:02:03.004]\n(.*\n)*Alice clicks slot 9: cancelled");
    }

    @Test
    void reachingTheEndPortalRecordsABetterTimeKicksEveryoneAndResets() throws Exception {
        // A 1 ms record, so low that Alice's finish below is expected to leave it unchanged.
        write("leaderboard.yml", "players:\n  Alice:\n    time: 1\n");
        restart();
        startRun("Alice", "Bob");
        // Only the End counts; a portal into the overworld kicks nobody.
        server.portal("Bob", "world");
        assertFalse(seen().contains("kicked"));
        server.portal("Alice", "world_the_end");
        assertSeen("\\[Alice] kicked: Player Alice beat the game in: 00:00:00.\\d\\d\\d\n\\[Bob] kicked: Player Alice beat");
        assertEquals(1, saved("leaderboard.yml").getLong("players.Alice.time"));
        // After a finish startTime is 0, and the next startRun shows a new run can begin.
        assertEquals(0, saved("timer.yml").getLong("startTime", -1));
        startRun("Bob");
        server.portal("Bob", "world_the_end");
        // Bob had no entry, so his first finish is written with his time and uuid.
        assertTrue(saved("leaderboard.yml").getLong("players.Bob.time", -1) >= 0);
        assertEquals("faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b", saved("leaderboard.yml").getString("players.Bob.uuid"));
    }

    @Test
    void aPlayerJoiningDuringARunSeesTheTimer() {
        startRun("Alice");
        server.join("Bob");
        server.ticks(1, false);
        // The joiner is told the current time at once, and after one tick the bar lists him too.
        assertSeen("Bob joined the game\n\\[Bob] \\[Speedrun Timer] Current time: \\d\\d:\\d\\d:\\d\\d:\\d\\d\\d\n(.*\n)*" + TIMER + "Alice, Bob\n");
    }

    @Test
    void blocksBreakOnlyOnceTheGameHasStarted() {
        server.join("Alice");
        server.run("break Alice");
        assertSeen("\\[Alice] \\[Speedrun Timer] The game hasn't started!\nAlice breaks a block: cancelled");
        startRun("Alice");
        server.run("break Alice");
        assertSeen("Alice breaks a block: not cancelled");
    }

    @Test
    void aRestartBringsTheRunningTimerBack() throws Exception {
        startRun("Alice");
        // Restarting mid-run: the rejoining player sees the restored timer and can still finish.
        restart();
        server.join("Alice");
        server.ticks(1, false);
        assertSeen("\\[Alice] \\[Speedrun Timer] Current time: .*\n(.*\n)*" + TIMER + "Alice\n");
        server.portal("Alice", "world_the_end");
        assertSeen("\\[Alice] kicked: Player Alice beat the game in: ");
    }
}
