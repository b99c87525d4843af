/**
 * Type 9 element. Scene stops treating it as focusable once index is 0.
 */
public final class ListModel extends ListItem {
	public int index;

	public ListModel(Scene scene) {
		super(scene);
		super.type = 9;
	}
}
