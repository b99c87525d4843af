import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite part (Session type 0): an image with a frame table of six shorts per frame, source x,
 * source y, width, height, x offset and y offset (see StreamReader.computeBoundsFromTable). Tile
 * grids cut the image into tileWidth x tileHeight cells. The resource is u8 tileWidth, u8
 * tileHeight, s16 frameCount, the table, then the PNG.
 */
public class FontRenderer extends BaseRecord {
	public short[] table;
	public short frameCount;
	public byte tileWidth;
	public byte tileHeight;
	private Image image;

	public final boolean load(InputStream in) throws IOException {
		this.tileWidth = (byte) in.read();
		this.tileHeight = (byte) in.read();
		this.frameCount = StreamReader.readShort(in);
		this.table = new short[this.frameCount * 6];
		for (int i = 0; i < this.table.length; i++) {
			this.table[i] = StreamReader.readShort(in);
		}
		this.image = Image.createImage(in);
		return true;
	}

	public final boolean isReady() {
		return this.loadState == 3;
	}

	public final void drawFrame(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY, byte drawMode) {
		byte transform = ImageLoader.getTransform(flipX, flipY);
		short[] box = StreamReader.computeBoundsFromTable(this, (short) frame, transform, (short) x, (short) y);
		int i = frame * 6;
		g.drawRegion(this.image, this.table[i], this.table[i + 1], this.table[i + 2], this.table[i + 3], transform, box[0], box[1], 20);
	}

	public final void drawTile(Graphics g, int column, int row, int x, int y, boolean flipX, boolean flipY) {
		g.drawRegion(this.image, column * this.tileWidth, row * this.tileHeight, this.tileWidth, this.tileHeight, ImageLoader.getTransform(flipX, flipY), x, y, 20);
	}

	public final void release() {
		this.image = null;
	}
}
