/**
 * A task of the hero's task list.
 */
public final class TaskInfo {
	public int taskId;
}
