/*
 * Loads and draws a sprite resource. Its frames are either lists of placed elements (tiles from
 * part sheets, or child sprites) or, in modes 0 and 2, a grid of tile cells. load reads the stream
 * in one fixed order: mode, format, part and child keys, bounds, optional boxes, the frame and
 * sequence tables, then a colorTable or extension entries depending on format; parts and children
 * come from Session, and release hands them back. paintFrame walks one frame record found through
 * frameIndex, paintLayer draws one layer of a frame, paintFrameAt turns a sequence step into a
 * frame with offset and flips, and paintPaletted first picks that sequence from colorTable.
 * paintFrame draws only at loadState 3, and its grid path culls against the rectangle last passed
 * to setClip.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/** 精灵帧图 */
public final class AnimatedSprite extends BaseRecord {
    /**
     * Part sheets by slot, indexed by the low four bits of an element's flags; a key of -1 in load
     * leaves the slot null.
     */
    public FontRenderer[] parts;
    /**
     * Child sprites drawn by elements whose offset byte has bit 7 set; slots 0 to 14 index this
     * array, slot 15 means this sprite itself.
     */
    private AnimatedSprite[] children;
    /**
     * Start offset of each frame record inside frameData, looked up with the frame number masked
     * to 0-255.
     */
    public short[] frameIndex;
    public byte[] frameData;
    /**
     * Start offset of each sequence record in sequenceData; a record holds two skipped bytes, a
     * step count, then two bytes per step.
     */
    public short[] sequenceOffsets;
    public byte[] sequenceData;
    public short boundX;
    public short boundY;
    public short boundWidth;
    public short boundHeight;
    /**
     * Filled only for formats 2 and 5.
     */
    public FrameEntry[] extensions;
    /**
     * Clip used by grid frames; a right or bottom edge of zero turns culling off on that axis.
     */
    private short clipLeft;
    private short clipTop;
    private short clipRight;
    private short clipBottom;
    /**
     * Four shorts per box, filled only for formats 3 and 6.
     */
    public short[] boxes;
    /**
     * 80 bytes read for formats 4 and 7, read by getPaletteEntry as rows of four columns.
     */
    private byte[] colorTable;
    /**
     * Modes 0 and 2 select the tile-grid layout in paintFrame; other values select element lists.
     */
    public byte mode = 0;
    public byte format = 0;

    /**
     * Returns each part and child to Session by its resourceKey and drops every table.
     */
    public final void release() {
        super.release();
        if (parts != null) {
            int len = parts.length;
            for (int i = 0; i < len; i++) {
                if (parts[i] != null) {
                    // Type 0 is the same resource type load uses to fetch parts.
                    Session.releaseResource((byte) 0, parts[i].resourceKey);
                }
            }
            parts = null;
        }
        if (children != null) {
            int len = children.length;
            for (int i = 0; i < len; i++) {
                if (children[i] != null) {
                    Session.releaseResource(Session.spriteType, children[i].resourceKey);
                }
            }
            children = null;
        }
        frameData = null;
        sequenceData = null;
        colorTable = null;
        if (extensions != null) {
            int len = extensions.length;
            for (int i = 0; i < len; i++) {
                if (extensions[i] != null) {
                    extensions[i].data = null;
                    extensions[i].extraData = null;
                }
                extensions[i] = null;
            }
            extensions = null;
        }
        frameIndex = null;
        frameData = null;
        sequenceOffsets = null;
        boxes = null;
    }

    /**
     * Sets the resource type under which Session fetches and releases sprites, and category 8.
     */
    public AnimatedSprite() {
        super.resourceType = Session.spriteType;
        category = 8;
    }

