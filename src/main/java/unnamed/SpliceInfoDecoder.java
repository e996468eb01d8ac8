/*
 * Decodes one splice information section from a byte buffer into a metadata bundle holding at most
 * one splice command. Two readers share the buffer: the bit reader walks the header fields, and
 * the byte reader skips the same header and then feeds the command bytes to the per-type parsers.
 * A TimestampShifter is kept across calls to convert splice times, and it is rebuilt whenever the
 * input's subsample offset no longer matches its stored offset.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpliceInfoDecoder extends ListUtils {
    public final ParsableBytes byteReader = new ParsableBytes();
    public final ParsableBits bitReader = new ParsableBits();
    /**
     * It is set in parseTable before any command is parsed, so the insert and single-time paths
     * can use it.
     */
    public TimestampShifter timeBase;

    public SpliceInfoDecoder() {
    }

    @Override
    public final MetadataBundle parseTable(MetadataInput input, ByteBuffer byteBuffer) {
        ParsableBytes byteReader = this.byteReader;
        ParsableBits bitReader = this.bitReader;
        TimestampShifter timeBase = this.timeBase;
        boolean offsetMatches = false;
        // The stored offset is read under the shifter's lock and compared with the input's
        // subsample offset to decide whether the shifter can be reused.
        if (timeBase != null) {
            long offset;
            synchronized (timeBase) {
                offset = timeBase.timestampOffsetUs;
            }
            offsetMatches = input.subsampleOffsetUs == offset;
        }
        // With no shifter, or a different offset, a new one starts from input.timeUs and is primed
        // with timeUs - subsampleOffsetUs.
        if (!offsetMatches) {
            long timeUs = input.timeUs;
            TimestampShifter adjuster = new TimestampShifter(timeUs);
            this.timeBase = adjuster;
            adjuster.adjustSampleTimestamp(input.timeUs - input.subsampleOffsetUs);
        }
        byte[] data = byteBuffer.array();
        int limit = byteBuffer.limit();
        byteReader.reset(data, limit);
        bitReader.reset(data, limit);
        bitReader.skipBits(39);
        // The high bit is shifted above the 32 low bits to give a 33-bit value. The mask stops a
        // negative int from sign-extending, so high bit 1 with low bits 0 gives 4294967296.
        long ptsAdjustment = ((long) bitReader.readBits(1)) << 32 | (bitReader.readBits(32) & 0xFFFFFFFFL);
        bitReader.skipBits(20);
        // The header is 39+33+20+12+8 = 112 bits, which is why the byte reader skips 14 bytes to
        // reach the command body.
        int commandLength = bitReader.readBits(12);
        int commandType = bitReader.readBits(8);
        byteReader.skipBytes(14);
        SpliceCommandBase command = null;
        // Type 0 gives an empty command and types 4 and 5 go to the schedule and insert parsers.
        // Type 6 reads one splice time, and 255 reads a 32-bit identifier plus the rest of its
        // declared length. Any other type leaves the bundle empty.
        if (commandType == 0) {
            command = new EmptySpliceCommand();
        } else if (commandType != 255) {
            if (commandType == 4) {
                command = parseSpliceSchedule(byteReader);
            } else if (commandType == 5) {
                command = parseSpliceInsert(byteReader, ptsAdjustment, this.timeBase);
            } else if (commandType != 6) {
                command = null;
            } else {
                long spliceTime = TimedSpliceCommand.parseSpliceTime(ptsAdjustment, byteReader);
                long adjustedTime = this.timeBase.adjustTsTimestamp(spliceTime);
                command = new TimedSpliceCommand(2, spliceTime, adjustedTime);
            }
        } else {
            long identifier = byteReader.readUnsignedInt();
            // commandLength includes the 4-byte identifier, so a 10-byte command reads 6 more
            // bytes.
            byte[] bytes = new byte[commandLength - 4];
            byteReader.readBytes(bytes, 0, bytes.length);
            command = new TimedSpliceCommand(0, identifier, ptsAdjustment);
        }
        if (command == null) {
            return new MetadataBundle(new MetadataEntry[0]);
        }
        return new MetadataBundle(new MetadataEntry[]{command});
    }

    private static EmptySpliceCommand parseSpliceSchedule(ParsableBytes reader) {
        // Each event's fields are read only to move the reader forward, and the returned command
        // holds none of these values.
        int count = reader.readUnsignedByte();
        ArrayList entries = new ArrayList(count);
        for (int event = 0; event < count; event++) {
            reader.readUnsignedInt();
            // Bit 128 marks a cancelled event, which has no further fields.
            boolean cancelled = (reader.readUnsignedByte() & 128) != 0;
            ArrayList components = new ArrayList();
            if (!cancelled) {
                int flags = reader.readUnsignedByte();
                // Bit 64 selects one 4-byte program time instead of a component list, and bit 32
                // adds a 5-byte duration. The trailing 2+1+1 bytes are read for every event that
                // is not cancelled.
                boolean programSplice = (flags & 64) != 0;
                boolean hasDuration = (flags & 32) != 0;
                if (programSplice) {
                    reader.readUnsignedInt();
                }
                if (!programSplice) {
                    int componentCount = reader.readUnsignedByte();
                    components = new ArrayList(componentCount);
                    // Each component takes 5 bytes: a 1-byte tag followed by a 4-byte time.
                    for (int component = 0; component < componentCount; component++) {
                        reader.readUnsignedByte();
                        reader.readUnsignedInt();
                        components.add(new SpliceComponent(15));
                    }
                }
                if (hasDuration) {
                    reader.readUnsignedByte();
                    reader.readUnsignedInt();
                }
                reader.readUnsignedShort();
                reader.readUnsignedByte();
                reader.readUnsignedByte();
            }
            SpliceComponent entry = new SpliceComponent(16);
            Collections.unmodifiableList(components);
            entries.add(entry);
        }
        EmptySpliceCommand command = new EmptySpliceCommand();
        Collections.unmodifiableList(entries);
        return command;
    }

    /**
     * VideoPlayer.TIME_UNSET marks no splice time. It is used when the event is cancelled,
     * immediate, or not a program splice.
     */
    private static TimedSpliceCommand parseSpliceInsert(ParsableBytes reader, long ptsAdjustment, TimestampShifter timeBase) {
        long spliceTime;
        reader.readUnsignedInt();
        boolean cancelled = (reader.readUnsignedByte() & 128) != 0;
        List componentList = Collections.EMPTY_LIST;
        if (!cancelled) {
            int flags = reader.readUnsignedByte();
            boolean programSplice = (flags & 64) != 0;
            boolean hasDuration = (flags & 32) != 0;
            // This uses the same cancel and flag bits as the schedule parser, plus bit 16 for an
            // immediate splice.
            boolean immediate = (flags & 16) != 0;
            if (programSplice && !immediate) {
                spliceTime = TimedSpliceCommand.parseSpliceTime(ptsAdjustment, reader);
            } else {
                spliceTime = VideoPlayer.TIME_UNSET;
            }
            if (!programSplice) {
                int componentCount = reader.readUnsignedByte();
                ArrayList components = new ArrayList(componentCount);
                componentList = components;
                for (int component = 0; component < componentCount; component++) {
                    reader.readUnsignedByte();
                    // A component's time is read only when the splice is not immediate, and each
                    // value passes through the shifter. The list gets one placeholder entry per
                    // component.
                    timeBase.adjustTsTimestamp(immediate ? VideoPlayer.TIME_UNSET : TimedSpliceCommand.parseSpliceTime(ptsAdjustment, reader));
                    components.add(new SpliceComponent(14));
                }
            }
            if (hasDuration) {
                reader.readUnsignedByte();
                reader.readUnsignedInt();
            }
            reader.readUnsignedShort();
            reader.readUnsignedByte();
            reader.readUnsignedByte();
        } else {
            spliceTime = VideoPlayer.TIME_UNSET;
        }
        // The chosen time, set or unset, goes through the shifter, and the command keeps both the
        // raw and the adjusted value.
        long adjustedTime = timeBase.adjustTsTimestamp(spliceTime);
        return new TimedSpliceCommand(spliceTime, adjustedTime, componentList);
    }
}
