/*
 * Keeps every switch-like widget on maid screens in step with the maid's isHomeModeEnable() value.
 * Switch-like means the class name contains StateSwitch, HomeMode or HomeIcon. Three client event
 * handlers share one pipeline. It finds the maid, then collectAllWidgetsDeep walks the screen's
 * child lists and reflected fields into a list with no repeated objects. applyHomeIconTriggered
 * reads each match through isStateTriggered and writes only mismatches, first through
 * setStateTriggered and then through a field. Its {matched, updated} pair decides what gets
 * logged. Only LOGGER is kept between calls, so every event rescans the whole screen.
 */
package com.briderio.tlmsenju.client.gui.event;

import com.github.tartaricacid.touhoulittlemaid.api.event.client.MaidContainerGuiEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.briderio.tlmsenju.SenjuMod;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 强制覆盖 Home 图标开关（StateSwitch 类）的 triggered 状态，
 * 让它与女仆真实的 homeModeEnable 对齐，用于 Home 图标绿框显示。
 *
 * <ul>
 *   <li><b>ScreenEvent.Render.Post</b>：类名含 maid/senju 的界面渲染后立即覆盖 widget 状态，
 *       低概率输出诊断。
 *   <li><b>MaidContainerGuiEvent.Init</b>：GUI init 时对齐并输出日志。
 *   <li><b>MaidContainerGuiEvent.Render</b>：每帧 render 时对齐。
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "tlm_senju", value = Dist.CLIENT)
public final class SenjuHomeIconAligner {

    /**
     * Used by the screen-level handler, the collector and the wrapper scan, and for the render
     * handler's normal logs; the render handler's errors, the init handler and alignTo's summary
     * go through SenjuMod.LOGGER instead.
     */
    private static final Logger LOGGER = LogManager.getLogger();

    /** 匹配女仆配置面板 Home 图标开关的类名关键字 */
    private static boolean isSwitchLike(String className) {
        // This is a case-sensitive substring test on the fully qualified name, so a fragment
        // anywhere in the package or simple name counts.
        return className.contains("StateSwitch")
                || className.contains("HomeMode")
                || className.contains("HomeIcon");
    }

