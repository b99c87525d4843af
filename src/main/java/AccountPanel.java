/**
 * Type of AccountMenu.panel, which the login code only clears.
 */
final class AccountPanel {
}
