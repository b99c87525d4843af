/**
 * Session's entry for one resource: bit 0x80 of flags marks an entry that completes without data,
 * data holds bytes already at hand (null: Session.fetchData loads them).
 */
final class RawBlock {
	int flags;
	byte[] data;
}
