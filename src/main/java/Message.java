/**
 * Type 5 element: no layout file or code uses it, so it holds only the base fields.
 */
public final class Message extends ListItem {
	public Message(Scene scene) {
		super(scene);
		super.type = 5;
	}
}
