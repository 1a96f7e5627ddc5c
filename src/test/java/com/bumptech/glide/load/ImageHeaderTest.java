/*
 * Checks that a_2 gets an image's type and EXIF orientation through a list of parsers, from a
 * stream, a ByteBuffer or a file-descriptor rewinder. It also checks that a parser which reads
 * ahead and knows nothing does not keep a later parser from reading the header. Images are encoded
 * by ImageIO. The rotated JPEG is built by splicing a hand-made segment in front of the encoded
 * image.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderTest {
    /**
     * One pool and the default parser list are shared by the calls in a test.
     */
    private final ArrayPool pool = new LruArrayPool();
    private final List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());

    private static byte[] image(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 RGB image encoded by ImageIO in the named format, giving real header bytes for
        // the parsers.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /** A JPEG whose EXIF segment gives orientation 6 (rotate 90). */
    private static byte[] rotatedJpeg() throws Exception {
        byte[] exif = {'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        byte[] jpeg = image("jpg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These six bytes stand in for the encoded image's first two bytes and add a segment
        // header whose length byte is exif.length + 2, here 32 + 2 = 34.
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, (byte) (exif.length + 2)});
        out.write(exif);
        // The copy starts at offset 2, so the image's own first two bytes are not repeated after
        // the spliced segment.
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    /**
     * Writes the bytes to a temporary file, removed when the JVM exits, and opens it read-only for
     * the file-descriptor overloads.
     */
    private static ParcelFileDescriptorRewinder rewinder(byte[] content) throws Exception {
        File file = File.createTempFile("image", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Test
    public void typeAndOrientationFromStreamBufferAndFile() throws Exception {
        // The PNG is only checked for its type: it carries no orientation here.
        byte[] png = image("png");
        byte[] jpeg = rotatedJpeg();
        assertEquals(ImageHeaderParser.ImageType.PNG, a_2.getType(parsers, new ByteArrayInputStream(png), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, a_2.getType(parsers, new ByteArrayInputStream(jpeg), pool));
        assertEquals(6, a_2.getOrientation(parsers, new ByteArrayInputStream(jpeg), pool));
        // The ByteBuffer type overload takes no pool, unlike the orientation overload below.
        assertEquals(ImageHeaderParser.ImageType.PNG, a_2.getType(parsers, ByteBuffer.wrap(png)));
        assertEquals(6, a_2.getOrientation(parsers, ByteBuffer.wrap(jpeg), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, a_2.getType(parsers, rewinder(jpeg), pool));
        assertEquals(6, a_2.getOrientation(parsers, rewinder(jpeg), pool));
    }

    @Test
    public void eachParserStartsAtTheHeaderAndFirstKnownAnswerWins() throws Exception {
        // This parser moves the stream or buffer 20 bytes on and then answers UNKNOWN or -1. The
        // asserts below only hold if the source is put back to its start before the default parser
        // reads it.
        ImageHeaderParser readsAndKnowsNothing = new ImageHeaderParser() {
            private int skip(InputStream is) throws java.io.IOException {
                return (int) is.skip(20);
            }

            @Override
            public ImageType getType(InputStream is) throws java.io.IOException {
                skip(is);
                return ImageType.UNKNOWN;
            }

            @Override
            public ImageType getType(ByteBuffer byteBuffer) {
                byteBuffer.position(20);
                return ImageType.UNKNOWN;
            }

            @Override
            public int getOrientation(InputStream is, ArrayPool byteArrayPool) throws java.io.IOException {
                skip(is);
                return -1;
            }

            @Override
            public int getOrientation(ByteBuffer byteBuffer, ArrayPool byteArrayPool) {
                byteBuffer.position(20);
                return -1;
            }
        };
        // The useless parser comes first, so each answer must come from the default parser, read
        // from the start.
        List<ImageHeaderParser> both = Arrays.asList(readsAndKnowsNothing, new DefaultImageHeaderParser());
        byte[] jpeg = rotatedJpeg();
        // an unmarkable stream is wrapped, so the second parser still reads from the start
        InputStream unmarkable = new java.io.FilterInputStream(new ByteArrayInputStream(jpeg)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        assertEquals(ImageHeaderParser.ImageType.JPEG, a_2.getType(both, unmarkable, pool));
        // A ByteArrayInputStream supports mark, unlike the stream above, so both kinds of stream
        // are covered.
        assertEquals(6, a_2.getOrientation(both, new ByteArrayInputStream(jpeg), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, a_2.getType(both, ByteBuffer.wrap(jpeg)));
        assertEquals(6, a_2.getOrientation(both, ByteBuffer.wrap(jpeg), pool));

        // With no parsers, or with a null source, the calls are expected to give UNKNOWN or -1
        // rather than throw.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, a_2.getType(Collections.emptyList(), new ByteArrayInputStream(jpeg), pool));
        assertEquals(-1, a_2.getOrientation(Collections.emptyList(), ByteBuffer.wrap(jpeg), pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, a_2.getType(parsers, (InputStream) null, pool));
        assertEquals(-1, a_2.getOrientation(parsers, (InputStream) null, pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, a_2.getType(parsers, null));
    }
}
