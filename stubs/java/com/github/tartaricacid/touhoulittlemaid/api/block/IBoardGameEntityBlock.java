// Stand-in for TLM's IBoardGameEntityBlock: a board game block entity with the UUID of its seat entity (not the real class).
package com.github.tartaricacid.touhoulittlemaid.api.block;

import java.util.UUID;

public interface IBoardGameEntityBlock {
    UUID getSitId();
}
