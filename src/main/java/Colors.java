/**
 * Named text and fill colours (0xRRGGBB).
 */
public final class Colors {
	/**
	 * DEFAULT and normal are both white, and the next three share one amber, yet each constant
	 * stands alone.
	 */
	public static final int DEFAULT = 0xFFFFFF;
	public static final int normal = 0xFFFFFF;
	public static final int text = 0xDA9F43;
	public static final int label = 0xDA9F43;
	public static final int labelText = 0xDA9F43;
	public static final int defaultText = 0x73C2D3;
	/**
	 * Fills a DetailPanel's rectangle.
	 */
	public static final int selectionFill = 0x2B4A5C;
	/**
	 * The yellow of a DepotPet's 出战 mark.
	 */
	public static final int HIGHLIGHT = 0xFCFF00;
	public static final int emptyText = 0x888888;
	public static final int negativeText = 0xFF0000;
	public static final int grey = 0xC8C8C8;
}
