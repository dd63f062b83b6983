/*
 * Reads and writes a Parcel as a run of tagged blocks, each opened by a header holding a size int
 * and a field-id int. When writing, startField records where the header starts and writes a zero
 * size; closeBlock later patches in the real size. When reading, seekField hops from header to
 * header using those sizes and stops at the payload of the wanted block, where the read methods
 * take over. makeChild opens a nested stream on the same parcel.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelStream extends ParcelBase {
    /**
     * seekField stops scanning once cursor reaches or passes this position.
     */
    public final int end;
    public final String indent;
    public final Parcel parcel;
    public final int start;
    /**
     * Field id of the block being written; -1 before the first startField, and closeBlock does
     * nothing while it is negative.
     */
    public int currentField = -1;
    /**
     * Parcel position of the next header seekField will read; it starts at start.
     */
    public int cursor = 0;
    /**
     * Field id from the header seekField read last; -1 until one is read.
     */
    public int currentKey = -1;
    /**
     * Maps each started field id to the position of its size placeholder.
     */
    public final SparseIntArray offsets = new SparseIntArray();

    public ParcelStream(Parcel aParcel) {
        this(aParcel, aParcel.dataPosition(), aParcel.dataSize(), "",
                new ArrayMap<String, Method>(), new ArrayMap<String, Method>(),
                new ArrayMap<String, Class>());
    }

    public ParcelStream(Parcel aParcel, int start, int end, String indent,
                        ArrayMap<String, Method> reads, ArrayMap<String, Method> writes,
                        ArrayMap<String, Class> clazzes) {
        super(reads, writes, clazzes);
        parcel = aParcel;
        this.start = start;
        this.end = end;
        this.cursor = start;
        this.indent = indent;
    }

    @Override
    public void writeByteArray(byte[] value) {
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            // -1 marks null, and readByteArray returns null for any negative count.
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence value) {
        TextUtils.writeToParcel(value, parcel, 0);
    }

    @Override
    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable value) {
        parcel.writeParcelable(value, 0);
    }

    @Override
    public void writeString(String value) {
        parcel.writeString(value);
    }

    @Override
    public void writeBoolean(boolean value) {
        // readBoolean treats any non-zero int as true.
        parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public void closeBlock() {
        if (currentField >= 0) {
            // The size counts header and payload. A header at 100 with the position now at 124
            // writes 24 at 100, then returns to 124 so writing goes on after the block. Only
            // startField calls this for the block before it, so the caller must close the last
            // block.
            int last = offsets.get(currentField);
            int here = parcel.dataPosition();
            parcel.setDataPosition(last);
            parcel.writeInt(here - last);
            parcel.setDataPosition(here);
        }
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int count = parcel.readInt();
        if (count < 0) { return null; }
        byte[] buffer = new byte[count];
        parcel.readByteArray(buffer);
        return buffer;
    }

    @Override
    public CharSequence readCharSequence() {
        // Pairs with TextUtils.writeToParcel in writeCharSequence.
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    // Skips ahead block by block until the block with the given field id is reached.
    @Override
    public boolean seekField(int fieldNum) {
        while (cursor < end) {
            // On a match the parcel already sits just past that block's header, at its payload.
            if (currentKey == fieldNum) { return true; }
            // Ids are compared as decimal strings, so the scan stops once the current key's text
            // sorts after the requested id's text.
            if (String.valueOf(currentKey).compareTo(String.valueOf(fieldNum)) > 0) {
                return false;
            }
            // Reads the header at cursor, then advances cursor by the block size, which already
            // includes the 8-byte header.
            parcel.setDataPosition(cursor);
            int size = parcel.readInt();
            currentKey = parcel.readInt();
            cursor += size;
        }
        // At the end, the result is true only if the last header read carries the requested id.
        return currentKey == fieldNum;
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // The Parcelable's class is resolved with this class's class loader.
        ClassLoader aLoader = this.getClass().getClassLoader();
        return parcel.readParcelable(aLoader);
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void startField(int fieldNum) {
        // The previous block's size must be patched before the new header is written past it.
        closeBlock();
        currentField = fieldNum;
        offsets.put(fieldNum, parcel.dataPosition());
        writeInt(0); // Size placeholder, filled in by closeBlock().
        writeInt(fieldNum);
    }

    @Override
    public ParcelBase makeChild() {
        // The child starts at the current parcel position. It ends at the parent's end while the
        // parent's cursor is still at start, otherwise at the parent's cursor. For example, a
        // 24-byte block sought at 40 leaves cursor at 64, so the child reads up to 64.
        return new ParcelStream(parcel, parcel.dataPosition(),
                (cursor == start) ? end : cursor, indent + "  ",
                reads, writes, clazzes);
    }
}
