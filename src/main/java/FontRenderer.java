/**
 * A glyph/frame table resource: six shorts per entry, of which entries 2-5 are width, height,
 * x offset and y offset (see StreamReader.computeBoundsFromTable).
 */
public class FontRenderer {
	public short[] table;
}
