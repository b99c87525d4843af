/**
 * What creates BaseRecord2 entries.
 */
public interface Owner {
}