    /**
     * Reads the frame table, then the sequence table; each is a count byte, a total byte size,
     * count offsets, then the raw bytes. A count of 0, or -1 at end of stream, leaves that table
     * null and reads nothing more for it.
     */
    private void readFrameData(InputStream in) throws IOException {
        int count;
        if ((count = in.read()) > 0) {
            this.frameIndex = new short[count];
            int size = StreamReader.readShort(in);

            for (int i = 0; i < count; ++i) {
                this.frameIndex[i] = StreamReader.readShort(in);
            }

            this.frameData = new byte[size];
            in.read(this.frameData);
        }

        if ((count = in.read()) > 0) {
            this.sequenceOffsets = new short[count];
            int size = StreamReader.readShort(in);

            for (int i = 0; i < count; ++i) {
                this.sequenceOffsets[i] = StreamReader.readShort(in);
            }

            this.sequenceData = new byte[size];
            in.read(this.sequenceData);
        }

    }

    /**
     * Sections follow each other with no markers, so the reads must stay in exactly this order;
     * the method always returns true. Formats outside 0 to 7 stop after the bounds.
     */
    public final boolean load(InputStream in) throws IOException {
        this.mode = (byte)in.read();
        this.format = (byte)in.read();
        // low nibble: part count, high nibble: child sprite count
        int counts = in.read();
        int partCount = counts & 15;
        this.parts = new FontRenderer[partCount];

        for(int i = 0; i < partCount; ++i) {
            short key;
            // A key of -1 marks an empty slot; otherwise the key's decimal text names the
            // resource.
            if ((key = StreamReader.readShort(in)) == -1) {
                this.parts[i] = null;
            } else {
                this.parts[i] = (FontRenderer)Session.getResource((byte) 0, String.valueOf(key), false);
            }

            // One byte after each part key is read and discarded.
            in.read();
        }

        int childCount = counts >> 4 & 15;
        this.children = new AnimatedSprite[childCount];

        for(int i = 0; i < childCount; ++i) {
            short key = StreamReader.readShort(in);
            this.children[i] = (AnimatedSprite)Session.getResource(Session.spriteType, String.valueOf(key), false);
        }

        this.boundX = StreamReader.readShort(in);
        this.boundY = StreamReader.readShort(in);
        this.boundWidth = StreamReader.readShort(in);
        this.boundHeight = StreamReader.readShort(in);
        // Only formats 3 and 6 carry boxes: a count byte, then four shorts per box stored at i*4
        // to i*4+3.
        if (this.format == 3 || this.format == 6) {
            int boxCount = in.read();
            this.boxes = new short[boxCount << 2];

            for(int i = 0; i < boxCount; ++i) {
                this.boxes[i << 2] = StreamReader.readShort(in);
                this.boxes[(i << 2) + 1] = StreamReader.readShort(in);
                this.boxes[(i << 2) + 2] = StreamReader.readShort(in);
                this.boxes[(i << 2) + 3] = StreamReader.readShort(in);
            }
        }

        if (this.format != 1 && this.format != 0 && this.format != 2) {
            if (this.format == 3 || this.format == 4 || this.format == 5 || this.format == 6 || this.format == 7) {
                // These inline reads match readFrameData, so every mode reads the same two tables
                // here.
                if (this.mode != 0 && this.mode != 2) {
                    InputStream source = in;
                    AnimatedSprite target = this;
                    int count;
                    if ((count = source.read()) > 0) {
                        target.frameIndex = new short[count];
                        int size = StreamReader.readShort(source);

                        for(int i = 0; i < count; ++i) {
                            target.frameIndex[i] = StreamReader.readShort(source);
                        }

                        target.frameData = new byte[size];
                        source.read(target.frameData);
                    }

                    if ((count = source.read()) > 0) {
                        target.sequenceOffsets = new short[count];
                        int size = StreamReader.readShort(source);

                        for(int i = 0; i < count; ++i) {
                            target.sequenceOffsets[i] = StreamReader.readShort(source);
                        }

                        target.sequenceData = new byte[size];
                        source.read(target.sequenceData);
                    }
                } else {
                    this.readFrameData(in);
                }

                if (this.format == 4 || this.format == 7) {
                    // One byte before the 80-byte table is skipped; formats 4 and 7 return here
                    // and never read extension entries.
                    in.read();
                    this.colorTable = new byte[80];
                    in.read(this.colorTable);
                    return true;
                }

                if (this.format == 5) {
                    // Extension entries use a four-byte count, unlike the one-byte counts of the
                    // frame tables.
                    int entryCount = StreamReader.readInt(in);
                    this.extensions = new FrameEntry[entryCount];

                    for(int i = 0; i < entryCount; ++i) {
                        FrameEntry entry;
                        (entry = new FrameEntry()).load(in);
                        this.extensions[i] = entry;
                    }
                }
            }
        } else {
            this.readFrameData(in);
            if (this.format == 2) {
                int entryCount = StreamReader.readInt(in);
                this.extensions = new FrameEntry[entryCount];

                for(int i = 0; i < entryCount; ++i) {
                    FrameEntry entry;
                    (entry = new FrameEntry()).load(in);
                    this.extensions[i] = entry;
                }
            }
        }

        return true;
    }

