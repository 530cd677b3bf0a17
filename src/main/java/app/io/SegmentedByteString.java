/*
 * Presents a byte string whose content lives in several byte arrays rather than one, located
 * through a directory of offsets. The first half of the directory holds each segment's cumulative
 * logical end offset. The second half holds the index where that segment's bytes begin inside its
 * array. getByte, rangeEquals, startsWith and write map logical offsets to a segment and array
 * index from these two halves, while digest, hashCode and joinSegments walk the segments in order.
 * utf8, toAsciiLowercase, toString and serialization first flatten the content into a plain
 * ByteString with joinSegments.
 */
package app.io;

import java.security.MessageDigest;

import arrays.ArrayUtils;
import bytes.ByteUtil;

public final class SegmentedByteString extends ByteString {
    /**
     * Backing arrays in logical order. Only the slice the directory marks belongs to this string,
     * so an array may hold extra bytes before or after it.
     */
    public final transient byte[][] segments;
    /**
     * Its length is twice segments.length. For example, two segments with directory [4, 9, 2, 0]
     * mean logical bytes 0–3 are segments[0][2..5] and bytes 4–8 are segments[1][0..4], so size()
     * is 9.
     */
    public final transient int[] directory;

    public SegmentedByteString(byte[][] segments, int[] directory) {
        // The superclass gets the empty byte string's data, so every content query here must go
        // through segments and directory instead.
        super(ByteString.Companion.EMPTY);

        this.segments = segments;
        this.directory = directory;
    }

    /**
     * Java serialization calls writeReplace, so the stream gets a flat ByteString of the joined
     * bytes; the segment fields are transient and are never written.
     */
    private final Object writeReplace() {
        ByteString byteString = new ByteString(joinSegments());
        return byteString;
    }

    /**
     * Feeds each segment's live slice to the digest in order; the slice length is this segment's
     * cumulative end minus the previous one's.
     */
    @Override
    public final ByteString digest(String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);

            byte[][] segments = this.segments;

            int segmentsLength = segments.length;
            int endOffset = 0;

            for (int s = 0; s < segmentsLength; s++) {
                int startOffset = directory[segmentsLength + s];

                int endIndex = directory[s];
                messageDigest.update(segments[s], startOffset, endIndex - endOffset);

                endOffset = endIndex;
            }

