/*
 * Holds a sprite sheet whose PNG images each come with several palettes, and builds one Image per
 * image/palette pair on demand. load reads the frame sizes and source offsets, then each image's
 * palette table and raw PNG bytes, and finishes with select(0, 0). select writes the chosen
 * palette into the PNG's PLTE chunk and recomputes that chunk's CRC-32 so the platform decoder
 * accepts it. It then decodes the result and caches it, and draw copies one frame's region from
 * that current image. In frame-image mode, select instead picks a per-palette array of ready frame
 * Images, and draw uses those.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PalettedImageSet {
    private short frameCount = 0;
    /**
     * Interleaved pairs: frame f's width is at 2f and its height at 2f+1; frameOffsets holds its x
     * and y within the sheet in the same layout.
     */
    private short[] frameSizes = null;
    private short[] frameOffsets = null;
    private byte imageCount = 0;
    private byte[] paletteCounts = null;
    private short[] paletteSizes = null;
    private byte[][] paletteData = null;
    private byte[][] pngData = null;
    private Image[][] imageCache = null;
    private Image[][] frameImages = null;
    private int imageIndex;
    private int paletteIndex;
    private byte currentPaletteCount = 0;
    private short currentPaletteSize = 0;
    private byte[] currentPalettes = null;
    private byte[] currentPng = null;
    private Image currentImage = null;
    private Image[] currentFrames = null;
    private boolean useFrameImages = false;
    private static int[] crcTable = null;

    public void select(int image, int palette) {
        if ((image == this.imageIndex) && (palette == this.paletteIndex)) {
            return;
        }
        if ((image < 0) || (image >= this.imageCount)) {
            throw new IllegalArgumentException("ContractionMLG->setImage():Image index is illegal!");
        }

        boolean imageChanged = false;

        if (image != this.imageIndex) {
            imageChanged = true;
            this.imageIndex = image;
            // currentPaletteCount is updated before the palette check below, so the palette is
            // validated against the new image's count.
            this.currentPaletteCount = this.paletteCounts[this.imageIndex];
            if (!this.useFrameImages) {
                this.currentPaletteSize = this.paletteSizes[this.imageIndex];
                this.currentPalettes = this.paletteData[this.imageIndex];
                this.currentPng = this.pngData[this.imageIndex];
            }
        }
        if ((palette < 0) || (palette >= this.currentPaletteCount)) {
            throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
        }
        if ((palette != this.paletteIndex) || (imageChanged)) {
            this.paletteIndex = palette;
            this.currentImage = null;
            if (!this.useFrameImages) {
                if (this.imageCache[this.imageIndex][this.paletteIndex] != null) {
                    this.currentImage = this.imageCache[this.imageIndex][this.paletteIndex];
                } else {
                    // currentPng refers to the same array as pngData[imageIndex], so the palette
                    // is patched into the very bytes that createImage decodes next.
                    injectPalette(this.currentPng, this.currentPalettes, this.paletteIndex, this.currentPaletteSize);

                    this.imageCache[this.imageIndex][this.paletteIndex] = Image.createImage(this.pngData[this.imageIndex], 0, this.pngData[this.imageIndex].length);
                    this.currentImage = this.imageCache[this.imageIndex][this.paletteIndex];

                    // Raw data is only dropped once every palette variant has been built
                    for (int k = 0; k < this.currentPaletteCount; k++) {
                        if (this.imageCache[this.imageIndex][k] == null) {
                            return;
                        }
                    }
                    this.paletteData[this.imageIndex] = null;
                    this.pngData[this.imageIndex] = null;
                }
            } else {
                this.currentFrames = this.frameImages[this.imageIndex];
            }
        }
    }

    // Finds the PNG's PLTE chunk, copies the chosen palette into it and rewrites the chunk CRC
    private void injectPalette(byte[] png, byte[] palettes, int paletteIndex, int paletteSize) {
        // Chunks start after the 8-byte PNG signature, and i is the current chunk's offset from
        // there.
        int firstChunk = 8;
        int i = 0;
        while (true) {
            // Big-endian 32-bit length; each byte is masked with 0xFF so negative Java bytes do
            // not sign-extend.
            int length = (png[(firstChunk + i)] & 0xFF) << 24 | (png[(firstChunk + i + 1)] & 0xFF) << 16 | (png[(firstChunk + i + 2)] & 0xFF) << 8 | png[(firstChunk + i + 3)] & 0xFF;

            // The four bytes after the length are the chunk type, compared here with ASCII P, L,
            // T, E.
            if ((png[(firstChunk + i + 4)] == 80) && (png[(firstChunk + i + 5)] == 76) && (png[(firstChunk + i + 6)] == 84) && (png[(firstChunk + i + 7)] == 69)) {
                // Palettes sit back to back, so paletteSize 48 with paletteIndex 2 starts at
                // offset 96; the copy length comes from the PLTE chunk, not from paletteSize.
                System.arraycopy(palettes, paletteIndex * paletteSize, png, firstChunk + i + 4 + 4, length);

                // A PNG chunk CRC covers the type plus the data, hence the start at the type and
                // the span of 4 + length bytes; writeCrc stores the result over the CRC field that
                // follows.
                writeCrc(png, firstChunk + i + 4, 4 + length);

                return;
            }

            // Advances past length (4), type (4), data (length) and CRC (4). There is no end check, so
            // a PNG without PLTE runs off the array.
            i += 8 + length + 4;
        }
    }

    private static void initCrcTable() {
        crcTable = new int[256];

        for (int i = 0; i < 256; i += 1) {
            int crc = i;

            for (int k = 0; k < 8; k += 1) {
                if ((crc & 0x1) == 1) {
                    // 0xEDB88320 is the reflected CRC-32 polynomial used by PNG; each table entry
                    // is the CRC of one byte value after eight shift steps.
                    crc = 0xEDB88320 ^ (crc >>> 1);
                } else {
                    crc >>>= 1;
                }
            }

            crcTable[i] = crc;
        }
    }

    // Computes the CRC-32 of data[offset, offset + length) and stores it big-endian right after it
    private static void writeCrc(byte[] data, int offset, int length) {
        int crc = -1;

        int end = offset + length;

        if (crcTable == null) {
            initCrcTable();
        }

        for (int k = offset; k < end; k += 1) {
            // The signed byte sign-extends in the xor, but & 0xFF keeps only the low 8 bits as the
            // table index.
            crc = crcTable[(crc ^ data[k]) & 0xFF] ^ crc >>> 8;
        }

        crc ^= -1;

        // The arithmetic shift copies the sign bit into the high bits, but the byte cast keeps
        // only the low 8, so the four bytes still come out big-endian.
        data[end] = (byte) ((crc & 0xFF000000) >> 24);
        data[(end + 1)] = (byte) ((crc & 0xFF0000) >> 16);
        data[(end + 2)] = (byte) ((crc & 0xFF00) >> 8);
        data[(end + 3)] = (byte) (crc & 0xFF);
    }

    public short packSelection() {
        // The image index goes in the high byte and the palette in the low byte: image 2 with
        // palette 3 gives 0x0203 = 515. Indices above 255 keep only their low 8 bits.
        return (short) ((this.imageIndex & 0xFF) << 8 | this.paletteIndex & 0xFF);
    }

    public void draw(Graphics g, int frame, int x, int y, int transform, int anchor) {
        short width = this.frameSizes[(frame << 1)];
        short height = this.frameSizes[((frame << 1) + 1)];

        // A null currentImage means frame-image mode, where the frames for all palettes share one
        // array; with frameCount 10, frame 3 of palette 2 is entry 23.
        if (this.currentImage == null) {
            Game.drawRegion(g, this.currentFrames[(frame + this.frameCount * this.paletteIndex)], 0, 0, width, height, x, y, transform, anchor);
        } else {
            short sx = this.frameOffsets[(frame << 1)];
            short sy = this.frameOffsets[((frame << 1) + 1)];

            Game.drawRegion(g, this.currentImage, sx, sy, width, height, x, y, transform, anchor);
        }
    }

    public int getFrameWidth(int frame) {
        return this.frameSizes[(frame << 1)];
    }

    public int getFrameHeight(int frame) {
        return this.frameSizes[((frame << 1) + 1)];
    }

    public static PalettedImageSet load(DataInputStream dis) throws Exception {
        PalettedImageSet sprite = new PalettedImageSet();

        // Stream layout: frame count, all (width, height) pairs, all (x, y) offset pairs and the
        // image count. Then, for each image, its palette count, palette size, palettes, PNG length
        // and PNG bytes.
        sprite.frameCount = dis.readShort();
        sprite.frameSizes = new short[sprite.frameCount << 1];
        for (int i = 0; i < sprite.frameCount; i++) {
            sprite.frameSizes[(i << 1)] = dis.readShort();
            sprite.frameSizes[((i << 1) + 1)] = dis.readShort();
        }
        sprite.frameOffsets = new short[sprite.frameCount << 1];
        for (int i = 0; i < sprite.frameCount; i++) {
            sprite.frameOffsets[(i << 1)] = dis.readShort();
            sprite.frameOffsets[((i << 1) + 1)] = dis.readShort();
        }
        sprite.imageCount = dis.readByte();
        sprite.paletteCounts = new byte[sprite.imageCount];
        sprite.paletteSizes = new short[sprite.imageCount];
        sprite.paletteData = new byte[sprite.imageCount][];
        sprite.pngData = new byte[sprite.imageCount][];
        sprite.imageCache = new Image[sprite.imageCount][];
        sprite.frameImages = new Image[sprite.imageCount][];
        for (int i = 0; i < sprite.imageCount; i++) {
            sprite.paletteCounts[i] = dis.readByte();
            sprite.imageCache[i] = new Image[sprite.paletteCounts[i]];
            sprite.paletteSizes[i] = dis.readShort();
            sprite.paletteData[i] = new byte[(sprite.paletteCounts[i] * sprite.paletteSizes[i])];
            dis.readFully(sprite.paletteData[i]);
            sprite.pngData[i] = new byte[dis.readInt()];
            dis.readFully(sprite.pngData[i]);
            sprite.frameImages[i] = new Image[(sprite.frameCount * sprite.paletteCounts[i])];
        }
        // Reset to -1 so that select(0, 0) does not return early. It loads image 0 and builds
        // palette 0, and throws IllegalArgumentException if the stream has no image or image 0 has
        // no palette.
        sprite.paletteIndex = -1;
        sprite.imageIndex = -1;
        sprite.select(0, 0);

        return sprite;
    }

    /**
     * Clears the arrays that draw and any select of a new pair read, so release must be the last
     * call on the instance.
     */
    public void release() {
        this.frameSizes = null;
        this.frameOffsets = null;
        this.paletteCounts = null;
        this.paletteSizes = null;
        this.paletteData = null;
        this.pngData = null;
        this.imageCache = null;
        this.frameImages = null;
        this.currentPalettes = null;
        this.currentPng = null;
        this.currentImage = null;
        this.currentFrames = null;
    }
}
