/**
 * The hero's page in the larger program's friend list (not in this repository).
 */
public final class Profile {
   public int page;
}
