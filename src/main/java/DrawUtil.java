/*
 * Static drawing and utility helpers for a MIDP game. Images are PNG resources named by numeric id
 * and cached lazily in a shared array. Whole images, sprite-sheet frames looked up in GameConfig's
 * frame tables, and drop-shadowed text are all positioned with Graphics-style anchor bits. Every
 * draw first turns an int[4] left/top/right/bottom rectangle into the clip. wrapText builds a
 * short[] line layout that drawWrappedText later renders, with a scrollbar when the text
 * overflows. applyPatch copies new palette bytes into a PNG byte array and recomputes that chunk's
 * CRC with the table built in the static initializer.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DrawUtil {
    /**
     * Toggles between 0 and 1 every 100 ms while drawWrappedText runs, so the scroll arrows bob by
     * one pixel; it is public and shared with other code.
     */
    public static int shakeOffset;
    private static final long seed;
    private static final Random seededRandom;
    private static final Random random;
    /**
     * Cache indexed by image id; getImage fills a slot on first use, and releaseImage empties it
     * so the image can be reloaded later.
     */
    public static final Image[] images;
    /**
     * Lookup table for the byte-at-a-time CRC-32 used by updateCrc; filled once in the static
     * initializer.
     */
    private static final int[] crcTable;

    public static int randomInt(int min, int max) {
		// Masking with Integer.MAX_VALUE clears the sign bit so the modulo is never negative; for
		// min=1, max=6 the mod is 0..5, giving 1..6 inclusive.
		return min + (random.nextInt() & Integer.MAX_VALUE) % (max - min + 1);
	}

    static {
        shakeOffset = 0;
        seed = currentTime();
        seededRandom = new Random(seed);
        random = new Random(currentTime());
        images = new Image[20];
        crcTable = new int[256];
        // Each entry is the byte value shifted right eight times, XORing in the reflected CRC-32
        // polynomial whenever a 1 bit drops off, which is the standard table-driven CRC-32 used by
        // PNG chunks.
        for (int i = 0; i < 256; ++i) {
            int r = i;
            for (int j = 0; j < 8; ++j) {
                if ((r & 0x1) != 0x0) {
                    r = (0xEDB88320 ^ r >>> 1);
                } else {
                    r >>>= 1;
                }
            }
            crcTable[i] = r;
        }
    }

    public static final Image getImage(int id) {
        try {
            // Loads only on a cache miss from resource "/<id>.png", e.g. id 7 reads "/7.png"; if
            // loading fails the slot stays null and null is returned, so callers must handle a
            // missing image.
            if (DrawUtil.images[id] == null) {
                try {
                    final String s = new StringBuffer().append("/").append(id).append(".png").toString();
                    images[id] = Image.createImage(s);
                }
                catch (Exception es) {
                    es.printStackTrace();
                }
            }
        }
        catch (Exception ne) {
            System.out.println("error getImage");
            ne.printStackTrace();
        }
        return images[id];
    }

    public static final void releaseImage(int id) {
        if (DrawUtil.images[id] != null) {
            images[id] = null;
        }
    }

    public static final void drawImageAligned(Graphics g, int id, int x, int y, int a, int[] clip) {
        if (id == -1) {
            return;
        }
        Image img = getImage(id);
        // The clip is first set from the caller's rectangle and then intersected with the image's
        // own bounds, so the image is drawn only when the two overlap.
        applyClip(g, clip);
        final int w = img.getWidth();
        final int h = img.getHeight();
        final int x2 = x + anchorOffsetX(w, a);
        final int y2 = y + anchorOffsetY(h, a);
        g.clipRect(x2, y2, w, h);
        if ((g.getClipWidth() | g.getClipWidth()) > 0) {
            g.drawImage(img, x2, y2, 0);
        }
    }

    public static final short getFrameWidth(final int f) {
        // frameRects stores four shorts per frame, so index f*4+2 is the frame's width and f*4+3
        // its height.
        return GameConfig.frameRects[f * 4 + 2];
    }

    public static final short getFrameHeight(final int f) {
        return GameConfig.frameRects[f * 4 + 3];
    }

    public static final int getImageHeight(final int id) {
        return getImage(id).getHeight();
    }

    public static final void drawFrame(final Graphics g, final int f, final int x, final int y, final int a, final int[] clip) {
        if (f == -1) {
            // Frame -1 is drawn as the text "returned" inside a fixed 96 by 65 clip rather than as
            // an image.
            g.setColor(16777215);
            g.setClip(0, 0, 96, 65);
            g.drawString("returned", x, y, 0);
        } else {
            // frameRects holds four shorts per frame (source x, y, width, height); frameImages gives
            // the frame's image id.
            final int f2 = f * 4;
            drawFrameInClip(g, GameConfig.frameImages[f], GameConfig.frameRects[f2 + 0], GameConfig.frameRects[f2 + 1], GameConfig.frameRects[f2 + 2], GameConfig.frameRects[f2 + 3], x, y, a, clip);
        }
    }

    public static final void drawFrameInClip(final Graphics g, final int id, final int sx, final int sy, final int sw, final int sh, final int x, final int y, final int a, final int[] clip) {
        int dx = 0;
        int dy = 0;
        if (id == -1) {
            return;
        }
        final Image img = getImage(id);
        applyClip(g, clip);
        dx = x + anchorOffsetX(sw, a);
        dy = y + anchorOffsetY(sh, a);
        // The clip is narrowed to the frame's destination rectangle, and the whole sheet is drawn
        // offset by -sx,-sy so only the sub-rectangle at (sx, sy) shows. For example, sx=16 and
        // dx=40 places the sheet at x=24.
        g.clipRect(dx, dy, sw, sh);
        if ((g.getClipWidth() | g.getClipWidth()) > 0) {
            g.drawImage(img, dx - sx, dy - sy, 0);
        }
    }

    public static final void drawFrameMode(final Graphics g, final int id, final int sx, final int sy, final int sw, final int sh, final int x, final int y, final int a, final int[] clip, final int mode) {
       // Mode 0 repeats drawFrameInClip exactly; any other mode goes through the Nokia
       // DirectGraphics API so the image can be drawn with a transform.
       switch (mode) {
            case 0: {
                int dx = 0;
                int dy = 0;
                if (id == -1) {
                    return;
                }
                final Image img = getImage(id);
                applyClip(g, clip);
                dx = x + anchorOffsetX(sw, a);
                dy = y + anchorOffsetY(sh, a);
                g.clipRect(dx, dy, sw, sh);
                if ((g.getClipWidth() | g.getClipWidth()) > 0) {
                    g.drawImage(img, dx - sx, dy - sy, 0);
                }
                break;
            } default: {
                if (id == -1) {
                    return;
                }
                final Image img = getImage(id);
                applyClip(g, clip);
                final int dx = x + anchorOffsetX(sw, a);
                final int dy = y + anchorOffsetY(sh, a);
                final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                g.clipRect(dx, dy, sw, sh);
                if ((g.getClipWidth() | g.getClipWidth()) > 0) {
                    // any non-zero mode draws the frame mirrored horizontally
                    dg.drawImage(img, dx - sx, dy - sy, 0, 8192);
                    break;
                }
                break;
            }
        }
    }

    public static final int anchorOffsetX(final int w, final int a) {
        // Bit 0x1 (Graphics.HCENTER) shifts left by half the width, and 0x8 (RIGHT) by the full
        // width; HCENTER wins if both are set. Width 30 with HCENTER gives -15.
        if ((a & 0x1) == 0x1) {
            return -(w >>> 1);
        }
        if ((a & 0x8) == 0x8) {
            return -w;
        }
        return 0;
    }

    public static final int anchorOffsetY(final int h, final int a) {
        // Bit 0x2 (Graphics.VCENTER) shifts up by half the height, and 0x20 (BOTTOM) by the full
        // height, with VCENTER checked first.
        if ((a & 0x2) == 0x2) {
            return -(h >>> 1);
        }
        if ((a & 0x20) == 0x20) {
            return -h;
        }
        return 0;
    }

    public static final void applyClip(final Graphics g, final int[] r) {
        // Rectangles are {left, top, right, bottom}; setClip needs width and height, so
        // {10,5,40,25} becomes a clip of 30 by 20 at (10,5).
        g.setClip(r[0], r[1], r[2] - r[0], r[3] - r[1]);
    }

    public static final boolean isEmptyRect(final int[] r) {
        return r[0] >= r[2] || r[1] >= r[3];
    }

    public static final int rectWidth(final int[] r) {
        return r[2] - r[0];
    }

    public static final int rectCenterX(final int[] r) {
        // Integer division rounds toward zero, so {0,0,5,0} gives 2.
        return (r[2] + r[0]) / 2;
    }

    public static final int[] makeRect(final int left, final int top, final int right, final int bottom) {
        return new int[] { left, top, right, bottom };
    }

    /**
     * Fills a caller-supplied array to avoid allocation, or a new one when null. Rectangles that
     * don't overlap produce left >= right or top >= bottom, which isEmptyRect detects.
     */
    public static final int[] intersectRects(final int[] r1, final int[] r2, int[] resultRect) {
        if (resultRect == null) {
            resultRect = new int[4];
        }
        resultRect[0] = Math.max(r1[0], r2[0]);
        resultRect[1] = Math.max(r1[1], r2[1]);
        resultRect[2] = Math.min(r1[2], r2[2]);
        resultRect[3] = Math.min(r1[3], r2[3]);
        return resultRect;
    }

    public static final int floorMod(final int dividend, final int divisor) {
        int mod;
        // Unlike %, the result always lies in [0, divisor) for a positive divisor. Example: -7 mod
        // 3 becomes 3 - (7 % 3) = 2, and -6 mod 3 becomes 3 - 0 = 3, which the check below folds
        // to 0.
        if (dividend >= 0) {
            mod = dividend % divisor;
        }
        else {
            mod = divisor - -dividend % divisor;
            if (mod == divisor) {
                mod = 0;
            }
        }
        return mod;
    }

    public static final String getText(final int textId) {
        return GameConfig.texts[textId];
    }

    public static final void drawTextById(final Graphics g, final int textId, final int x, final int y, final int a, final int[] clip, final Font f, final int color, final int shadowColor) {
        if (textId == -1) {
            return;
        }
        drawShadowedText(g, getText(textId), x, y, a, clip, f, color, shadowColor);
    }

    public static final void drawShadowedText(final Graphics g, final String text, final int x, final int y, final int a, final int[] clip, final Font f, final int color, final int shadowColor) {
        applyClip(g, clip);
        final int x2 = x + anchorOffsetX(f.stringWidth(text), a);
        final int y2 = y + anchorOffsetY(f.getHeight(), a);
        g.setFont(f);
        // The shadow is drawn one pixel right and down first, so the main text painted afterwards
        // covers its upper-left part.
        g.setColor(shadowColor);
        g.drawString(text, x2 + 1, y2 + 1, 0);
        g.setColor(color);
        g.drawString(text, x2, y2, 0);
    }

    public static final long currentTime() {
        return System.currentTimeMillis();
    }

    public static final int blendColor(final int from, final int to, final int ratio, final int ratioMax) {
        // Ratios at or below 0 return from exactly, and ratios from ratioMax-1 upward return to
        // exactly. Otherwise each 8-bit channel is interpolated separately, e.g. red 0 to 255 at
        // ratio 2 of 4 gives (0*2 + 255*2)/4 = 127.
        if (ratio <= 0) {
            return from;
        }
        if (ratio >= ratioMax - 1) {
            return to;
        }
        final int ratio2 = ratioMax - ratio;
        return (((from & 0xFF0000) >>> 16) * ratio2 + ((to & 0xFF0000) >>> 16) * ratio) / ratioMax << 16
                | (((from & 0xFF00) >>> 8) * ratio2 + ((to & 0xFF00) >>> 8) * ratio) / ratioMax << 8
                | ((from & 0xFF) * ratio2 + (to & 0xFF) * ratio) / ratioMax;
    }

    public static final void deleteStore(final String store) {
        try {
            // Deletion is attempted only for a store that appears in the listing, so a missing
            // name is ignored rather than raising an exception.
            if (storeExists(store)) {
                RecordStore.deleteRecordStore(store);
            }
        }
        catch (RecordStoreException ne) {
            ne.printStackTrace();
        }
    }

    public static final boolean storeExists(final String store) {
        boolean exists = false;
        try {
            final String[] stores = RecordStore.listRecordStores();
            // MIDP returns null from listRecordStores when the suite owns no stores, so this
            // counts as false, as does any exception.
            if (stores != null) {
                for (int i = 0; i < stores.length; ++i) {
                    if (stores[i].equals(store)) {
                        exists = true;
                        break;
                    }
                }
            }
        }
        catch (Exception ne) {
            ne.printStackTrace();
        }
        return exists;
    }

    public static final Font makeFont(final int flags) {
        // The masks split the packed byte from fontFlags back into face (0x60), style (0x7) and
        // size (0x18). These bit ranges don't overlap in the MIDP Font constants, so the round
        // trip keeps every value.
        return Font.getFont(flags & 0x60, flags & 0x7, flags & 0x18);
    }

    public static final byte fontFlags(final Font f) {
        return (byte)(f.getFace() | f.getStyle() | f.getSize());
    }

    // Layout: [0] font flags, [1] line count, [2] widest line, [3..6] area,
    // [7] scroll offset, [8] max scroll, then start/end/width per line.
    public static final short[] wrapText(final String text, final Font f, final int[] area) {
        final int w = area[2] - area[0];
        final int h = area[3] - area[1];
        // 84 shorts hold the 9 header entries plus room for 25 lines of three entries each; when
        // fewer than three free slots remain, the line area is doubled, e.g. to 9 + 75*2 = 159.
        short[] data = new short[84];
        data[0] = (short)fontFlags(f);
        data[1] = 0;
        data[2] = 0;
        data[3] = (short)area[0];
        data[4] = (short)area[1];
        data[5] = (short)area[2];
        data[6] = (short)area[3];
        data[7] = 0;
        int dataPos = 9;
        int lineStart = 0;
        int lastBreakPos = 0;
        int nextPos = 0;
        int lineW = 0;
        while (nextPos < text.length()) {
            if (dataPos >= data.length - 2) {
                final short[] newData = new short[9 + (data.length - 9) * 2];
                System.arraycopy(data, 0, newData, 0, data.length);
                data = newData;
            }
            final char nextChar = text.charAt(nextPos);
            switch (nextChar) {
                case 32: {
                    // A space records a possible break point but is still measured below, so it
                    // counts toward the line width if no break happens here.
                    lastBreakPos = nextPos;
                    break;
                }
                case 10: {
                    // A newline ends the current line before itself, and the next line starts
                    // after it. The newline is never measured or drawn.
                    data[dataPos++] = (short)lineStart;
                    data[dataPos++] = (short)nextPos;
                    data[dataPos++] = (short)lineW;
                    data[1]++;
                    data[2] = (short)Math.max(data[2], lineW);
                    lineW = 0;
                    ++nextPos;
                    lineStart = nextPos;
                    lastBreakPos = nextPos;
                    continue;
                }
            }
            final int charW = f.charWidth(nextChar);
            // On overflow, the line ends at the last recorded break if there is one; the scan then
            // resumes one character past it, dropping the space. With no break since the line
            // start, the word is cut at the character that overflowed, and that character starts
            // the next line.
            if (lineW + charW > w) {
                data[dataPos++] = (short)lineStart;
                if (lastBreakPos == lineStart) {
                    data[dataPos++] = (short)nextPos;
                }
                else {
                    data[dataPos++] = (short)lastBreakPos;
                    nextPos = lastBreakPos + 1;
                }
                data[dataPos++] = (short)lineW;
                data[1]++;
                data[2] = (short)Math.max(data[2], lineW);
                lineW = 0;
                lineStart = nextPos;
                lastBreakPos = nextPos;
            }
            else {
                lineW += charW;
                ++nextPos;
                // After one of ! , - . : ; ? the position just past it becomes a break point, so
                // wrapping may split there. At the end of the text the final partial line is
                // written instead.
                if (nextPos != text.length()) {
                    switch (nextChar) {
                        case 33:
                        case 44:
                        case 45:
                        case 46:
                        case 58:
                        case 59:
                        case 63: {
                            lastBreakPos = nextPos;
                            break;
                        }
                    }
                }
                else {
                    data[dataPos++] = (short)lineStart;
                    data[dataPos++] = (short)nextPos;
                    data[dataPos++] = (short)lineW;
                    data[1]++;
                    data[2] = (short)Math.max(data[2], lineW);
                    lineStart = (lastBreakPos = nextPos);
                }
            }
        }
        // Maximum scroll in pixels is the total text height minus the visible height, floored at
        // 0. Five lines of height 10 in a 30-pixel area give 20.
        data[8] = (short)Math.max(0, data[1] * f.getHeight() - h);
        return data;
    }

    public static final void drawWrappedText(final Graphics g, final int x, final int y, final String text, final short[] data, final int color, final int alignX) {
        final Font f = makeFont(data[0]);
        final int lineH = f.getHeight();
        final int x2 = data[3] + x;
        // data[7] is the current scroll offset, so increasing it moves every line up.
        final int y2 = y - data[7] + data[4];
        int dataPos = 9;
        final int w = data[5] - data[3];
        final int h = data[6] - data[4];
        g.setClip(x2, data[4], w, h);
        g.setFont(f);
        g.setColor(color);
        for (int i = 0; i < data[1]; ++i) {
            final short start = data[dataPos++];
            final short end = data[dataPos++];
            final short lineW = data[dataPos++];
            // The slack w - lineW is passed through anchorOffsetX and subtracted, so the line
            // moves right. With w=80 and lineW=50, HCENTER adds 15 and RIGHT adds 30.
            g.drawString(text.substring(start, end), x2 - anchorOffsetX(w - lineW, alignX), y2 + lineH * i, 0);
        }
        // The scrollbar is drawn only when the text is taller than its area. It sits right of the
        // text area, between the up and down arrow frames 2 and 3.
        if (data[8] > 0) {
            final int indicatorW = getFrameWidth(2) - 2;
            final int indicatorH = getFrameHeight(2);
            final int[] indicatorArea = new int[4];
            indicatorArea[0] = data[5] + 2;
            indicatorArea[1] = data[4] + indicatorH + 2;
            indicatorArea[2] = data[5] + indicatorW;
            indicatorArea[3] = data[6] - indicatorH - 2;
            applyClip(g, indicatorArea);
            g.setColor(14056796);
            g.fillRect(0, 0, 96, 65);
            final int trackH = h - 2 * indicatorH - 4;
            // Bar length is the track scaled by visible over total height, and its position is
            // proportional to scroll over maximum scroll. Example: trackH 40, ten lines of 10
            // pixels, scroll 20 of 40 gives barH 16 and barY (40-16)*20/40 = 12.
            final int barH = trackH * trackH / (lineH * data[1]);
            final int barY = (trackH - barH) * data[7] / data[8];
            g.setColor(15774331);
            g.fillRect(indicatorArea[0], indicatorArea[1] + barY, indicatorW, barH);
            if (!GameCanvas.updatePending) {
                shakeOffset = (int)(currentTime() / 100L) & 0x1;
            }
            if (data[7] > 0) {
                // The up arrow shows only when scrolled down at all, and the down arrow (anchored
                // by its bottom edge) only while more text remains below.
                drawFrame(g, 2, data[5], data[4] + 1 - shakeOffset, 0, GameConfig.viewport);
            }
            if (data[7] < data[8]) {
                drawFrame(g, 3, data[5], data[6] - 1 + shakeOffset, 32, GameConfig.viewport);
            }
        }
    }

    public static final String replaceAll(final String text, final String toReplace, final String replacement) {
        String newText = "";
        int start = 0;
        while (true) {
            // Searches left to right, skipping past each replaced match, so matches never overlap:
            // "aaa" with "aa" replaced by "b" gives "ba".
            final int index = text.indexOf(toReplace, start);
            if (index < 0) {
                break;
            }
            newText = new StringBuffer().append(newText).append(text.substring(start, index)).append(replacement).toString();
            start = index + toReplace.length();
        }
        newText = new StringBuffer().append(newText).append(text.substring(start)).toString();
        return newText;
    }

    public static Image loadPatchedImage(final int id1, final int size1, final String id2, final int size2) {
        // Reads both resources as raw bytes, copies the second one's bytes into the first PNG's
        // palette, and decodes the patched bytes. The decoded image is stored in and returned from
        // cache slot 19, whatever id1 is.
        if (DrawUtil.images[id1] == null) {
            try {
                final String s = new StringBuffer().append("/").append(id1).append(".png").toString();
                System.out.println(new StringBuffer().append(s).append(" + ").append(id2).toString());
                final byte[] d1 = readResource(s, size1);
                System.out.println(new StringBuffer().append(s).append(" + ").append(id2).toString());
                final byte[] d2 = readResource(id2, size2);
                System.out.println(new StringBuffer().append(s).append(" + ").append(id2).toString());
                applyPatch(d1, d2);
                System.out.println(new StringBuffer().append(s).append(" + ").append(id2).toString());
                images[19] = Image.createImage(d1, 0, d1.length);
                System.out.println(new StringBuffer().append(s).append(" + ").append(id2).toString());
            }
            catch (Exception e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append("Exception ").append(e.toString()).toString());
            }
        }
        return DrawUtil.images[19];
    }

    public static final byte[] readResource(final String path, final int size) {
        final InputStream is = Midlet.getInstance().getClass().getResourceAsStream(path);
        final byte[] data = new byte[size];
        try {
            int read = 0;
            int n;
            // Reads until size bytes are filled or the stream ends; bytes not read stay zero, and
            // the returned array is always exactly size long.
            while (read < size && (n = is.read(data, read, size - read)) > 0) {
                read += n;
            }
            is.close();
        }
        catch (IOException ie) {
            ie.printStackTrace();
        }
        return data;
    }

    public static final int updateCrc(final int crc, final int b) {
        // One table-driven CRC-32 step: the low byte of crc XOR the input byte selects a table
        // entry, which is XORed with crc shifted right by 8.
        return crcTable[(crc ^ (0xFF & b)) & 0xFF] ^ crc >>> 8;
    }

    public static final int computeCrc(final byte[] buf, final int offset, final int len) {
        int result = -1;
        int loop = -1;
        try {
            for (int i = offset; i < offset + len; ++i) {
                result = updateCrc(result, buf[i]);
            }
            // -result - 1 equals ~result, the final bit inversion that pairs with the initial
            // value -1 in standard CRC-32.
            result = -result - 1;
        }
        catch (Exception ie) {
            ie.printStackTrace();
        }
        return result;
    }

    // Overwrites a chunk's data with the given bytes and rewrites that chunk's CRC.
    public static final void applyPatch(final byte[] filedata, final byte[] posdata) {
        final ByteArrayInputStream bais = new ByteArrayInputStream(filedata);
        final DataInputStream dis = new DataInputStream(bais);
        try {
            // Skips the 8-byte PNG signature, then reads the first chunk's length and type.
            dis.skip(8L);
            int chunkLength = dis.readInt();
            dis.skip(4L);
            while (true) {
                // Each pass skips the rest of the previous chunk (its data plus 4-byte CRC), then
                // reads the next chunk's length and type.
                dis.skip(chunkLength + 4);
                chunkLength = dis.readInt();
                // The loop exits with the stream just past the type field of the first chunk
                // whose type is PLTE (this constant), and with chunkLength holding that chunk's
                // data length.
                if (dis.readInt() == 1347179589) {
                    break;
                }
            }
            // Copies whole three-byte palette entries only, as many as both the chunk and the new
            // data hold. Example: a 48-byte chunk and 30 bytes of new data copy 30 bytes.
            final int len = Math.min(chunkLength / 3, posdata.length / 3) * 3;
            System.arraycopy(posdata, 0, filedata, skipToMark(bais), len);
            final int mark = skipToMark(bais);
            // The first skipToMark gives the chunk's data start and leaves the stream there, so
            // the second call returns the same position. The CRC covers the 4 type bytes before it
            // plus the data, and is written big-endian in the 4 bytes right after the data.
            final int crc = computeCrc(filedata, mark - 4, chunkLength + 4);
            final int n = mark + chunkLength;
            int crcIndex = n;
            final byte[] array = filedata;
            final int n2 = crcIndex;
            ++crcIndex;
            array[n2] = (byte)(crc >>> 24 & 0xFF);
            final byte[] array2 = filedata;
            final int n3 = crcIndex;
            ++crcIndex;
            array2[n3] = (byte)(crc >>> 16 & 0xFF);
            final byte[] array3 = filedata;
            final int n4 = crcIndex;
            ++crcIndex;
            array3[n4] = (byte)(crc >>> 8 & 0xFF);
            filedata[crcIndex] = (byte)(crc >>> 0 & 0xFF);
        }
        catch (IOException ie) {
        }
    }

    // Returns the current read position, leaving the stream positioned there.
    public static final int skipToMark(final InputStream input) {
        int skipped = 0;
        try {
            int n = input.available();
            // reset() returns to the mark, which for a ByteArrayInputStream with no mark set is
            // the start of the array. The rise in available() is then the number of bytes already
            // consumed, and skipping that many restores the position.
            input.reset();
            skipped = input.available() - n;
            input.skip(skipped);
        }
        catch (IOException ie) {
            skipped = -1;
        }
        return skipped;
    }

    public static String keyName(byte key) {
        // A zero key raises IllegalArgumentException before any lookup.
        requireNonZero(key);
        int keycode = key;
        // Checks run in this order against fixed slots of GameCanvas.actionKeys, so the first slot
        // that matches gives the name, ahead of the character cases below.
        if (keycode == GameCanvas.actionKeys[18]) {
            return "Select key";
        }
        if (keycode == GameCanvas.actionKeys[0]) {
            return "Left";
        }
        if (keycode == GameCanvas.actionKeys[3]) {
            return "Right";
        }
        if (keycode == GameCanvas.actionKeys[6]) {
            return "Up";
        }
        if (keycode == GameCanvas.actionKeys[9]) {
            return "Down";
        }
        if (keycode == GameCanvas.actionKeys[21]) {
            return "Fire";
        }
        if (keycode == '*') {
            return "*";
        }
        if (keycode == '#') {
            return "#";
        }
        // Character codes '0' to '9' become "KEY0" to "KEY9". Any other positive code is shown as
        // its character, and a negative code gives an empty string.
        if (48 <= keycode && keycode <= 57) {
            return new StringBuffer().append("KEY").append(keycode - 48).toString();
        }
        if (keycode > 0) {
            return new String(new char[]{(char) keycode});
        }
        return "";
    }

    private static void requireNonZero(int val) {
        if (val == 0) {
            throw new IllegalArgumentException();
        }
    }

    public static final String formatTime(final long time) {
        final StringBuffer msg = new StringBuffer();
        // Milliseconds become zero-padded mm:ss, with minutes taken modulo 60 so hours are
        // dropped. 754000 gives "12:34", and 3725000 (1 h 2 min 5 s) gives "02:05".
        final long minute = time / 60000L % 60L;
        if (minute < 10L) {
            msg.append("0");
        }
        msg.append(minute);
        msg.append(":");
        final long second = time / 1000L % 60L;
        if (second < 10L) {
            msg.append("0");
        }
        msg.append(second);
        return msg.toString();
    }

    public static int sign(final int x) {
        return (x > 0) ? 1 : ((x < 0) ? -1 : 0);
    }
}