    /**
     * Returns the byte two past a sequence's start, the byte paintFrameAt uses as that sequence's
     * step count. An index of -1, missing tables or an index outside the arrays all give 0; the
     * last case prints the stack trace first.
     */
    public final byte getIndexedByte(int index) {
        if (index == -1) {
            return 0;
        } else {
            try {
                if (this.sequenceOffsets == null || this.sequenceData == null) {
                    return 0;
                }
                short offset = this.sequenceOffsets[index];
                return this.sequenceData[offset + 2];
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Ready at loadState 3 with every non-null part ready; children are not checked here, and
     * paintFrame tests each child itself before drawing it.
     */
    public final boolean isReady() {
        if (super.loadState != 3) {
            return false;
        } else {
            int len = this.parts.length;

            for(int i = 0; i < len; ++i) {
                if (this.parts[i] != null && !this.parts[i].isReady()) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * A null rect keeps the previous clip.
     */
    public final void setClip(ClipRect rect) {
        if (rect != null) {
            this.clipLeft = (short)rect.left;
            this.clipTop = (short)rect.top;
            this.clipRight = (short)rect.right;
            this.clipBottom = (short)rect.bottom;
        }
    }

    /**
     * Zero right and bottom edges disable culling in the grid path.
     */
    public final void resetClip() {
        this.clipLeft = this.clipTop = this.clipRight = this.clipBottom = 0;
    }

    /**
     * Draws one frame. An element is a flags byte followed by three bytes (tile or child frame, x
     * offset, y offset). Every branch advances pos by exactly four per element, even when it draws
     * nothing, so the next element stays aligned.
     */
    public final void paintFrame(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY, SceneRenderer renderer, byte drawMode, FontRenderer[] overrideParts) {
        if (super.loadState != 3) {
            return;
        }

        // Frame numbers wrap at 256 through the mask.
        int pos = this.frameIndex[frame & 255];
        if (this.mode != 0 && this.mode != 2) {
            FontRenderer[] rendererParts = null;
            if (renderer != null) {
                rendererParts = renderer.getFrames();
            }

            // Format 7 frames begin with a count byte n and 2n bytes before the header, as paintLayer
            // reads them.
            if (this.format == 7) {
                // Example: with n = 3, pos moves 7 bytes, past the count byte and six more.
                pos += (this.frameData[pos] << 1) + 1;
            }
            // Two header bytes of the frame record are skipped before the element count.
            ++pos;
            ++pos;
            byte count = this.frameData[pos++];

            for(int n = 0; n < count; ++n) {
                byte flags = this.frameData[pos++];
                int slot = flags & 15;
                // Peeks at the x offset byte without moving pos; formats 4 and 7 use its bit 7 to
                // tell parts from child sprites.
                short offsetByte = (short)this.frameData[pos + 1];
                if (this.format != 4 && this.format != 7) {
                    FontRenderer part = null;
                    // A part from the renderer's frames takes priority over this sprite's part in
                    // the same slot.
                    if (rendererParts != null && slot < rendererParts.length) {
                        part = rendererParts[slot];
                    }

                    if (part == null && slot < this.parts.length) {
                        part = this.parts[slot];
                    }

                    if (part != null && part.isReady()) {
                        short tile;
                        // A tile at or past the part's frameCount is skipped along with its two
                        // offset bytes.
                        if ((tile = (short)(this.frameData[pos++] & 255)) >= 0 && tile < part.frameCount) {
                            short dx;
                            short dy;
                            if (this.format == 6) {
                                // unsigned offsets with sign bits in the flags byte
                                int negX = flags >> 5 & 1;
                                int negY = flags >> 4 & 1;
                                dx = (short)(this.frameData[pos++] & 255);
                                dy = (short)(this.frameData[pos++] & 255);
                                if (negX == 1) {
                                    dx = (short)-dx;
                                }

                                if (negY == 1) {
                                    dy = (short)-dy;
                                }
                            } else {
                                ++pos;
                                // Other formats read both offsets as signed bytes, -128 to 127.
                                dx = offsetByte;
                                dy = (short)this.frameData[pos++];
                            }

                            // Mirroring the sprite mirrors each offset and inverts the element's
                            // own flip bits 6 and 7; e.g. an element at dx 10 with bit 6 set,
                            // under flipX, lands at -10 and is drawn unflipped.
                            int offX = flipX ? -dx : (int)dx;
                            int offY = flipY ? -dy : (int)dy;
                            boolean partFlipX = (flags & 64) != 0;
                            boolean partFlipY = (flags & 128) != 0;
                            boolean finalFlipX = flipX ? !partFlipX : partFlipX;
                            boolean finalFlipY = flipY ? !partFlipY : partFlipY;
                            // With a renderer present, drawing goes through it with the slot, both
                            // absolute and relative positions, and the combined flips as one
                            // transform.
                            if (renderer != null) {
                                renderer.drawFrame(g, part, slot, tile, x + offX, y + offY, offX, offY, ImageLoader.getTransform(finalFlipX, finalFlipY));
                            } else {
                                part.drawFrame(g, tile, x + offX, y + offY, finalFlipX, finalFlipY, drawMode);
                            }
                        } else {
                            pos += 2;
                        }
                    } else {
                        pos += 3;
                    }
                } else if ((offsetByte & 128) == 0) {
                    FontRenderer part = null;
                    // Lookup order: override parts first, then a non-null renderer frame, which
                    // replaces the override, then this sprite's own part as a fallback.
                    if (overrideParts != null && slot < overrideParts.length && overrideParts[slot] != null) {
                        part = overrideParts[slot];
                    }

                    if (rendererParts != null && slot < rendererParts.length && rendererParts[slot] != null) {
                        part = rendererParts[slot];
                    }

                    if (part == null && slot < this.parts.length) {
                        part = this.parts[slot];
                    }

                    if (part != null && part.isReady()) {
                        short tile;
                        if ((tile = (short)(this.frameData[pos++] & 255)) >= 0 && tile < part.frameCount) {
                            ++pos;
                            byte dx = (byte)((offsetByte & 64) == 0 ? offsetByte & 63 : -(offsetByte & 63));
                            short dy = (short)this.frameData[pos++];
                            int offX = flipX ? -dx : (int)dx;
                            int offY = flipY ? -dy : (int)dy;
                            boolean partFlipX = (flags & 64) != 0;
                            boolean partFlipY = (flags & 128) != 0;
                            boolean finalFlipX = flipX ? !partFlipX : partFlipX;
                            boolean finalFlipY = flipY ? !partFlipY : partFlipY;
                            // draw mode -1 hides slots 6 and 11
                            if (drawMode != -1 || slot != 6 && slot != 11) {
                                if (renderer != null) {
                                    renderer.drawFrame(g, part, slot, tile, x + offX, y + offY, offX, offY, ImageLoader.getTransform(finalFlipX, finalFlipY));
                                } else {
                                    part.drawFrame(g, tile, x + offX, y + offY, finalFlipX, finalFlipY, drawMode);
                                }
                            }
                        } else {
                            pos += 2;
                        }
                    } else {
                        pos += 3;
                    }
                } else {
                    // Bit 7 set marks a child-sprite element, whose first byte is the frame to
                    // draw in that child.
                    short childFrame = (short)(this.frameData[pos++] & 255);
                    ++pos;
                    byte dx = (byte)((offsetByte & 64) == 0 ? offsetByte & 63 : -(offsetByte & 63));
                    short dy = (short)this.frameData[pos++];
                    int offX = flipX ? -dx : (int)dx;
                    int offY = flipY ? -dy : (int)dy;
                    boolean partFlipX = (flags & 64) != 0;
                    boolean partFlipY = (flags & 128) != 0;
                    boolean finalFlipX = flipX ? !partFlipX : partFlipX;
                    boolean finalFlipY = flipY ? !partFlipY : partFlipY;
                    // slot 15 refers to this sprite itself
                    if (slot == 15) {
                        // Drawing itself again passes no override parts, so the nested frame uses
                        // the renderer's or this sprite's own parts.
                        this.paintFrame(g, childFrame, x + offX, y + offY, finalFlipX, finalFlipY, renderer, drawMode, (FontRenderer[])null);
                    } else if (this.children[slot].isReady()) {
                        // The child receives the caller's override parts, or else this sprite's
                        // parts, so its part elements draw with the parent's sheets.
                        this.children[slot].paintFrame(g, childFrame, x + offX, y + offY, finalFlipX, finalFlipY, renderer, drawMode, overrideParts == null ? this.parts : overrideParts);
                    }
                }
            }
        } else {
            // Grid layout for modes 0 and 2: every cell draws from the first part's sheet, and
            // nothing is drawn if that sheet is missing or not ready.
            FontRenderer tiles;
            if ((tiles = this.parts[0]) == null || !tiles.isReady()) {
                return;
            }

            // Header: column count, row count, then start column and start row, which shift the
            // grid by whole tiles from (x, y).
            byte columnCount = this.frameData[pos++];
            byte rowCount = this.frameData[pos++];
            byte startColumn = this.frameData[pos++];
            byte startRow = this.frameData[pos++];
            byte tileWidth = tiles.tileWidth;
            byte tileHeight = tiles.tileHeight;
            // Each cell takes three bytes, so a culled row skips columnCount * 3 bytes.
            int rowBytes = columnCount * 3;
            int cellY = y + startRow * tileHeight;
            int startOffset = startColumn * tileWidth;

            for(int row = 0; row < rowCount; ++row) {
                // Rows wholly above the clip top, or at or below the clip bottom, are skipped;
                // e.g. with clipTop 0 and tileHeight 16, a row at cellY -16 is skipped and one at
                // -15 is drawn.
                if (this.clipBottom > 0 && (cellY <= this.clipTop - tileHeight || cellY >= this.clipBottom)) {
                    cellY += tileHeight;
                    pos += rowBytes;
                } else {
                    int offset = startOffset;

                    for(int column = 0; column < columnCount; ++column) {
                        // Under flipX, columns extend leftwards from x; e.g. startColumn 2 and
                        // tileWidth 16 put the first column at x - 32.
                        int cellX = flipX ? x - offset : x + offset;
                        // Same culling horizontally, active only while clipRight is above zero.
                        if (this.clipRight > 0 && (cellX <= this.clipLeft - tileWidth || cellX >= this.clipRight)) {
                            offset += tileWidth;
                            pos += 3;
                        } else {
                            // Cell bytes are flags and two layer bytes; flags bits 0 and 1 enable
                            // each layer, bits 4 and 5 flip it, and flipX toggles that flip again.
                            // flipY is not applied to grid cells.
                            short cellFlags = (short)this.frameData[pos++];
                            short firstLayer = (short)this.frameData[pos++];
                            short secondLayer = (short)this.frameData[pos++];
                            if ((cellFlags & 1) != 0) {
                                boolean layerFlip = (cellFlags & 16) != 0;
                                // Each layer byte is split into its low and high nibble for
                                // drawTile.
                                tiles.drawTile(g, firstLayer & 15, (firstLayer & 240) >> 4, cellX, cellY, flipX ? !layerFlip : layerFlip, false);
                            }

                            if ((cellFlags & 2) != 0) {
                                boolean layerFlip = (cellFlags & 32) != 0;
                                tiles.drawTile(g, secondLayer & 15, (secondLayer & 240) >> 4, cellX, cellY, flipX ? !layerFlip : layerFlip, false);
                            }

                            offset += tileWidth;
                        }
                    }

                    cellY += tileHeight;
                }
            }
        }
    }

    /**
     * Draws only the elements of one frame whose flags bits 4-5 equal layer, and only for formats
     * 4 and 7. Unlike paintFrame it does not check loadState, takes no override parts and always
     * draws with mode 0; the renderer's frame wins over this sprite's part in each slot.
     */
    public final void paintLayer(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY, SceneRenderer renderer, int layer, byte drawMode) {
        int frameSlot = frame & 255;
        FontRenderer[] rendererParts = null;
        if (renderer != null) {
            rendererParts = renderer.getFrames();
        }

        int pos;
        if (this.format == 7) {
            short start = this.frameIndex[frameSlot];
            // Same start as in paintFrame: format 7 skips the count byte n, 2n bytes and the two
            // header bytes, e.g. n = 2 gives start + 7.
            pos = start + ((this.frameData[start] << 1) + 1 + 2);
        } else {
            pos = this.frameIndex[frameSlot] + 2;
        }

        byte count = this.frameData[pos++];

        for(int n = 0; n < count; ++n) {
            byte flags;
            // Elements on another layer skip their three remaining bytes.
            if (((flags = this.frameData[pos++]) >> 4 & 3) != layer) {
                pos += 3;
            } else {
                int slot = flags & 15;
                byte offsetByte = this.frameData[pos + 1];
                if (this.format == 4 || this.format == 7) {
                    if ((offsetByte & 128) == 0) {
                        FontRenderer part = null;
                        if (rendererParts != null && slot < rendererParts.length) {
                            part = rendererParts[slot];
                        }

                        if (part == null && slot < this.parts.length) {
                            part = this.parts[slot];
                        }

                        if (part != null && part.isReady()) {
                            short tile;
                            if ((tile = (short)(this.frameData[pos++] & 255)) >= 0 && tile < part.frameCount) {
                                ++pos;
                                byte dx = (byte)((offsetByte & 64) == 0 ? offsetByte & 63 : -(offsetByte & 63));
                                byte dy = this.frameData[pos++];
                                int offX = flipX ? -dx : (int)dx;
                                int offY = flipY ? -dy : (int)dy;
                                boolean partFlipX = (flags & 64) != 0;
                                boolean partFlipY = (flags & 128) != 0;
                                boolean finalFlipX = flipX ? !partFlipX : partFlipX;
                                boolean finalFlipY = flipY ? !partFlipY : partFlipY;
                                if (renderer != null) {
                                    renderer.drawFrame(g, part, slot, tile, x + offX, y + offY, offX, offY, ImageLoader.getTransform(finalFlipX, finalFlipY));
                                } else {
                                    part.drawFrame(g, tile, x + offX, y + offY, finalFlipX, finalFlipY, (byte)0);
                                }
                            } else {
                                pos += 2;
                            }
                        } else {
                            pos += 3;
                        }
                    } else {
                        short childFrame = (short)(this.frameData[pos++] & 255);
                        ++pos;
                        byte dx = (byte)((offsetByte & 64) == 0 ? offsetByte & 63 : -(offsetByte & 63));
                        byte dy = this.frameData[pos++];
                        int offX = flipX ? -dx : (int)dx;
                        int offY = flipY ? -dy : (int)dy;
                        boolean partFlipX = (flags & 64) != 0;
                        boolean partFlipY = (flags & 128) != 0;
                        boolean finalFlipX = flipX ? !partFlipX : partFlipX;
                        boolean finalFlipY = flipY ? !partFlipY : partFlipY;
                        if (slot == 15) {
                            this.paintFrame(g, childFrame, x + offX, y + offY, finalFlipX, finalFlipY, renderer, (byte)0, (FontRenderer[])null);
                        } else if (this.children[slot].isReady()) {
                            // Children draw with this sprite's parts.
                            this.children[slot].paintFrame(g, childFrame, x + offX, y + offY, finalFlipX, finalFlipY, renderer, (byte)0, this.parts);
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws one step of a sequence. Steps below zero clamp to 0 and steps past the end wrap, e.g.
     * step 9 of 4 steps draws step 1. Each step is two bytes: the frame number, then a flags byte.
     */
    public final void paintFrameAt(Graphics g, int sequence, int step, int x, int y, boolean flipX, boolean flipY, SceneRenderer renderer, byte drawMode) {
        int pos = this.sequenceOffsets[sequence] + 2;
        byte stepCount = this.sequenceData[pos++];
        if (step < 0) {
            step = 0;
        }

        if (step >= stepCount) {
            step %= stepCount;
        }

        int entry = pos + (step << 1);
        byte flags = this.sequenceData[entry + 1];
        // Flag bits 6 and 7 flip the step and are combined with the caller's flips.
        boolean entryFlipX = (flags & 64) > 0;
        boolean entryFlipY = (flags & 128) > 0;
        boolean finalFlipX = flipX ? !entryFlipX : entryFlipX;
        boolean finalFlipY = flipY ? !entryFlipY : entryFlipY;
        // Bits 2-3 give an x shift of 0-3 and bits 0-1 a y shift, positive when bit 5 (x) or bit 4
        // (y) is set and negative otherwise; e.g. flags 0x2D shift by +3 and -1. flipX does not
        // mirror this shift.
        int drawX = x + ((flags & 32) == 0 ? 0 - (flags >> 2 & 3) : flags >> 2 & 3);
        this.paintFrame(g, this.sequenceData[entry] & 255, drawX, y + ((flags & 16) == 0 ? 0 - (flags & 3) : flags & 3), finalFlipX, finalFlipY, renderer, drawMode, (FontRenderer[])null);
    }

    /**
     * Reads the byte at row * 4 + column in colorTable; -1 there falls back to the same column of
     * row 0, which may itself be -1. A missing table or row -1 gives -1.
     */
    public final byte getPaletteEntry(int row, int column) {
        if (this.colorTable != null && row != -1) {
            byte value;
            if ((value = this.colorTable[(row << 2) + column]) == -1) {
                value = this.colorTable[column];
            }

            return value;
        } else {
            return -1;
        }
    }

    /**
     * Reads column 3 in place of column 1; other columns pass through unchanged.
     */
    public final byte getPaletteEntryAlt(int row, int column) {
        if (column == 1) {
            column = 3;
        }

        return this.getPaletteEntry(row, column);
    }

    /**
     * Takes the sequence number from colorTable; if the entry is -1, it uses the alternate column
     * and sets flipX to true, so column 3's sequence is shown mirrored for column 1. Vertical flip
     * is always off, and with no sequence nothing is drawn.
     */
    public final void paintPaletted(Graphics g, int row, int column, int step, int x, int y, boolean flipX, boolean flipY, SceneRenderer renderer, byte drawMode) {
        byte sequence;
        if ((sequence = this.getPaletteEntry(row, column)) == -1) {
            sequence = this.getPaletteEntryAlt(row, column);
            flipX = true;
        }

        if (sequence != -1) {
            this.paintFrameAt(g, sequence, step, x, y, flipX, false, renderer, drawMode);
        }

    }
}
