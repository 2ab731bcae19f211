// Stand-in for Minecraft's CompoundTag: a map from names to NBT tags (not the real class).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    /**
     * A null tag is stored as given here, unlike Minecraft, which throws IllegalArgumentException
     * for a null value.
     */
    public Tag m_128365_(String key, Tag tag) { // put
        return tags.put(key, tag);
    }

    public void m_128359_(String key, String value) { // putString
        tags.put(key, StringTag.m_129297_(value));
    }

    public void m_128405_(String key, int value) { // putInt
        tags.put(key, IntTag.valueOf(value));
    }

    public void m_128356_(String key, long value) { // putLong
        tags.put(key, LongTag.valueOf(value));
    }

    public void m_128344_(String key, byte value) { // putByte
        tags.put(key, ByteTag.valueOf(value));
    }

    public void m_128379_(String key, boolean value) { // putBoolean
        tags.put(key, ByteTag.valueOf(value));
    }

    public void m_128350_(String key, float value) { // putFloat
        tags.put(key, FloatTag.valueOf(value));
    }

    public void m_128347_(String key, double value) { // putDouble
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void m_128385_(String key, int[] value) { // putIntArray
        tags.put(key, new IntArrayTag(value));
    }

    public void m_128362_(String key, UUID id) { // putUUID (as four ints)
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        m_128385_(key, new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public Tag m_128423_(String key) { // get (null if absent)
        return tags.get(key);
    }

    public boolean m_128441_(String key) { // contains
        return tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) { // contains(key, tagType); 99 = any number
        Tag t = tags.get(key);
        return t != null && (t.m_7060_() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : IntTag.valueOf(0);
    }

    public int m_128451_(String key) { // getInt (0 if absent)
        return number(key).getAsInt();
    }

    public long m_128454_(String key) { // getLong
        return number(key).getAsLong();
    }

    public byte m_128445_(String key) { // getByte
        return number(key).getAsByte();
    }

    public boolean m_128471_(String key) { // getBoolean
        return number(key).getAsByte() != 0;
    }

    public float m_128457_(String key) { // getFloat
        return number(key).getAsFloat();
    }

    public double m_128459_(String key) { // getDouble
        return number(key).getAsDouble();
    }

    public String m_128461_(String key) { // getString ("" if absent)
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    public int[] m_128465_(String key) { // getIntArray (empty if absent)
        return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    public boolean m_128403_(String key) { // hasUUID
        return m_128465_(key).length == 4;
    }

    public UUID m_128342_(String key) { // getUUID
        int[] a = m_128465_(key);
        if (a.length != 4) throw new IllegalArgumentException("No UUID under " + key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag m_128469_(String key) { // getCompound (a new empty one if absent)
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) { // getList (empty unless a list of that type)
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    public Set<String> m_128431_() { // getAllKeys
        return tags.keySet();
    }

    public boolean m_128456_() { // isEmpty
        return tags.isEmpty();
    }

    public void m_128473_(String key) { // remove
        tags.remove(key);
    }

    @Override
    public byte m_7060_() { // getId
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() { // copy (deep)
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys come unsorted and unquoted here, while Minecraft sorts them and quotes any that are
        // not plain.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