            byte[] digest = messageDigest.digest();
            return new ByteString(digest);

        } catch (Throwable th) {
            // Failures such as an unknown algorithm name leave as unchecked throws, because the
            // signature declares no checked exception.
            throw rethrow(th);
        }
    }

    /**
     * The last cumulative end offset in the directory equals the total logical length.
     */
    @Override
    public final int size() {
        int segmentsLength = segments.length - 1;
        return directory[segmentsLength];
    }

    @Override
    public final String utf8() {
        ByteString byteString = new ByteString(joinSegments());
        String utf8 = byteString.utf8();
        return utf8;
    }

    @Override
    public final byte[] toByteArray() {
        return joinSegments();
    }

    /**
     * Equal to any ByteString with the same size for which startsWith(other, size()) reports a
     * match; the identity check short-circuits comparing with itself.
     */
    @Override
    public final boolean equals(Object other) {
        boolean z;
        if (other == this) {
            return true;
        }
        if (other instanceof ByteString) {
            ByteString byteString = (ByteString) other;
            if (byteString.size() == size() && startsWith(byteString, size())) {
                z = true;
                return z;
            }
        }

        z = false;
        return z;
    }

    /**
     * Maps pos to a segment, then to an array index. With directory [4, 9, 2, 0] and pos 6, when
     * segmentIndex picks segment 1, startOffset is 4 and startIndex is 0, so the result is
     * segments[1][2].
     */
    @Override
    public final byte getByte(int pos) {
        byte[][] segments = this.segments;

        int segmentsLength = segments.length - 1;
        int[] directory = this.directory;
        // Rejects pos outside 0 until size() before any segment lookup happens.
        ByteUtil.checkOffsetAndCount(directory[segmentsLength], pos, 1L);

        int segment = ByteUtil.segmentIndex(this, pos);
        int startOffset;

        // Segment 0 starts at logical offset 0, because the directory stores only end offsets.
        if (segment == 0) {
            startOffset = 0;
        } else {
            startOffset = directory[segment - 1];
        }

        int startIndex = directory[segments.length + segment];
        byte b = segments[segment][(pos - startOffset) + startIndex];
        return b;
    }

    /**
     * Returns false up front when either range would run past its array. Otherwise it compares one
     * segment-sized chunk at a time and stops at the first mismatch.
     */
    @Override
    public final boolean rangeEquals(int offset, int byteOffset, byte[] other, int byteCount) {
        boolean z = false;
        if (offset >= 0 && offset <= size() - byteCount && byteOffset >= 0 && byteOffset <= other.length - byteCount) {
            int commonEnd = offset + byteCount;

            int segment = ByteUtil.segmentIndex(this, offset);
            int otherOffset = byteOffset;

            while (offset < commonEnd) {
                int startOffset;
                if (segment == 0) {
                    startOffset = 0;
                } else {
                    startOffset = directory[segment - 1];
                }
                int size = directory[segment] - startOffset;

                byte[][] segments = this.segments;
                int startIndex = directory[segments.length + segment];
                // Bytes to compare in this segment: the lesser of the requested end and the
                // segment end, minus the current offset. For example, offset 3 with byteCount 4
                // and segment ends 4 and 9 gives 1 byte, then 3 bytes.
                int commonSize = Math.min(commonEnd, startOffset + size) - offset;

                boolean equal = ByteUtil.arrayRangeEquals(segments[segment], (startIndex + offset) - startOffset, otherOffset, other, commonSize);
                if (!equal) {
                    return z;
                }

                otherOffset += commonSize;
                offset += commonSize;
                segment += 1;
            }

            return true;
        }

        return z;
    }

    /**
     * Walks the segments chunk by chunk up to byteOffset. For each chunk it calls
     * prefix.rangeEquals with this segment's array as the other side, and it returns false as soon
     * as a chunk differs or when byteOffset exceeds size().
     */
    @Override
    public final boolean startsWith(ByteString prefix, int byteOffset) {
        boolean z = false;

        int limitAdd = size() - byteOffset;
        if (limitAdd >= 0) {
            int offset = 0;

            int segment = ByteUtil.segmentIndex(this, 0);
            int otherOffset = 0;

            while (offset < 0 + byteOffset) {
                int startOffset;
                if (segment == 0) {
                    startOffset = 0;
                } else {
                    startOffset = directory[segment - 1];
                }
                int size = directory[segment] - startOffset;

                byte[][] segments = this.segments;
                int startIndex = directory[segments.length + segment];
                int commonSize = Math.min(0 + byteOffset, startOffset + size) - offset;

                boolean equal = prefix.rangeEquals(otherOffset, (startIndex + offset) - startOffset, segments[segment], commonSize);
                if (!equal) {
                    return z;
                }

                otherOffset += commonSize;
                offset += commonSize;
                segment += 1;
            }

            return true;
        }

        return z;
    }

    /**
     * Computes the hash as 1, then hash = hash * 31 + byte for every byte in logical order, using
     * signed byte values.
     */
    @Override
    public final int hashCode() {
        byte[][] segments = this.segments;

        int result = hashCode;
        // Zero marks the cached hash as not computed yet, so a content hash that is truly 0 is
        // recomputed on each call.
        if (result == 0) {
            int segmentsLength = segments.length;
            int hashCode = 1;
            int s = 0;
            int endOffset = 0;
            while (s < segmentsLength) {
                int[] directory = this.directory;
                int startOffset = directory[segmentsLength + s];

                int endIndex = directory[s];
                byte[] segment = segments[s];

                // The end index inside this segment's array is its start index plus its logical
                // length.
                int startIndex = startOffset + (endIndex - endOffset);
                while (startOffset < startIndex) {
                    hashCode = (hashCode * 31) + segment[startOffset];
                    startOffset += 1;
                }

                s += 1;
                endOffset = endIndex;
            }

            result = hashCode;
            this.hashCode = hashCode;
        }

        return result;
    }

    @Override
    public final ByteString toAsciiLowercase() {
        ByteString byteString = new ByteString(joinSegments());
        return byteString.toAsciiLowercase();
    }

    /**
     * Appends the first byteCount bytes to the buffer as new Segment objects built over the
     * existing arrays, one per segment touched, and then grows buffer.size.
     */
    @Override
    public final void write(Buffer buffer, int byteCount) {
        int commonEnd = 0 + byteCount;

        int segment = ByteUtil.segmentIndex(this, 0);
        int offset = 0;
        while (offset < commonEnd) {
            int startOffset;
            if (segment == 0) {
                startOffset = 0;
            } else {
                startOffset = directory[segment - 1];
            }
            int size = directory[segment] - startOffset;

            byte[][] segments = this.segments;
            int startIndex = directory[segments.length + segment];
            int commonSize = Math.min(commonEnd, startOffset + size) - offset;

            int start = (startIndex + offset) - startOffset;
            Segment seg = new Segment(segments[segment], start, start + commonSize);
            Segment head = buffer.head;
            // An empty buffer gets a one-element circular list in which the segment is its own
            // prev and next. Otherwise the segment is pushed after the tail, which is head.prev.
            if (head == null) {
                seg.prev = seg;
                seg.next = seg.prev;
                buffer.head = seg;
            } else {
                Segment tail = head.prev;
                tail.push$okio(seg);
            }

            offset += commonSize;
            segment += 1;
        }

        // The size is updated once after the loop, so it grows by byteCount in total.
        buffer.size += byteCount;
    }

    @Override
    public final String base64() {
        throw null;
    }

    /**
     * Allocates a size()-byte array and, for each segment, passes ArrayUtils.copyInto the segment,
     * the running output offset and that segment's start and end indexes. The output offset then
     * advances by the segment's logical length.
     */
    public final byte[] joinSegments() {
        byte[][] segments = this.segments;
        byte[] result = new byte[size()];

        int segmentsLength = segments.length;
        int offset = 0;

        int s = 0;
        int endOffset = 0;
        while (s < segmentsLength) {
            int[] directory = this.directory;
            int startOffset = directory[segmentsLength + s];
            int endIndex = directory[s];

            byte[] segment = segments[s];
            int size = endIndex - endOffset;
            ArrayUtils.copyInto(segment, offset, startOffset, result, size + startOffset);
            offset += size;

            s += 1;
            endOffset = endIndex;
        }

        return result;
    }

    @Override
    public final String toString() {
        ByteString byteString = new ByteString(joinSegments());
        return byteString.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
