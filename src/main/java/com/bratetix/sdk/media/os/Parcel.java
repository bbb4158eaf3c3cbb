package com.bratetix.sdk.media.os;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The SDK's own parcel: a flat buffer that both its Java side and its native side write and read.
 * Values are little-endian; a byte array or string is its length (-1 for null) and its bytes
 * (strings in UTF-8); a typed array is its count, then each item as a non-null flag and its fields.
 */
public final class Parcel {
    /**
     * Starts at 64 bytes; ensure() grows it.
     */
    private ByteBuffer mBuffer = newBuffer(64);
    /**
     * End of the written data, not the position. It can lie past the position after
     * setDataPosition, and reads stop at it.
     */
    private int mSize;

    private Parcel() {
    }

    public static Parcel obtain() {
        return new Parcel();
    }

    /**
     * A fresh buffer replaces the old one. obtain() always builds a new Parcel, with no pool.
     */
    public void recycle() {
        mBuffer = newBuffer(64);
        mSize = 0;
    }

    /**
     * Negative when the position is past mSize, and the reads then return 0 or null.
     */
    public int dataAvail() {
        return mSize - mBuffer.position();
    }

    /**
     * ByteBuffer throws for a position past the capacity. Any position between mSize and the
     * capacity is accepted.
     */
    public void setDataPosition(int pos) {
        mBuffer.position(pos);
    }

    public void writeInt(int val) {
        ensure(4).putInt(val);
    }

    public void writeLong(long val) {
        ensure(8).putLong(val);
    }

    public void writeFloat(float val) {
        ensure(4).putFloat(val);
    }

    /**
     * null writes -1, an empty array writes 0 and no bytes. {1, 2} writes 02 00 00 00 01 02.
     */
    public void writeByteArray(byte[] b) {
        if (b == null) {
            writeInt(-1);
            return;
        }
        writeInt(b.length);
        ensure(b.length).put(b);
    }

    public void writeString(String val) {
        writeByteArray(val == null ? null : val.getBytes(StandardCharsets.UTF_8));
    }

    public int readInt() {
        // A short read returns 0 and does not move the position.
        return dataAvail() < 4 ? 0 : mBuffer.getInt();
    }

    public long readLong() {
        return dataAvail() < 8 ? 0 : mBuffer.getLong();
    }

    public byte[] createByteArray() {
        int length = readInt();
        // A bad length returns null with the length already consumed. Length 10 with 4 bytes left
        // gives null.
        if (length < 0 || length > dataAvail()) {
            return null;
        }
        byte[] b = new byte[length];
        mBuffer.get(b);
        return b;
    }

    public String readString() {
        byte[] b = createByteArray();
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    public <T> T[] createTypedArray(Parcelable.Creator<T> c) {
        int count = readInt();
        if (count < 0) {
            return null;
        }
        T[] array = c.newArray(count);
        for (int i = 0; i < count; i++) {
            array[i] = readInt() != 0 ? c.createFromParcel(this) : null;
        }
        return array;
    }

    public <T> ArrayList<T> createTypedArrayList(Parcelable.Creator<T> c) {
        int count = readInt();
        if (count < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<T>(count);
        for (int i = 0; i < count; i++) {
            list.add(readInt() != 0 ? c.createFromParcel(this) : null);
        }
        return list;
    }

    private static ByteBuffer newBuffer(int capacity) {
        return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    // Makes room for n more bytes at the position; the data grows to cover what is written.
    private ByteBuffer ensure(int n) {
        int pos = mBuffer.position();
        if (pos + n > mBuffer.capacity()) {
            // Doubles, or more if one write needs more. Capacity 64 at position 60 writing 100
            // bytes gives max(128, 160) = 160.
            ByteBuffer bigger = newBuffer(Math.max(mBuffer.capacity() * 2, pos + n));
            // Copies up to mSize, not the position, so data already written past the position
            // survives the growth.
            bigger.put(mBuffer.array(), 0, mSize);
            bigger.position(pos);
            mBuffer = bigger;
        }
        // Only grows. Writing again inside the data never shrinks it.
        mSize = Math.max(mSize, pos + n);
        return mBuffer;
    }
}
