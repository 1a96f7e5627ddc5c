/*
 * Detects an image's type or its orientation by offering the same data to each ImageHeaderParser
 * in list order and returning the first definite answer. Three entry points take an InputStream, a
 * ParcelFileDescriptorRewinder or a ByteBuffer. Each wraps its source in a TypeReader or
 * OrientationReader callback that runs one parser and then puts the source back at its start.
 * getTypeInternal and getOrientationInternal run the loop, so every parser reads from the
 * beginning and an earlier parser's answer wins.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;


public final class a_2 {

    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers, InputStream is,
            final ArrayPool byteArrayPool) throws IOException {
        // A null stream is answered with UNKNOWN without consulting any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // Each parser must read from the start, so the stream needs mark and reset. A stream
        // without them is wrapped in a buffered stream that draws its buffers from byteArrayPool.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // 大约5M
        // 下面挨个去匹配类型，但是只读5M的字节
        final int MARK_LIMIT = 5 * 1024 * 1024;
        // Marking once here lets every parser's finally block reset to the same position. Under
        // the InputStream contract, reset may fail with an IOException if a parser has read more
        // than 5,242,880 bytes since the mark.
        is.mark(MARK_LIMIT);

        // The reassigned is is not effectively final, so the anonymous reader needs a final copy
        // to capture.
        final InputStream finalIs = is;
        return getTypeInternal(parsers, new TypeReader() {

            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(finalIs);
                } finally {
                    // Resetting in finally rewinds the stream even when a parser throws, so the
                    // next parser, or the caller, starts at the mark again.
                    finalIs.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool)
            throws IOException {
        return getTypeInternal(parsers, new TypeReader() {

            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream is = null;
                // A new stream is built over the descriptor for every parser, so no mark limit
                // applies here. The stream is closed through is.release() in finally whether parsing
                // succeeded or not.
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                            byteArrayPool);
                    return imageHeaderParser.getType(is);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    // Calls rewindAndGet once more after the parser, so the descriptor is handed
                    // on rewound for the next parser or the caller.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
            final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(parsers, new TypeReader() {

            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    // The parser moves the buffer's position while reading, and rewinding
                    // afterwards gives the next parser the same bytes from the start.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first result other than UNKNOWN, and later parsers are never called. For parsers
     * A, B and C, where A answers UNKNOWN and B answers PNG, the result is PNG and C is skipped.
     * An empty list, or one where every parser answers UNKNOWN, gives UNKNOWN. An IOException from
     * a parser ends the loop and propagates.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers,
            TypeReader reader) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = reader.getType(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int getOrientation(
            List<ImageHeaderParser> parsers, InputStream is,
            final ArrayPool byteArrayPool) throws IOException {
        // -1 is the "no orientation found" value used throughout this class, and a null stream
        // returns it at once.
        if (is == null) {
            return -1;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        final int MARK_LIMIT = 5 * 1024 * 1024;
        is.mark(MARK_LIMIT);

        final InputStream finalIs = is;
        return getOrientationInternal(parsers, new OrientationReader() {

            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(finalIs, byteArrayPool);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool)
            throws IOException {
        return getOrientationInternal(parsers, new OrientationReader() {

            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                            byteArrayPool);
                    return imageHeaderParser.getOrientation(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers,
            final ByteBuffer byteBuffer, final ArrayPool byteArrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return getOrientationInternal(parsers, new OrientationReader() {

            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, byteArrayPool);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    private interface TypeReader {

        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface OrientationReader {

        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Runs the same first-answer loop as getTypeInternal, with -1 as the miss value. If the first
     * parser returns -1 and the second returns 6, the result is 6. An empty list returns -1.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers,
            OrientationReader reader) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation = reader.getOrientation(parser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }
}