    /**
     * 对任意女仆相关界面：找到对应女仆，收集全部 widget（含 screen 字段中隐藏的容器，递归深度 ≤ 2 层），
     * 把 Home 图标的 triggered 状态写成 {@code maid.isHomeModeEnable()}。
     * 有更新时输出 INFO；matched=0 时抽样输出候选类名。异常静默，1% 日志。
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAnyScreenRenderPostHomeAlign(ScreenEvent.Render.Post event) {
        // Any Throwable is caught so that a reflection failure never escapes the render event;
        // only about 1 failure in 100 is logged.
        try {
            Minecraft mc = Minecraft.m_91087_();
            Screen screen = event.getScreen();
            // Both the world and the player are needed, because the fallback in extractTargetMaid
            // iterates world entities and compares each one to the player.
            if (screen == null || mc.f_91073_ == null || mc.f_91074_ == null) return;

            String sn = screen.getClass().getName();
            String snLow = sn.toLowerCase();
            // The test runs on the lower-cased qualified name, so any screen from a package such
            // as touhoulittlemaid passes, and this whole scan runs on every frame it renders.
            if (!snLow.contains("maid") && !snLow.contains("senju")
                    && !snLow.contains("abstractmaid")) return;

            // 找到当前打开 GUI 对应的 maid（屏幕持有 / 或范围内最近的 maid）
            EntityMaid targetMaid = extractTargetMaid(mc, screen);
            if (targetMaid == null) return;

            // 以女仆自身的 homeModeEnable 为准写入 StateSwitch
            boolean wantStateTriggered = targetMaid.isHomeModeEnable();

            List<Object> all = collectAllWidgetsDeep(screen);
            StringBuilder diag = new StringBuilder();
            // mu[0] counts switch-like widgets found and mu[1] counts those whose state was
            // actually written.
            int[] mu = applyHomeIconTriggered(all, wantStateTriggered, diag);
            boolean condA = mu[1] > 0;                      // 有更新就必输
            // A chance of 0.0005 logs about one frame in 2000 even when nothing changed.
            boolean condHB = Math.random() < 0.0005;        // 低频采样（避免刷屏）
            if (condA || condHB) {
                LOGGER.info("[TLM_senju][HOME-SCREEN-ALIGN v1.5.31] screen={} maidHomeOn(EntityData)={} writeStateTriggered={} matched={} updated={} condA={} condHB={}{}",
                        sn, wantStateTriggered, wantStateTriggered, mu[0], mu[1], condA, condHB, diag);
            } else if (mu[0] == 0 && Math.random() < 0.01) {
                LOGGER.warn("[TLM_senju][HOME-SCREEN-ALIGN v1.5.31] matched=0 (无Home图标候选) screen={} candidates15=[{}]",
                        sn, dumpCandidateClasses(all, 15));
            }
        } catch (Throwable t) {
            if (Math.random() < 0.01) {
                LOGGER.warn("[TLM_senju][HOME-SCREEN-ALIGN v1.5.31] err (sampled 1%): {}", t.toString());
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHomeIconInitAlign(MaidContainerGuiEvent.Init event) {
        try {
            // Init goes through alignTo, which logs at info on every call whether or not anything
            // was updated.
            EntityMaid maid = event.getGui().getMaid();
            if (maid == null) return;
            alignTo(maid.isHomeModeEnable(), collectAllWidgetsDeep(event.getGui()), "HOME-INIT-ALIGN");
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[TLM_senju][HOME-INIT-ALIGN] err: {}", t.toString(), t);
        }
    }

    /** 每帧补强：triggered 与 maid.isHomeModeEnable() 不一致时立即写回。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHomeIconRenderAlign(MaidContainerGuiEvent.Render event) {
        try {
            EntityMaid maid = event.getGui().getMaid();
            if (maid == null) return;
            // The widget tree is rebuilt and rescanned on every render call, so widgets added
            // after init are still aligned.
            List<Object> all = collectAllWidgetsDeep(event.getGui());
            StringBuilder diag = new StringBuilder();
            int[] mu = applyHomeIconTriggered(all, maid.isHomeModeEnable(), diag);
            boolean condA = mu[1] > 0;
            boolean condC = Math.random() < 0.0005;
            if (condA || condC) {
                LOGGER.info("[TLM_senju][HOME-RENDER-ALIGN v1.5.31] condA={} condC={} maidHomeOn={} matched={} updated={}{}",
                        condA, condC, maid.isHomeModeEnable(), mu[0], mu[1], diag);
            } else if (mu[0] == 0 && Math.random() < 0.01) {
                LOGGER.warn("[TLM_senju][HOME-RENDER-ALIGN] matched=0(找不到Home图标候选) candidates15=[{}]",
                        dumpCandidateClasses(all, 15));
            }
        } catch (Throwable t) {
            SenjuMod.LOGGER.warn("[TLM_senju][HOME-RENDER-ALIGN] err: {}", t.toString(), t);
        }
    }

    /**
     * 从 Screen 反向找到女仆实例。
     * <ul>
     *   <li>原版 GUI：{@code AbstractMaidContainerGui.getMaid()} 公开 → 首选
     *   <li>兜底：遍历当前世界，取与玩家距离 &lt; 16 格内的最近女仆
     * </ul>
     */
    private static EntityMaid extractTargetMaid(Minecraft mc, Screen screen) {
        try {
            // The class is loaded by name; a missing class, a missing getMaid or a failed invoke
            // all fall through silently to the nearest-maid search.
            Class<?> amcgCls = Class.forName("com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui");
            if (amcgCls.isInstance(screen)) {
                Method getMaidM = amcgCls.getMethod("getMaid");
                Object rv = getMaidM.invoke(screen);
                if (rv instanceof EntityMaid m) return m;
            }
        } catch (Throwable ignored) {}
        // 兜底：世界内最近女仆
        double bestDistSq = 16.0 * 16.0;
        EntityMaid best = null;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof EntityMaid m) {
                double d = m.m_20280_(mc.f_91074_);
                if (d < bestDistSq) {
                    bestDistSq = d;
                    best = m;
                }
            }
        }
        // Returns null when no maid qualifies, and the caller then skips alignment for that frame.
        return best;
    }

    /**
     * maidHomeOn is just a copy of target and is logged under both labels. Up to 20 candidate
     * class names are appended only when nothing matched.
     */
    private static void alignTo(boolean target, List<Object> widgets, String logTag) {
        // 数据基准 = 调用方传入的 maid.isHomeModeEnable()
        boolean maidHomeOn = target;
        StringBuilder diag = new StringBuilder();
        int[] mu = applyHomeIconTriggered(widgets, target, diag);
        // matched=0 时在日志中附带候选类名，便于定位
        String dump = mu[0] == 0 ? " CANDIDATES_20=[" + dumpCandidateClasses(widgets, 20) + "]" : "";
        SenjuMod.LOGGER.info("[TLM_senju][{} v1.5.31] maid.isHomeModeEnable(EntityData)={} target(写入StateSwitch)={} matched={} updated={}{}{}",
                logTag, maidHomeOn, target, mu[0], mu[1], diag, dump);
    }

    /** 统一覆盖 widget.isStateTriggered；返回 {matched, updated}，状态已一致或写入失败的不计入 updated。 */
    private static int[] applyHomeIconTriggered(List<Object> widgets, boolean targetTriggered, StringBuilder diag) {
        // Example: for three widgets, two of them switch-like, one already equal and one different
        // with a working setter, the result is {2, 1}.
        int matched = 0, updated = 0;
        for (Object w : widgets) {
            if (w == null) continue;
            Class<?> wc = w.getClass();
            String wn = wc.getName();
            if (!isSwitchLike(wn)) continue;
            matched++;
            Boolean cur = readTriggeredState(w, wc);
            // An unreadable state (null) never counts as equal, so a write is always attempted for
            // it.
            if (cur != null && cur == targetTriggered) continue;
            if (writeTriggeredState(w, wc, targetTriggered, diag)) updated++;
        }
        return new int[]{matched, updated};
    }

    /**
     * Returns null when there is no public isStateTriggered method, when the call throws, or when
     * it returns something other than a Boolean.
     */
    private static Boolean readTriggeredState(Object widget, Class<?> wc) {
        try {
            Object rv = wc.getMethod("isStateTriggered").invoke(widget);
            return rv instanceof Boolean b ? b : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 写 triggered：先方法，再字段回退。返回 false 说明连字段都写不进（不可写类）。 */
    private static boolean writeTriggeredState(Object widget, Class<?> wc, boolean target, StringBuilder diag) {
        try {
            // getMethod finds only public methods, including inherited ones; a non-public setter
            // sends control to the field fallback.
            wc.getMethod("setStateTriggered", boolean.class).invoke(widget, target);
            diag.append(" [").append(wc.getName()).append(" -> write=").append(target).append("]");
            return true;
        } catch (Throwable tMethod) {
            // 字段兜底：setter 不可用时直接写字段
            try {
                Field f;
                // getDeclaredField searches only the widget's own class and getField only public
                // fields, so a private field declared in a superclass is not found and the write
                // reports failure.
                try { f = wc.getDeclaredField("isStateTriggered"); }
                catch (NoSuchFieldException e) { f = wc.getField("isStateTriggered"); }
                f.setAccessible(true);
                boolean before = f.getBoolean(widget);
                f.setBoolean(widget, target);
                diag.append(" [").append(wc.getName()).append(" SET_FALLBACK=field-wrote(").append(before).append("->").append(target).append(")]");
                return true;
            } catch (Throwable tField) {
                diag.append(" [").append(wc.getName()).append(" SET_FALLBACK=failed]");
                return false;
            }
        }
    }

    /** 诊断用：列出 switch-like 或属于 widget/事件监听器的候选类名，最多 limit 个。 */
    private static String dumpCandidateClasses(List<Object> widgets, int limit) {
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (Object w : widgets) {
            if (w == null) continue;
            Class<?> wc = w.getClass();
            String n = wc.getName();
            // An object is listed when it is switch-like or any widget or event listener, so the
            // dump shows what exists even when no class name matched.
            boolean isWidget = (w instanceof AbstractWidget) ||
                               (w instanceof GuiEventListener);
            if (!isSwitchLike(n) && !isWidget) continue;
            sb.append(n).append(", ");
            shown++;
            if (shown >= limit) break;
        }
        // Removes the trailing ", "; an empty result stays empty.
        if (sb.length() > 2) sb.setLength(sb.length() - 2);
        return sb.toString();
    }

    /**
     * 深度收集器：
     * 1. 以 screen.m_6702_() 为根，用栈展开，反射读取 children/narratables/renderables；
     * 2. 反射遍历 screen（含父类）的字段，交给 {@link #scanFieldValue} 收集隐藏在容器里的 Home 图标。
     */
    private static List<Object> collectAllWidgetsDeep(Screen screen) {
        List<Object> out = new ArrayList<>();
        // An identity set is used, so widgets with custom equals are never merged and a container
        // reached twice is expanded only once, which also stops cycles.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // The stack pops from the end, so the walk is depth-first. Each object reached through
        // children, narratables or renderables is kept once.
        List<Object> stack = new ArrayList<>(screen.m_6702_());
        while (!stack.isEmpty()) {
            Object w = stack.remove(stack.size() - 1);
            if (w == null || !seen.add(w)) continue;
            out.add(w);
            // children / narratables / renderables 多路压栈，找出可能隐藏的容器
            for (String mname : new String[]{"children", "narratables", "renderables"}) {
                try {
                    Object cs = w.getClass().getMethod(mname).invoke(w);
                    if (cs instanceof Iterable<?> it) {
                        stack.addAll(toList(it));
                    }
                } catch (Throwable ignored) {}
            }
        }
        // 按类名白名单展开「hidden container」字段。允许递归 2 层。
        int[] fieldScanned = new int[]{0};
        // Every declared field of the screen and its superclasses is read, including static ones,
        // and each value is handed to scanFieldValue at depth 0.
        for (Class<?> cc = screen.getClass(); cc != null && cc != Object.class; cc = cc.getSuperclass()) {
            for (Field ff : cc.getDeclaredFields()) {
                try {
                    ff.setAccessible(true);
                    scanFieldValue(ff.get(screen), out, seen, fieldScanned, 0);
                } catch (Throwable ignored) {}
            }
        }
        // fieldScanned counts only objects added by the field scan, not those from the child-list
        // walk.
        if (fieldScanned[0] > 0 && Math.random() < 0.01) {
            LOGGER.info("[TLM_senju][COLLECT v1.5.31] screen={} fieldScannedCount={}",
                    screen.getClass().getName(), fieldScanned[0]);
        }
        return out;
    }

    private static List<Object> toList(Iterable<?> it) {
        List<Object> out = new ArrayList<>();
        for (Object o : it) out.add(o);
        return out;
    }

    /**
     * 扫描一个字段的值。规则：
     * - 若类名命中 StateSwitch/HomeMode/HomeIcon → 作为 widget 收录
     * - 递归深度达到 2 则停止
     * - 数组/Iterable 类型检查元素
     * - 若类名含 Tabs/SideTab/Panel/Container/Group/Page 等容器特征 → 收下它的
     *   children/narratables/renderables，再扫它自己的字段（depth+1）
     */
    private static void scanFieldValue(Object fv, List<Object> out, Set<Object> seen, int[] scanned, int depth) {
        if (fv == null) return;
        String fvn = fv.getClass().getName();
        // The switch-like check comes before the depth limit, so a Home switch held directly in a
        // field is still collected at depth 2.
        if (isSwitchLike(fvn)) {
            if (seen.add(fv)) { out.add(fv); scanned[0]++; }
            return;
        }
        // Screen fields are scanned at depth 0 and a wrapper's fields at depth 1, so wrappers can
        // be expanded at depths 0 and 1; at depth 2 only direct switch-like values are taken.
        if (depth >= 2) return;
        // 数组 / Iterable：扫元素
        if (fv instanceof Iterable<?> it) {
            for (Object item : it) {
                if (item != null && isSwitchLike(item.getClass().getName()) && seen.add(item)) {
                    out.add(item); scanned[0]++;
                }
            }
            return;
        }
        if (fv.getClass().isArray()) {
            int len = Array.getLength(fv);
            for (int i = 0; i < len; i++) {
                Object item = Array.get(fv, i);
                if (item != null && isSwitchLike(item.getClass().getName()) && seen.add(item)) {
                    out.add(item); scanned[0]++;
                }
            }
            return;
        }
        // 非 StateSwitch 的「容器」类：展开它的子 widget + 再深一层字段
        boolean isWrapper = fvn.contains("MaidSideTabs") || fvn.contains("Tabs")
                || fvn.contains("SideTab") || fvn.contains("Panel")
                || fvn.contains("ConfigHolder") || fvn.contains("ConfigTab")
                || fvn.contains("ButtonGroup") || fvn.contains("Container")
                || fvn.contains("Group") || fvn.contains("Sidebar")
                || fvn.contains("Page") || fvn.contains("WidgetGroup");
        if (!isWrapper) return;
        // 把它自身的 children/narratables/renderables 也作为候选收下，方便定位真实 widget 类名
        for (String mname : new String[]{"children", "narratables", "renderables"}) {
            try {
                Object cs = fv.getClass().getMethod(mname).invoke(fv);
                if (cs instanceof Iterable<?> it) {
                    for (Object c : it) {
                        // Unlike the element scan, every child of a wrapper is collected,
                        // switch-like or not, which feeds the candidate dump; scanned still counts
                        // only switch-like ones. These children are not expanded further here.
                        if (c != null && seen.add(c)) {
                            out.add(c);
                            if (isSwitchLike(c.getClass().getName())) scanned[0]++;
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }
        // 继续扫它自己的字段（depth+1）
        for (Class<?> cc2 = fv.getClass(); cc2 != null && cc2 != Object.class; cc2 = cc2.getSuperclass()) {
            for (Field ff2 : cc2.getDeclaredFields()) {
                try {
                    ff2.setAccessible(true);
                    scanFieldValue(ff2.get(fv), out, seen, scanned, depth + 1);
                } catch (Throwable ignored) {}
            }
        }
        // Each expanded wrapper has about a 5% chance of being logged with the running count.
        if (Math.random() < 0.05) {
            LOGGER.info("[TLM_senju][WRAPPER-SCAN v1.5.35] 发现wrapper类={} 已递归展开，scanned累计={}", fvn, scanned[0]);
        }
    }
}
