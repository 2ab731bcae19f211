// Stand-in for Minecraft's Language: the en_us translation table, loaded from every assets/<namespace>/lang/en_us.json on the class path (not the real class).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.util.GsonHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Language {
    private static Language instance;
    private final Map<String, String> storage;

    private Language(Map<String, String> storage) {
        this.storage = storage;
    }

    public static synchronized Language m_128107_() { // getInstance (loaded on first use)
        if (instance == null) instance = new Language(load());
        return instance;
    }

    /** The translation of key, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return storage.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        ClassLoader cl = Language.class.getClassLoader();
        try {
            Set<String> namespaces = new TreeSet<>();
            for (Enumeration<URL> roots = cl.getResources("assets"); roots.hasMoreElements(); ) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    String[] dirs = new File(root.toURI()).list();
                    if (dirs != null) namespaces.addAll(java.util.List.of(dirs));
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String[] parts = e.nextElement().getName().split("/");
                        if (parts.length > 1 && parts[0].equals("assets")) namespaces.add(parts[1]);
                    }
                }
            }
            for (String ns : namespaces) {
                for (Enumeration<URL> files = cl.getResources("assets/" + ns + "/lang/en_us.json"); files.hasMoreElements(); ) {
                    try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject obj = GsonHelper.m_13859_(r);
                        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                            // Values are stored exactly as written, and non-primitive values are
                            // skipped. The game's loader rewrites %d and %f format specifiers to
                            // %s and rejects values that are not strings.
                            if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException | RuntimeException e) {
            System.err.println("[Language] could not read the lang files: " + e);
        }
        return table;
    }
}
