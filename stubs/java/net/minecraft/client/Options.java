// Stand-in for Minecraft's Options: key bindings and the advanced-tooltips flag, kept in options.txt (not the real class).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Options {
    public boolean f_92125_; // advancedItemTooltips
    /**
     * Starts empty here, while Minecraft's Options fills this array with the vanilla key mappings.
     */
    public KeyMapping[] f_92059_ = new KeyMapping[0]; // keyMappings
    private final File optionsFile;

    public Options(Minecraft minecraft, File gameDirectory) {
        // Minecraft's constructor loads options.txt at once; this one reads nothing until m_92140_
        // is called.
        this.optionsFile = new File(gameDirectory, "options.txt");
    }

    public interface FieldAccess {
        String process(String name, String value);
    }

    // Forge's part of the options: one "key_<name>:<key>" line per key mapping.
    private void processOptionsForge(FieldAccess access) {
        for (KeyMapping mapping : f_92059_) {
            String current = mapping.m_90865_();
            String value = access.process("key_" + mapping.m_90860_(), current);
            if (!current.equals(value)) mapping.m_90848_(InputConstants.m_84851_(value));
        }
    }

    public void m_92140_() { // load
        if (!optionsFile.exists()) return;
        Map<String, String> values = new HashMap<>();
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) values.put(line.substring(0, colon), line.substring(colon + 1));
            }
        } catch (IOException e) {
            // A read error is thrown here, where Minecraft logs it and carries on.
            throw new UncheckedIOException(e);
        }
        // Only this flag and the key lines are read, unlike Minecraft, which reads every option in
        // the file.
        f_92125_ = Boolean.parseBoolean(values.getOrDefault("advancedItemTooltips", String.valueOf(f_92125_)));
        processOptionsForge(values::getOrDefault);
    }

    public void m_92169_() { // save
        try (PrintWriter writer = new PrintWriter(optionsFile, StandardCharsets.UTF_8)) {
            writer.println("advancedItemTooltips:" + f_92125_);
            processOptionsForge(new FieldAccess() {
                public void writePrefix(String name) {
                    writer.print(name);
                    writer.print(':');
                }

                @Override
                public String process(String name, String value) {
                    writePrefix(name);
                    writer.println(value);
                    return value;
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
