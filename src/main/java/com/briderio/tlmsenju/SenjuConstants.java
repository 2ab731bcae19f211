/*
 * Holds a single static mod ID string constant.
 */
package com.briderio.tlmsenju;

public final class SenjuConstants {

    public static final String TLM_MOD_ID = "touhou_little_maid";

    /**
     * Private constructor prevents instantiation of this constants holder.
     */
    private SenjuConstants() {
    }
}
