// Stand-in for Minecraft's GsonHelper: JSON parsing helpers (not the real class).
package net.minecraft.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;

public class GsonHelper {
    public static JsonObject m_13859_(Reader reader) { // parse
        return JsonParser.parseReader(reader).getAsJsonObject();
    }
}
