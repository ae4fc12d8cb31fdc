package com.ralverio.companionutil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A packet of the console session. On the wire it is little-endian: an int32 with the packet's
 * whole length (these 8 header bytes included), an int32 type, then the fields in order. An int
 * field is 4 bytes; a text (UTF-8), a byte field and a text list (a count of texts) begin with an
 * int32 length. The layout strings of the reading constructors name the fields: 'i' int, 't' text,
 * 'b' bytes, 'l' text list.
 * <p>
 * Types (request/result): hello both ways (ID_HELLO), 1 client auth, 4 bye, 6/7 login, 10/11
 * boot, 12/13 OSK start, 14 OSK strings and 16 OSK control both ways, 18 server status, 20 client
 * status, 22 httpd status, 24 screen status, 26/27 standby, 28 remote control status, 32 app info,
 * 34/35 logout, 36/37 boot 2, 38 boot dialog cancel 2, 43 comment viewer start result, 44 and 46
 * new comment, 48 comment viewer event, 52/53 PAccs start, 54 PAccs new comment, 56 PAccs event
 * both ways, 58/59 PAccs send comment.
 */
class CompanionUtilPacket {
    /** "pcco" read as a little-endian int. */
    static final int ID_HELLO = 0x6F636370;
    static final int HEADER_SIZE = 8;
    /** The receiving side reads each packet into a buffer of this size. */
    static final int MAX_SIZE = 5 * 1024;

    private final int id;
    private final Object[] fields;

    /**
     * A packet to send. The fields are Integer, String (null is sent as ""), byte[], ByteBuffer
     * (its remaining bytes) or a List of String.
     */
    CompanionUtilPacket(int id, Object... fields) {
        this.id = id;
        this.fields = fields;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] instanceof ByteBuffer) {
                ByteBuffer buffer = ((ByteBuffer) fields[i]).duplicate();
                fields[i] = new byte[buffer.remaining()];
                buffer.get((byte[]) fields[i]);
            }
        }
    }

    /**
     * A received packet, whole, from its first byte to its limit.
     */
    CompanionUtilPacket(ByteBuffer buffer, String layout) throws CompanionUtilPacketCreateException {
        ByteBuffer in = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        in.rewind();
        fields = new Object[layout.length()];
        try {
            if (in.getInt() != in.limit()) {
                throw new CompanionUtilPacketCreateException("length field " + in.getInt(0) + " of " + in.limit() + " bytes");
            }
            id = in.getInt();
            for (int i = 0; i < fields.length; i++) {
                char kind = layout.charAt(i);
                if (kind == 'i') {
                    fields[i] = in.getInt();
                } else if (kind == 'b') {
                    fields[i] = bytes(in);
                } else if (kind == 't') {
                    fields[i] = new String(bytes(in), StandardCharsets.UTF_8);
                } else {
                    ArrayList<String> texts = new ArrayList<>();
                    for (int count = in.getInt(); count > 0; count--) {
                        texts.add(new String(bytes(in), StandardCharsets.UTF_8));
                    }
                    fields[i] = texts;
                }
            }
        } catch (BufferUnderflowException e) {
            throw new CompanionUtilPacketCreateException("packet cut short: " + getClass().getSimpleName());
        }
    }

    private static byte[] bytes(ByteBuffer in) {
        int length = in.getInt();
        if (length < 0 || length > in.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[length];
        in.get(bytes);
        return bytes;
    }

    /**
     * Checks that a packet of these fields fits the receiver's buffer.
     */
    static Object[] fit(Object... fields) throws CompanionUtilPacketCreateException {
        int size = new CompanionUtilPacket(0, fields).size();
        if (size > MAX_SIZE) {
            throw new CompanionUtilPacketCreateException("packet of " + size + " bytes");
        }
        return fields;
    }

    private static byte[] utf8(Object text) {
        return text == null ? new byte[0] : ((String) text).getBytes(StandardCharsets.UTF_8);
    }

    private int size() {
        int size = HEADER_SIZE;
        for (Object field : fields) {
            if (field instanceof Integer) {
                size += 4;
            } else if (field instanceof byte[]) {
                size += 4 + ((byte[]) field).length;
            } else if (field instanceof List) {
                size += 4;
                for (Object text : (List<?>) field) {
                    size += 4 + utf8(text).length;
                }
            } else {
                size += 4 + utf8(field).length;
            }
        }
        return size;
    }

    int getID() {
        return id;
    }

    byte[] getByte() {
        ByteBuffer out = ByteBuffer.allocate(size()).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(out.capacity()).putInt(id);
        for (Object field : fields) {
            if (field instanceof Integer) {
                out.putInt((Integer) field);
            } else if (field instanceof byte[]) {
                out.putInt(((byte[]) field).length).put((byte[]) field);
            } else if (field instanceof List) {
                out.putInt(((List<?>) field).size());
                for (Object text : (List<?>) field) {
                    out.putInt(utf8(text).length).put(utf8(text));
                }
            } else {
                out.putInt(utf8(field).length).put(utf8(field));
            }
        }
        return out.array();
    }

    int getInt(int index) {
        return (Integer) fields[index];
    }

    String getText(int index) {
        return (String) fields[index];
    }

    byte[] getBytes(int index) {
        return (byte[]) fields[index];
    }

    @SuppressWarnings("unchecked")
    ArrayList<String> getTexts(int index) {
        return new ArrayList<>((List<String>) fields[index]);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.deepToString(fields);
    }
}
