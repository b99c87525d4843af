import java.util.Vector;

/**
 * The hero's tasks (TaskInfo). The task screens are not in this repository, so nothing fills it.
 */
public final class TaskList {
	public Vector items = new Vector();
}
