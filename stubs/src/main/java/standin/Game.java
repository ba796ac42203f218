// Stand-in host machinery: the loader (finds and loads the mod as Forge does) and the game loop that tests and Play drive.
package standin;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Runs the mod in one thread with no real network or world: it loads one mod, then posts the
 * loader's and the game's events directly, in a fixed order, as its methods are called.
 */
public class Game {
    /** The mod's package: its classes are scanned for @Mod and @Mod.EventBusSubscriber. */
    public static final String MOD_PACKAGE = "com.ellavia.xpshop";
    public static final ResourceLocation LOOT_TABLE = new ResourceLocation("minecraft", "chests/simple_dungeon");

    private final Path runDir;
    private Minecraft minecraft;
    private MinecraftServer server;
    private boolean stopped;

    public Game(Path runDir) {
        this.runDir = runDir;
    }

    // ---------------------------------------------------------------- loading

    /** Loads the mod as Forge does, then starts the client and the integrated server. */
    public void start() {
        if (server != null) {
            throw new IllegalStateException("Game already started");
        }
        try {
            Files.createDirectories(runDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        FMLJavaModLoadingContext.get().reset();
        ModLoadingContext.get().reset();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        List<Class<?>> classes = scanModClasses();
        List<Class<?>> mods = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).toList();
        if (mods.size() != 1) {
            throw new IllegalStateException("Expected one @Mod class under " + MOD_PACKAGE + ", found " + mods);
        }
        Class<?> modClass = mods.get(0);
        String modId = modClass.getAnnotation(Mod.class).value();

        Content.bootstrap(); // vanilla's own content exists before any mod is constructed
        ModLoadingContext.get().setActiveModId(modId);
        construct(modClass);
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))
                    && Arrays.asList(sub.value()).contains(Dist.CLIENT)) {
                sub.bus().bus().get().register(c);
            }
        }

        // One RegisterEvent is posted for all registries at once; Forge posts one per registry,
        // each naming its registry key.
        modBus.post(new RegisterEvent());
        loadConfigs(); // Forge loads COMMON/CLIENT configs before common setup
        // Of Forge's lifecycle events only these are posted; InterModEnqueueEvent,
        // InterModProcessEvent and FMLLoadCompleteEvent never are.
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runQueuedWork();

        minecraft = new Minecraft();
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runQueuedWork();
        modBus.post(new RegisterKeyMappingsEvent());

        server = new MinecraftServer(runDir.resolve("world"));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private static Object construct(Class<?> modClass) {
        try {
            return modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** Every class under MOD_PACKAGE in the directories and jars of the classpath, sorted by name. */
    private static List<Class<?>> scanModClasses() {
        ClassLoader loader = Game.class.getClassLoader();
        String prefix = MOD_PACKAGE.replace('.', '/');
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(prefix);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path dir = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.map(p -> dir.relativize(p).toString().replace('\\', '/'))
                                .filter(p -> p.endsWith(".class"))
                                .forEach(p -> names.add(prefix + "/" + p));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection conn = (JarURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    try (JarFile jar = conn.getJarFile()) {
                        for (JarEntry e : java.util.Collections.list(jar.entries())) {
                            if (e.getName().startsWith(prefix + "/") && e.getName().endsWith(".class")) {
                                names.add(e.getName());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            String className = n.substring(0, n.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("[Game] skipping " + className + ": " + e);
            }
        }
        return classes;
    }

    /** Reads config/<file> under the run folder into each registered spec; defaults when missing or invalid. */
    private void loadConfigs() {
        // SERVER configs are read here at startup from the same config folder as the others; Forge
        // reads them from the world's serverconfig folder when a server starts.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            Path file = runDir.resolve("config").resolve(config.getFileName());
            UnmodifiableConfig toml = null;
            // A missing file is not created here, whereas Forge writes one filled with defaults.
            if (Files.isRegularFile(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    toml = new TomlParser().parse(reader);
                } catch (Exception e) {
                    System.err.println("[Game] cannot read " + file + ", using defaults: " + e);
                }
            }
            config.getSpec().load(toml);
        }
    }

    // ---------------------------------------------------------------- players

    /** Logs a player in (offline-mode UUID from the name); the first one is the local (client) player. */
    public ServerPlayer login(String name, boolean op) {
        if (server.m_6846_().getPlayerByName(name) != null) {
            throw new IllegalStateException(name + " is already logged in");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, id, name);
        if (op) {
            player.setOpLevel(4);
        }
        server.m_6846_().add(player);
        // The first player logged in doubles as the client's own player; in the game the client
        // holds a separate LocalPlayer.
        if (minecraft.f_91074_ == null) {
            minecraft.f_91074_ = player;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        boolean local = minecraft.f_91074_ == player;
        if (local && minecraft.f_91080_ != null) {
            minecraft.m_91152_(null);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().remove(player);
        if (local) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            minecraft.f_91074_ = null;
        }
    }

    /** Runs a command as that player; a leading '/' is optional. */
    public void command(ServerPlayer player, String command) {
        server.runCommand(player, command.startsWith("/") ? command.substring(1) : command);
    }

    /** Posts LivingDeathEvent for the victim, killed by killer (null: no killer); true when canceled. */
    public boolean kill(ServerPlayer victim, ServerPlayer killer) {
        // Only the event is posted; the victim does not actually die or drop anything, as it would
        // in the game.
        return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(killer)));
    }

    /** Places a loot chest at pos, right-clicks it and opens its menu (the loot is rolled as the menu is made). */
    public void openLootChest(ServerPlayer player, BlockPos pos) {
        ChestBlockEntity chest = new ChestBlockEntity(pos);
        chest.setLootTable(LOOT_TABLE);
        player.m_284548_().setBlockEntity(pos, chest);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos))) {
            return;
        }
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inventory, p) -> {
            chest.unpackLootTable();
            return new ChestMenu(id, inventory, chest);
        }, Component.m_237113_("Chest")));
    }

    // ---------------------------------------------------------------- client input

    /**
     * Presses and releases a key: "x", "v", "shift+v", "ctrl+a", "escape", "enter", "backspace", "tab",
     * "space", "left", "up", "delete", "f1", ...; a single character is its key. Printable keys also type
     * their character into an open screen (unless ctrl or alt is held).
     */
    public void key(String spec) {
        String[] parts = spec.trim().toLowerCase(Locale.ROOT).split("\\+");
        int mods = 0;
        List<Integer> held = new ArrayList<>();
        for (int i = 0; i < parts.length - 1; i++) {
            int[] km = switch (parts[i]) {
                case "shift" -> new int[] {GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_MOD_SHIFT};
                case "ctrl", "control" -> new int[] {GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_MOD_CONTROL};
                case "alt" -> new int[] {GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_MOD_ALT};
                default -> throw new IllegalArgumentException("Unknown modifier in key " + spec);
            };
            mods |= km[1];
            held.add(km[0]);
            minecraft.pressKey(km[0], mods);
        }
        String name = parts[parts.length - 1];
        int key = keyCode(name);
        minecraft.pressKey(key, mods);
        char typed = name.equals("space") ? ' ' : name.length() == 1 ? name.charAt(0) : 0;
        if (typed != 0 && (mods & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_ALT)) == 0 && minecraft.f_91080_ != null) {
            minecraft.typeChar((mods & GLFW.GLFW_MOD_SHIFT) != 0 ? Character.toUpperCase(typed) : typed);
        }
        minecraft.releaseKey(key);
        for (int i = held.size() - 1; i >= 0; i--) {
            minecraft.releaseKey(held.get(i));
        }
    }

    private static int keyCode(String name) {
        if (name.length() == 1 && name.charAt(0) > ' ' && name.charAt(0) < 127) {
            return Character.toUpperCase(name.charAt(0)); // GLFW's printable key codes are their ASCII codes
        }
        if (name.matches("f([1-9]|1[0-2])")) {
            return GLFW.GLFW_KEY_F1 + Integer.parseInt(name.substring(1)) - 1;
        }
        return switch (name) {
            case "escape", "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter", "return" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "delete" -> GLFW.GLFW_KEY_DELETE;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "home" -> GLFW.GLFW_KEY_HOME;
            case "end" -> GLFW.GLFW_KEY_END;
            case "shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "ctrl" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    /** Types text into the open screen, one character at a time. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (minecraft.f_91080_ != null) {
                minecraft.typeChar(c);
            }
        }
    }

    /** Left click at GUI-scaled coordinates (640x360). */
    public void click(double x, double y) {
        minecraft.click(x, y, 0);
    }

    public void hover(double x, double y) {
        minecraft.moveMouse(x, y);
    }

    public void scroll(double x, double y, double delta) {
        minecraft.scroll(x, y, delta);
    }

    /** Saves the open screen (or the empty game view) as a PNG. */
    public void shot(Path png) {
        try {
            Path parent = png.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        minecraft.screenshot(png);
    }

    // ---------------------------------------------------------------- loop

    /** Each tick: server tick START and END, then the client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The server side posts only these two events; the game's server tick also ticks its
            // levels and players.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            minecraft.tick();
        }
    }

    /** Closes the screen, stops the server (ServerStoppingEvent, save) and logs the client out. */
    public void stop() {
        if (server == null || stopped) {
            return;
        }
        stopped = true;
        if (minecraft.f_91080_ != null) {
            minecraft.m_91152_(null);
        }
        // Only ServerStoppingEvent is posted; Forge also posts ServerStoppedEvent, and the game
        // disconnects each player, which posts PlayerLoggedOutEvent.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAll();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    // ---------------------------------------------------------------- host getters

    public MinecraftServer getServer() {
        return server;
    }
}
