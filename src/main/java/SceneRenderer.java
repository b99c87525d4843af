/*
 * Contract for supplying font frames and drawing one with position, mirroring, modes and alpha.
 */
import javax.microedition.lcdui.Graphics;

public interface SceneRenderer {

	public FontRenderer[] getFrames();

	public void drawFrame(
			Graphics g, 
			FontRenderer ft, 
			int frameIndex, 
			int x, int y, 
			int mirrored, 
			int renderMode, 
			int parentModes, 
			byte alphaLevel);
}
