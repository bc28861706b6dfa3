// Stand-in for the Minecraft server (CraftBukkit), which is not rebuilt here: it loads plug-in jars, ticks one main
// thread 20 times a second and runs the console lines that the README lists.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;
import net.minecraft.world.entity.npc.villager.Villager;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.entity.CraftVillager;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftServer implements Server, PluginManager, BukkitScheduler {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Timer> timers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Queue<String> lines = new ConcurrentLinkedQueue<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public boolean isOp() {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    private int taskIds;
    private long currentTick;
    private volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        CraftServer server = start(args);
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
            while (in.hasNextLine()) {
                server.lines.add(in.nextLine());
            }
            server.lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            server.tick();
            Thread.sleep(50);
        }
        System.exit(0);
    }

    /** Loads and enables each plug-in jar; with none, the plugin.yml on the server's own class path. */
    public static CraftServer start(String... jars) throws Exception {
        CraftServer server = new CraftServer();
        Bukkit.setServer(server);
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            server.worlds.put(name, new CraftWorld(name));
        }
        ClassLoader parent = CraftServer.class.getClassLoader();
        if (jars.length == 0) {
            server.enable(parent);
        }
        for (String jar : jars) {
            server.enable(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, parent));
        }
        return server;
    }

    private void enable(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getConstructor().newInstance();
        plugin.init(this, description, new File("plugins", description.getName()));
        for (String name : description.getCommands().keySet()) {
            commands.put(name, new PluginCommand());
        }
        logger.info("Enabling " + description.getName() + " v" + description.getVersion());
        // An exception from onEnable leaves start here; a Bukkit server logs it and keeps running
        // without that plug-in.
        plugin.onEnable();
        plugins.put(description.getName(), plugin);
    }

    /** One tick of the main thread: the queued console lines, then the timers that are due. */
    public void tick() {
        for (String line; running && (line = lines.poll()) != null; ) {
            console(line);
        }
        currentTick++;
        for (Timer timer : List.copyOf(timers)) {
            if (timer.next <= currentTick) {
                timer.next = currentTick + Math.max(timer.period, 1);
                try {
                    timer.task.run();
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "A task failed", e);
                }
            }
        }
    }

    /** Runs one console line: a verb that the README lists, or else a command as the console. */
    public void console(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "stop" -> {
                    // Only onDisable runs, and timers and event handlers stay registered; Bukkit's
                    // plug-in manager cancels a disabled plug-in's tasks and drops its listeners.
                    plugins.forEach((name, plugin) -> {
                        logger.info("Disabling " + name);
                        plugin.onDisable();
                    });
                    running = false;
                }
                case "op" -> player(words[1]).op = true;
                case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                case "tab" -> {
                    String[] args = line.split(" ", -1);
                    CommandSender sender = args[1].equals("console") ? console : player(args[1]);
                    List<String> completions = commands.get(args[2])
                            .tabComplete(sender, args[2], Arrays.copyOfRange(args, 3, args.length));
                    if (completions != null) {
                        completions.forEach(System.out::println);
                    }
                }
                case "interact" -> {
                    Villager villager = new Villager();
                    villager.numberOfRestocksToday = Integer.parseInt(words[2]);
                    callEvent(new PlayerInteractEntityEvent(player(words[1]), new CraftVillager(villager)));
                    System.out.println("villager restocks today: " + villager.numberOfRestocksToday);
                }
                case "inventory" -> player(words[1]).inventory.forEach(System.out::println);
                case "block" -> System.out.println(TagStringIO.get()
                        .asString(((CraftBlockState) getWorld(words[1]).getBlockState(0, 128, 0)).nbt));
                case "papi" -> System.out.println(
                        PlaceholderAPI.setPlaceholders(player(words[1]), line.substring(line.indexOf(' ', 5) + 1)));
                default -> dispatch(console, words);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not run: " + line, e);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** A player joins on first mention, in world, not op. */
    private CraftPlayer player(String name) {
        CraftPlayer player = players.get(name);
        if (player == null) {
            player = new CraftPlayer(name, worlds.get("world"));
            players.put(name, player);
            callEvent(new PlayerJoinEvent(player));
        }
        return player;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return List.copyOf(worlds.values());
    }

    public String getBukkitVersion() {
        // A fixed value unless the bukkit.version property is set; a real server reports the build
        // it runs.
        return System.getProperty("bukkit.version", "26.1.2-R0.1-SNAPSHOT");
    }

    public Logger getLogger() {
        return logger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods finds public methods only; Bukkit also registers the listener's non-public
        // @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, null, (target, event) -> {
                    try {
                        method.invoke(target, event);
                    } catch (ReflectiveOperationException e) {
                        throw new EventException(e);
                    }
                }, plugin, false);
            }
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        // Priority and ignoreCancelled are dropped, so handlers run in registration order; Bukkit
        // orders them by priority.
        handlers.add(new Handler(event, listener, executor));
    }

    public boolean isPluginEnabled(String name) {
        // Claims PlaceholderAPI is enabled though no such plug-in is loaded; Bukkit answers true
        // only for a loaded, enabled plug-in.
        return name.equals("PlaceholderAPI") || plugins.containsKey(name);
    }

    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (handler.event.isInstance(event)) {
                try {
                    handler.executor.execute(handler.listener, event);
                } catch (EventException e) {
                    logger.log(Level.WARNING, "Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        timers.add(new Timer(task, currentTick + delay, period));
        int id = ++taskIds;
        return () -> id;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // Starts the task at once on the pool; Bukkit's scheduler hands asynchronous tasks to its
        // workers on the next tick.
        pool.execute(task);
        int id = ++taskIds;
        return () -> id;
    }

    private record Handler(Class<? extends Event> event, Listener listener, EventExecutor executor) {
    }

    private static final class Timer {
        private final Runnable task;
        private final long period;
        private long next;

        Timer(Runnable task, long next, long period) {
            this.task = task;
            this.next = next;
            this.period = period;
        }
    }

    /** A block's block-entity compound, empty at first. */
    public static final class CraftBlockState implements BlockState {
        public CompoundBinaryTag nbt = CompoundBinaryTag.empty();
    }

    private static final class CraftWorld implements World {
        private final String name;
        private final Map<String, CraftBlockState> blocks = new HashMap<>();
        private final Set<String> loaded = new HashSet<>();

        CraftWorld(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** Loads the chunk; the load level follows its Chebyshev distance to chunk (0, 0). */
        public Chunk getChunkAt(int x, int z) {
            loaded.add(x + "," + z);
            int distance = Math.max(Math.abs(x), Math.abs(z));
            Chunk.LoadLevel level = distance <= 2 ? Chunk.LoadLevel.ENTITY_TICKING
                    : distance == 3 ? Chunk.LoadLevel.TICKING
                    : distance == 4 ? Chunk.LoadLevel.BORDER : Chunk.LoadLevel.INACCESSIBLE;
            return () -> level;
        }

        /** The spawn chunks, up to distance 4, and those that getChunkAt loaded. */
        public boolean isChunkLoaded(int x, int z) {
            return Math.max(Math.abs(x), Math.abs(z)) <= 4 || loaded.contains(x + "," + z);
        }

        public BlockState getBlockState(int x, int y, int z) {
            // Each position keeps one live state, so changes show without update(); Bukkit hands
            // out a new snapshot on each call.
            return blocks.computeIfAbsent(x + "," + y + "," + z, position -> new CraftBlockState());
        }
    }

    private static final class CraftPlayer implements Player {
        private final String name;
        private final World world;
        private final List<ItemStack> inventory = new ArrayList<>();
        private boolean op;

        CraftPlayer(String name, World world) {
            this.name = name;
            this.world = world;
        }

        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }

        public boolean isOp() {
            return op;
        }

        public String getName() {
            return name;
        }

        public World getWorld() {
            return world;
        }

        public UUID getUniqueId() {
            // Built from the bare name; an offline-mode server hashes "OfflinePlayer:" and the
            // name, so the ids differ.
            return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        }

        public PlayerInventory getInventory() {
            // addItem never reports leftovers here: the empty map says everything fit, while
            // Bukkit returns the items that did not.
            return items -> {
                inventory.addAll(List.of(items));
                return new HashMap<>();
            };
        }
    }
}
