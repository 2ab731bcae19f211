/*
 * Asks the scg2_maid_compat mod, through reflection, whether an item is a gun, grenade or medical
 * item, and whether a maid has a wounded ally to treat. isLoaded caches once whether the mod is
 * present, and each public check stops there first. ensureReflection then resolves every class and
 * method in its own try block, so each missing piece disables only the check that needs it. Every
 * failure path returns false.
 */
package com.briderio.tlmsenju.task.compat;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.ItemStackHandler;

/**
 * scg2_maid_compat 联动。
 *
 * <p>本类通过反射访问 scg2_maid_compat 的兼容工具类，用于判定枪械、手雷、医疗物品，
 * 以及女仆附近是否有需要治疗的友方。
 *
 * <p>使用的兼容类签名：
 * <pre>
 * SC2GunCompat
 *   public static boolean isGrenade(ItemStack stack)
 * SC2HealCompat
 *   public static boolean isMedicEquipment(ItemStack stack)
 * MedicHealTask
 *   public static Optional findTarget(EntityMaid)
 * </pre>
 *
 * <p>全部通过反射访问，模组缺失时各判定静默返回 false。
 */
public final class Scg2Compat {

    private Scg2Compat() {}

    public static final String MOD_ID = "scg2_maid_compat";

    private static final String COMPAT_CLASS = "com.scg2tlm.elmomod.compat.SC2GunCompat";
    private static final String METHOD_IS_GRENADE = "isGrenade";
    private static final String GUN_ITEM_CLASS = "top.ribs.scguns.item.GunItem";
    private static final String HEAL_COMPAT_CLASS = "com.scg2tlm.elmomod.compat.SC2HealCompat";
    /** 判定医疗装备。 */
    private static final String METHOD_IS_MEDIC_EQUIPMENT = "isMedicEquipment";

    private static final String MEDIC_TASK_CLASS = "com.scg2tlm.elmomod.compat.task.MedicHealTask";
    /** 查找需要治疗的目标，返回 Optional。 */
    private static final String METHOD_FIND_TARGET = "findTarget";

    /**
     * Null means the mod list has not been queried yet; the result, including a FALSE from an
     * exception, is kept afterwards.
     */
    private static volatile Boolean loadedCache;
    /**
     * Guards the single lookup pass below. The non-volatile method fields are written before this
     * volatile flag is set, so readers that see true also see them.
     */
    private static volatile boolean reflected;
    private static java.lang.reflect.Method isGrenadeMethod;
    private static Class<?> gunItemClass;
    private static java.lang.reflect.Method isMedicEquipmentMethod;
    private static java.lang.reflect.Method findTargetMethod;

    public static boolean isLoaded() {
        Boolean cached = loadedCache;
        if (cached == null) {
            synchronized (Scg2Compat.class) {
                cached = loadedCache;
                if (cached == null) {
                    try {
                        cached = ModList.get() != null && ModList.get().isLoaded(MOD_ID);
                    } catch (Throwable t) {
                        cached = Boolean.FALSE;
                    }
                    loadedCache = cached;
                }
            }
        }
        return cached;
    }

    /**
     * Runs at most once: reflected becomes true even when every lookup failed, and the lookups are
     * never retried.
     */
    private static void ensureReflection() {
        if (reflected) {
            return;
        }
        synchronized (Scg2Compat.class) {
            if (reflected) {
                return;
            }
            try {
                Class<?> compatClass = Class.forName(COMPAT_CLASS);
                isGrenadeMethod = compatClass.getMethod(METHOD_IS_GRENADE, ItemStack.class);
            } catch (Throwable t) {
                isGrenadeMethod = null;
            }
            try {
                gunItemClass = Class.forName(GUN_ITEM_CLASS);
            } catch (Throwable t) {
                gunItemClass = null;
            }
            try {
                Class<?> healClass = Class.forName(HEAL_COMPAT_CLASS);
                isMedicEquipmentMethod = healClass.getMethod(METHOD_IS_MEDIC_EQUIPMENT, ItemStack.class);
            } catch (Throwable t) {
                isMedicEquipmentMethod = null;
            }
            try {
                Class<?> medicTaskClass = Class.forName(MEDIC_TASK_CLASS);
                findTargetMethod = medicTaskClass.getMethod(METHOD_FIND_TARGET, EntityMaid.class);
            } catch (Throwable t) {
                findTargetMethod = null;
            }
            reflected = true;
        }
    }

    public static boolean isGun(ItemStack stack) {
        if (!isLoaded() || stack == null || stack.m_41619_()) {
            return false;
        }
        ensureReflection();
        if (gunItemClass == null) {
            return false;
        }
        try {
            // Unlike the other checks, this one does not call a compat method: it tests whether
            // the stack's item is an instance of the gun item class.
            return gunItemClass.isInstance(stack.m_41720_());
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isGrenade(ItemStack stack) {
        if (!isLoaded() || stack == null || stack.m_41619_()) {
            return false;
        }
        ensureReflection();
        if (isGrenadeMethod == null) {
            return false;
        }
        try {
            // Only a Boolean TRUE counts; a null or non-Boolean return is treated as "not a
            // grenade".
            return Boolean.TRUE.equals(isGrenadeMethod.invoke(null, stack));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 判定该 stack 是否为医疗装备。
     *
     * <p>模组未加载、反射缺失或调用失败时静默返回 false。
     */
    public static boolean isMedicItem(ItemStack stack) {
        if (!isLoaded() || stack == null || stack.m_41619_()) {
            return false;
        }
        ensureReflection();
        if (isMedicEquipmentMethod == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(isMedicEquipmentMethod.invoke(null, stack));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 检查女仆 main/off-hand 或 maid inventory 里是否有医疗装备。
     */
    public static boolean hasMedicItem(EntityMaid maid) {
        if (!isLoaded() || maid == null) {
            return false;
        }
        // Both hands are checked before the inventory, so the inventory is read only when neither
        // hand holds a medical item.
        if (isMedicItem(maid.m_6844_(EquipmentSlot.MAINHAND))) {
            return true;
        }
        if (isMedicItem(maid.m_6844_(EquipmentSlot.OFFHAND))) {
            return true;
        }
        try {
            ItemStackHandler inv = maid.getMaidInv();
            for (int i = 0; i < inv.getSlots(); i++) {
                if (isMedicItem(inv.getStackInSlot(i))) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * 用 {@code MedicHealTask.findTarget(maid)} 探测是否存在需要治疗的友方目标。
     */
    public static boolean hasWoundedFriendly(EntityMaid maid) {
        if (!isLoaded() || maid == null) {
            return false;
        }
        ensureReflection();
        if (findTargetMethod == null) {
            return false;
        }
        try {
            Object opt = findTargetMethod.invoke(null, maid);
            // Only a present Optional counts; an empty Optional, null or any other return type
            // gives false.
            return opt instanceof Optional<?> o && o.isPresent();
        } catch (Throwable t) {
            return false;
        }
    }
}
