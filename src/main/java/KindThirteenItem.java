/**
 * Type 13 element: no layout file or code uses it, so it holds only the base fields.
 */
public final class KindThirteenItem extends ListItem {
	public KindThirteenItem(Scene scene) {
		super(scene);
		super.type = 13;
	}
}
