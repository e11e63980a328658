/*
 * Runs the plug-in by hand from standard input: main builds the Console, ticks the server every 50
 * ms and runs each typed command on one scheduled thread, so ticks and commands never overlap.
 * Reading ends at end of input or "stop", then the server stops; a failing command only prints its
 * cause.
 */
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The host's console, for trying the plug-in by hand: it starts the Discord and Minecraft
 * stand-ins, loads the plug-in and runs the commands read from standard input. Arguments: the
 * server folder, the bot token the Discord stand-in accepts, and its members' names.
 */
public class Console {
    public static final List<String> log = new ArrayList<>();
    public final Discord discord;
    public final MinecraftServer server;

    public Console(File folder, String token, String... members) throws ReflectiveOperationException {
        discord = new Discord(token, members);
        server = new MinecraftServer(folder);
        server.start();
    }

    /** Shows a line on standard output and keeps it, colour codes and all, in the log. */
    public static void print(String line) {
        log.add(line);
        System.out.println(line.replaceAll("\u00a7.", ""));
    }

    public static void main(String[] args) throws Exception {
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        Console console = thread.submit(() -> new Console(new File(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length))).get();
        thread.scheduleAtFixedRate(() -> console.server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String command = line;
            thread.submit(() -> console.run(command)).get();
        }
        thread.submit(console.server::stop).get();
        thread.shutdownNow();
    }

    private static String rest(String line, int words) {
        String[] parts = line.trim().split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "join" -> server.join(w[1], w[2], Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                case "move" -> server.players.get(w[1]).moveTo(w[2], Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                case "quit" -> server.quit(w[1]);
                case "cmd" -> server.command(w[1], w[2], Arrays.copyOfRange(w, 3, w.length));
                case "say", "dm" -> discord.say(w[1], w[0].equals("dm"), rest(line, 2));
                case "webhook" -> discord.say(null, false, rest(line, 1));
                case "voice" -> discord.voice(w[1], w[2]);
                case "delete" -> discord.deleteChannel(w[1]);
                case "channels" -> discord.list();
                case "" -> { }
                default -> print("Commands: join, move, quit, cmd, say, dm, webhook, voice, delete, channels, stop");
            }
        } catch (Exception e) {
            print("Failed: " + (e.getCause() != null ? e.getCause() : e));
        }
    }
}
