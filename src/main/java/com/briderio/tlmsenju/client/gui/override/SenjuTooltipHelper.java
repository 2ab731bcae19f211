/*
 * Builds the tooltip lines for a maid task from the task's description and condition lists, plus
 * conditions the caller supplies. buildTooltips adds the sections in a fixed order. It uses
 * keysToTransGray to turn raw description entries into gray lines and testPred to colour each
 * condition line. Calls for the description, the condition list and each predicate are wrapped, so
 * a failure drops that section or marks that condition as unmet.
 */
package com.briderio.tlmsenju.client.gui.override;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class SenjuTooltipHelper {

    /**
     * Fixed translation keys for the section headings and the id line; only the id key takes an
     * argument.
     */
    private static final String KEY_DESC_TITLE = "task.touhou_little_maid.desc.title";
    private static final String KEY_ENABLE_COND_TITLE = "task.touhou_little_maid.desc.enable_condition";
    private static final String KEY_COND_TITLE = "task.touhou_little_maid.desc.condition";
    private static final String KEY_ADV_ID = "task.touhou_little_maid.advanced.id";

    /**
     * Per-condition keys take the task uid namespace, the uid path and the condition name; for uid
     * ns:path and name x, the condition key becomes task.ns.path.condition.x.
     */
    private static final String FMT_ENABLE_COND_ITEM = "task.%s.%s.enable_condition.%s";
    private static final String FMT_COND_ITEM = "task.%s.%s.condition.%s";

    private SenjuTooltipHelper() {
    }

    /**
     * Returns an empty list for a null task. The sections come in this order: the gold description
     * heading with its gray lines, if there are any; then, only when enable is false, a blank
     * line, the enable-condition heading and one line per extra condition; then the task's own
     * conditions; then the uid path in dark gray when the client option flag is set.
     */
    public static List<Component> buildTooltips(IMaidTask task,
                                                boolean enable,
                                                EntityMaid maid,
                                                List<Pair<String, Predicate<EntityMaid>>> extraEnableConds) {
        List<Component> out = new ArrayList<>();
        if (task == null) {
            return out;
        }

        // If getDescription throws, descRaw stays null, which keysToTransGray turns into an empty
        // list, so the description section is skipped.
        List<?> descRaw = null;
        try {
            descRaw = task.getDescription(maid);
        } catch (Throwable ignored) {
        }

        List<Component> descList = keysToTransGray(descRaw);
        if (!descList.isEmpty()) {
            out.add(0, Component.m_237115_(KEY_DESC_TITLE).m_130940_(ChatFormatting.GOLD));
            out.addAll(descList);
        }

        // The enable-condition heading is added whenever enable is false, even when
        // extraEnableConds is null or empty.
        if (!enable) {
            out.add(Component.m_237113_(""));
            out.add(Component.m_237115_(KEY_ENABLE_COND_TITLE).m_130940_(ChatFormatting.GOLD));
            if (extraEnableConds != null) {
                for (Pair<String, Predicate<EntityMaid>> p : extraEnableConds) {
                    String itemKey = String.format(FMT_ENABLE_COND_ITEM,
                        task.getUid().m_135827_(),
                        task.getUid().m_135815_(),
                        p.getFirst());
                    boolean ok = testPred(p.getSecond(), maid);
                    MutableComponent line = Component.m_237113_("- ")
                            .m_7220_(Component.m_237115_(itemKey))
                            .m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED);
                    out.add(line);
                }
            }
        }

        // If getConditionDescription throws, conds stays null and the whole conditions section,
        // including its blank separator line, is left out.
        List<Pair<String, Predicate<EntityMaid>>> conds = null;
        try {
            @SuppressWarnings("unchecked")
            List<Pair<String, Predicate<EntityMaid>>> casted =
                    (List<Pair<String, Predicate<EntityMaid>>>) task.getConditionDescription(maid);
            conds = casted;
        } catch (Throwable ignored) {
        }

        if (conds != null && !conds.isEmpty()) {
            out.add(Component.m_237113_(""));
            out.add(Component.m_237115_(KEY_COND_TITLE).m_130940_(ChatFormatting.GOLD));
            for (Pair<String, Predicate<EntityMaid>> p : conds) {
                String itemKey = String.format(FMT_COND_ITEM,
                    task.getUid().m_135827_(),
                    task.getUid().m_135815_(),
                    p.getFirst());
                boolean ok = testPred(p.getSecond(), maid);
                MutableComponent line = Component.m_237113_("- ")
                        .m_7220_(Component.m_237115_(itemKey))
                        .m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED);
                out.add(line);
            }
        }

        // Reading the client instance and its options is guarded, so a null or a failure just
        // means no id line.
        boolean advanced = false;
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null && mc.f_91066_ != null && mc.f_91066_.f_92125_) {
                advanced = true;
            }
        } catch (Throwable ignored) {
        }

        if (advanced) {
            out.add(CommonComponents.f_263701_);
            out.add(Component.m_237110_(KEY_ADV_ID, task.getUid().m_135815_())
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }

        return out;
    }

    /**
     * A null predicate, or one that throws, counts as unmet, so its line shows red instead of
     * aborting the tooltip.
     */
    private static boolean testPred(Predicate<EntityMaid> pred, EntityMaid maid) {
        if (pred == null) return false;
        try {
            return pred.test(maid);
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Null input gives an empty list. Null entries and entries whose toString is empty are
     * skipped, and each remaining entry becomes one gray line.
     */
    private static List<Component> keysToTransGray(List<?> raw) {
        List<Component> out = new ArrayList<>();
        if (raw == null) {
            return out;
        }

        for (Object o : raw) {
            if (o == null) {
                continue;
            }

            if (o instanceof Component c) {
                out.add(c.m_6881_().m_130940_(ChatFormatting.GRAY));
                continue;
            }

            String s = o.toString();
            if (s.isEmpty()) {
                continue;
            }

            // 含点号的字符串视为翻译键，否则按字面文本显示
            if (s.indexOf('.') >= 0) {
                out.add(Component.m_237115_(s).m_130940_(ChatFormatting.GRAY));
            } else {
                out.add(Component.m_237113_(s).m_130940_(ChatFormatting.GRAY));
            }
        }

        return out;
    }
}
