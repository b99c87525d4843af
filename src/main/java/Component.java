/**
 * Abstract node with a depth byte and a parent link; subclasses supply update.
 */
public abstract class Component {
	public byte depth = 0;
	public Component parent = null;

	public abstract void update();
}
