// Stand-in for the game's start: the host's part of loading the mod (Forge's and TLM's), an integrated server and the client.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.MaidMainContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class Main {
    private static final Logger LOGGER = LogManager.getLogger("Start");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final String EXTENSION = "Lcom/github/tartaricacid/touhoulittlemaid/api/LittleMaidExtension;";
    private static Game game;

    /** The running game: the integrated server with its overworld and player, the client with its player, the start's maid. */
    public record Game(MinecraftServer server, ServerLevel level, ServerPlayer player,
                       Minecraft minecraft, LocalPlayer localPlayer, EntityMaid maid) {
        /** One game tick: the server's, then the client's. */
        public void tick() {
            // Both ticks run on the caller's thread, server first; in Minecraft the integrated
            // server ticks on a thread of its own.
            server.tickServer();
            minecraft.tick();
        }

        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) tick();
        }

        /** The world part of the start (its own class, so the game's classes load only when it runs). */
        private static Game create(File worldDir, Minecraft minecraft) {
            MinecraftServer server = new MinecraftServer(worldDir);
            ServerLevel level = server.m_129783_();
            for (int x = -16; x <= 16; x++) {
                for (int z = -16; z <= 16; z++) {
                    level.m_7731_(new BlockPos(x, 63, z), Blocks.STONE.m_49966_(), 3);
                    level.m_7731_(new BlockPos(x, 64, z), Blocks.f_50440_.m_49966_(), 3);
                }
            }
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
            LOGGER.info("Server started: overworld with a 33x33 floor at y=64");

            UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
            ClientLevel clientLevel = new ClientLevel(level);
            LocalPlayer localPlayer = new LocalPlayer(clientLevel, uuid, "Dev");
            localPlayer.m_6034_(0.5, 65, 0.5);
            minecraft.f_91073_ = clientLevel;
            minecraft.f_91074_ = localPlayer;
            ServerPlayer player = new ServerPlayer(server, level, uuid, "Dev");
            player.m_6034_(0.5, 65, 0.5);
            server.m_6846_().placeNewPlayer(player);
            LOGGER.info("Player Dev logged in at (0.5, 65, 0.5)");

            EntityMaid maid = new EntityMaid(level);
            maid.setOwnerUUID(uuid);
            maid.m_6034_(2.5, 65, 0.5);
            level.m_7967_(maid);
            LOGGER.info("Maid of Dev spawned at (2.5, 65, 0.5)");
            return new Game(server, level, player, minecraft, localPlayer, maid);
        }
    }

    /** A class of a mod file and the annotation it carries (read from its bytes, not loaded). */
    private record Found(String className, String modId, String annotation, Mod.EventBusSubscriber.Bus bus) {}

    private Main() {}

    public static void main(String[] args) {
        int ticks = 100;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--ticks" -> ticks = Integer.parseInt(args[i + 1]);
                case "--configDir" -> System.setProperty("tlm_senju.configDir", args[i + 1]);
                case "--worldDir" -> System.setProperty("tlm_senju.worldDir", args[i + 1]);
                case "--mods" -> System.setProperty("tlm_senju.mods", args[i + 1]);
                default -> throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        Game g = boot();
        g.tick(ticks);
        g.server().saveAll();
        g.minecraft().f_91066_.m_92169_();
        LOGGER.info("Ran {} ticks (game time {}); saved data written to {}, options saved", ticks, g.level().m_46467_(), g.level().getWorldDir());
        System.exit(0);
    }

    /** Starts the game once per JVM; later calls return the same game. */
    public static synchronized Game boot() {
        if (game == null) game = start();
        return game;
    }

    private static Game start() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path gameDir = configDir.getParent();
        File worldDir = Path.of(System.getProperty("tlm_senju.worldDir", gameDir.resolve("world").toString())).toAbsolutePath().toFile();
        LOGGER.info("Config folder {}, world folder {}", configDir, worldDir);

        List<String> modIds = new ArrayList<>();
        List<Found> found = new ArrayList<>();
        for (URL toml : resources("META-INF/mods.toml")) {
            List<String> ids = modIds(toml);
            modIds.addAll(ids);
            scanModFile(toml, ids.get(0), found);
        }
        // Mods on the same class path without a mods.toml of their own (the other mods' stand-ins) are found by their
        // @Mod class and load only when the setting names them (default: none).
        List<String> chosen = List.of(System.getProperty("tlm_senju.mods", "").split(","));
        List<String> others = found.stream().filter(f -> f.annotation().equals(MOD)).map(Found::modId).distinct()
                .filter(id -> !modIds.contains(id)).toList();
        others.stream().filter(chosen::contains).forEach(modIds::add);
        LOGGER.info("Other mods found: {}, loaded as set by --mods / tlm_senju.mods: {}", others, modIds.stream().filter(others::contains).toList());
        ModList modList = ModList.get();
        Stream.concat(Stream.of("forge", "minecraft", "touhou_little_maid"), modIds.stream()).forEach(modList::addMod);
        LOGGER.info("ModList: {}", modList.getMods().stream().map(m -> m.getModId()).toList());

        // The client comes first, as in the game: its options exist before the mods load.
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        LOGGER.info("Client created, options file in {}", gameDir);

        for (String modId : modIds) {
            FMLJavaModLoadingContext.forMod(modId);
            for (Found f : found) {
                if (f.modId().equals(modId) && f.annotation().equals(MOD)) {
                    LOGGER.info("Constructing mod {} ({})", modId, f.className());
                    newInstance(f.className());
                }
            }
            for (Found f : found) {
                // Registered whatever sides the annotation lists, since readClass keeps no Dist
                // value; Forge registers a subscriber only when its sides include the running
                // dist.
                if (f.modId().equals(modId) && f.annotation().equals(SUBSCRIBER)) {
                    f.bus().bus().register(load(f.className()));
                    LOGGER.info("Registered subscriber {} on the {} bus", f.className(), f.bus());
                }
            }
        }

        // One RegisterEvent, built with no arguments, goes to every mod bus; Forge posts a
        // RegisterEvent for each registry.
        postOnModBuses(modIds, new RegisterEvent());
        LOGGER.info("RegisterEvent posted: deferred registers filled");
        postOnModBuses(modIds, new FMLCommonSetupEvent());
        LOGGER.info("FMLCommonSetupEvent posted");

        // TLM's part: its extensions register their task data and tasks.
        List<ILittleMaid> extensions = new ArrayList<>();
        for (Found f : found) {
            boolean ofModNotLoaded = found.stream().anyMatch(m -> m.annotation().equals(MOD) && m.className().equals(f.className())
                    && !modIds.contains(m.modId()));
            if (f.annotation().equals(EXTENSION) && !ofModNotLoaded) extensions.add((ILittleMaid) newInstance(f.className()));
        }
        int tasksBefore = TaskManager.getTaskIndex().size();
        TaskManager.loadExtensions(extensions);
        List<IMaidTask> tasks = TaskManager.getTaskIndex();
        LOGGER.info("TLM: {} extension(s) loaded, {} task(s) added {}, {} in all", extensions.size(), tasks.size() - tasksBefore,
                tasks.subList(tasksBefore, tasks.size()).stream().map(IMaidTask::getUid).toList(), tasks.size());

        MaidMainContainerGui.registerScreens();
        postOnModBuses(modIds, new FMLClientSetupEvent());
        LOGGER.info("FMLClientSetupEvent posted");
        postOnModBuses(modIds, new RegisterKeyMappingsEvent(minecraft.f_91066_));
        minecraft.f_91066_.m_92140_();
        LOGGER.info("RegisterKeyMappingsEvent posted: {} key mapping(s), options loaded", minecraft.f_91066_.f_92059_.length);
        postOnModBuses(modIds, new RegisterClientReloadListenersEvent(minecraft.reloadListeners()));
        minecraft.reloadResources();
        LOGGER.info("RegisterClientReloadListenersEvent posted: {} reload listener(s), resources loaded", minecraft.reloadListeners().size());

        Game started = Game.create(worldDir, minecraft);
        LOGGER.info("Game started");
        return started;
    }

    /**
     * The same event object goes to each mod bus in modIds order, so a cancel set on one bus
     * reaches the next, where listeners without receiveCanceled are skipped; Forge builds its
     * setup events anew for each mod.
     */
    private static void postOnModBuses(List<String> modIds, Event event) {
        for (String modId : modIds) FMLJavaModLoadingContext.forMod(modId).getModEventBus().post(event);
    }

    private static List<URL> resources(String name) {
        try {
            return Collections.list(ClassLoader.getSystemResources(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The modId of each [[mods]] table of a mods.toml. */
    private static List<String> modIds(URL toml) {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        try (InputStream in = toml.openStream()) {
            // Reads lines, not TOML as Forge does: inside a [[mods]] table, a line starting with
            // modId gives the text between its first and last double quote, and any other header
            // line ends the table.
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.startsWith("[")) inMods = line.equals("[[mods]]");
                else if (inMods && line.startsWith("modId")) ids.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    /** Reads the annotations of every class in the mod file (folder or jar) that holds this mods.toml. */
    private static void scanModFile(URL toml, String defaultModId, List<Found> found) {
        try {
            if (toml.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (!e.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            readClass(in.readAllBytes(), defaultModId, found);
                        }
                    }
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                        readClass(Files.readAllBytes(p), defaultModId, found);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readClass(byte[] bytes, String defaultModId, List<Found> found) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER) && !descriptor.equals(EXTENSION)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    String modId = defaultModId;
                    Mod.EventBusSubscriber.Bus bus = Mod.EventBusSubscriber.Bus.FORGE;

                    @Override
                    public void visit(String name, Object value) {
                        if ((name.equals("value") && descriptor.equals(MOD)) || name.equals("modid")) modId = (String) value;
                    }

                    @Override
                    public void visitEnum(String name, String desc, String value) {
                        if (name.equals("bus")) bus = Mod.EventBusSubscriber.Bus.valueOf(value);
                    }

                    @Override
                    public void visitEnd() {
                        found.add(new Found(className, modId, descriptor, bus));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(String className) {
        try {
            return load(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + className, e);
        }
    }
}
