/*
 * Declares a final class in this package that has no members.
 */
package ds.constants;

public final class Constants {
}
