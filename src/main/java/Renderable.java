/*
 * Declares one callback through which implementers paint themselves onto a Graphics context.
 */
import javax.microedition.lcdui.Graphics;

public interface Renderable {
   void render(Graphics g, short view);
}
