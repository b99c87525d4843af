/**
 * What creates TableEntry entries.
 */
public interface Owner {
}
