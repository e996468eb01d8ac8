/*
 * Turns Java values into the Flutter standard binary format and back. writeValue appends one
 * tagged value to a byte stream, recursing into lists and maps, and toBuffer copies the stream
 * into a direct buffer. readValue consumes one tagged value from a buffer whose order the caller
 * has already set to little-endian. encodeMessage and decodeMessage wrap these for whole messages,
 * and the method codec reuses the same static helpers. Double alignment counts from the start of
 * the stream or buffer, so writer and reader must start counting at the same byte.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flutter standard message codec, little-endian, with the value types the app's channels carry.
 * Type bytes: 0 null, 1 true, 2 false, 3 int32, 4 int64, 6 double (8-aligned), 7 UTF-8 string,
 * 12 list, 13 map. A size below 254 is one byte, else 254 and a uint16 or 255 and a uint32. An
 * encoded message ends at its buffer's position.
 */
public final class StandardMessageCodec {
    public static final StandardMessageCodec STANDARD = new StandardMessageCodec();

    public ByteBuffer encodeMessage(Object message) {
        // A null message encodes to no buffer at all, not to a lone tag 0, and decodeMessage
        // returns null for a null buffer in the same way.
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeValue(out, message);
        return toBuffer(out);
    }

    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // The getters below read multi-byte fields in the buffer's order, so it must be set first;
        // a ByteBuffer defaults to big-endian.
        message.order(ByteOrder.LITTLE_ENDIAN);
        Object value = readValue(message);
        // Bytes left after one complete value mean the buffer held more than one value, so it is
        // rejected.
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    static ByteBuffer toBuffer(ByteArrayOutputStream out) {
        return ByteBuffer.allocateDirect(out.size()).put(out.toByteArray());
    }

    static void writeValue(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(0);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer) {
            out.write(3);
            writeLittleEndian(out, (Integer) value, 4);
        } else if (value instanceof Long) {
            out.write(4);
            writeLittleEndian(out, (Long) value, 8);
        } else if (value instanceof Double) {
            out.write(6);
            // Pads with zeros so the double starts at a multiple of 8: after one tag byte at
            // offset 0, seven zeros follow and the double starts at offset 8.
            align(out, 8);
            writeLittleEndian(out, Double.doubleToLongBits((Double) value), 8);
        } else if (value instanceof CharSequence) {
            out.write(7);
            // The size is the UTF-8 byte count, not the char count: "é" has size 2.
            writeBytes(out, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof List) {
            List<?> items = (List<?>) value;
            out.write(12);
            writeSize(out, items.size());
            for (Object item : items) {
                writeValue(out, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.write(13);
            writeSize(out, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            // Any other type, such as Float, Short or a byte array, is rejected.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    static Object readValue(ByteBuffer buffer) {
        // An empty buffer fails here; a buffer cut short inside a value fails in the ByteBuffer
        // getters with BufferUnderflowException.
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        // The tag is a signed byte, so a tag above 127 comes out negative and falls to the default
        // case.
        byte type = buffer.get();
        switch (type) {
            case 0:
                return null;
            case 1:
                return Boolean.TRUE;
            case 2:
                return Boolean.FALSE;
            case 3:
                return buffer.getInt();
            case 4:
                return buffer.getLong();
            case 6:
                align(buffer, 8);
                return buffer.getDouble();
            case 7:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case 12: {
                int size = readSize(buffer);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case 13: {
                int size = readSize(buffer);
                // A repeated key keeps its last value, so the map can end up smaller than size.
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(buffer), readValue(buffer));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static void writeLittleEndian(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // out.write keeps only the low 8 bits, so bytes come out least significant first:
            // 0x01020304 over 4 bytes gives 04 03 02 01.
            out.write((int) (value >>> (8 * i)));
        }
    }

    private static void writeSize(ByteArrayOutputStream out, int size) {
        // Example: 300 (0x012C) is written as 254, 0x2C, 0x01, and 70000 as 255 followed by four
        // bytes.
        if (size < 254) {
            out.write(size);
        } else if (size <= 0xffff) {
            out.write(254);
            writeLittleEndian(out, size, 2);
        } else {
            out.write(255);
            writeLittleEndian(out, size, 4);
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        writeSize(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void align(ByteArrayOutputStream out, int alignment) {
        // Writes alignment minus mod zeros, and none when the size is already a multiple.
        for (int mod = out.size() % alignment; mod != 0 && mod < alignment; mod++) {
            out.write(0);
        }
    }

    private static int readSize(ByteBuffer buffer) {
        int size = buffer.get() & 0xff;
        // getChar reads the 16-bit form as unsigned, which matches what writeSize emits after 254.
        return size < 254 ? size : size == 254 ? buffer.getChar() : buffer.getInt();
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        buffer.get(bytes);
        return bytes;
    }

    private static void align(ByteBuffer buffer, int alignment) {
        int mod = buffer.position() % alignment;
        if (mod != 0) {
            buffer.position(buffer.position() + alignment - mod);
        }
    }
}
