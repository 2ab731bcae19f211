// Stand-in for TLM's MaidSchedule: which built-in work shift a maid follows (not the real class).
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain;

public enum MaidSchedule {
    DAY, NIGHT, ALL
}
