/**
 * Type 2 element: no layout file or code uses it, so it holds only the base fields.
 */
public final class KindTwoItem extends ListItem {
	public KindTwoItem(Scene scene) {
		super(scene);
		super.type = 2;
	}
}
