// Stand-in resource manager: the only pack is the class path, id ns:path is the file assets/ns/path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ClassPathResourceManager implements ResourceManager {
    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = ClassPathResourceManager.class.getClassLoader()
                .getResource("assets/" + id.m_135827_() + "/" + id.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }
}
