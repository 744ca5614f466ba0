/*
 * Declares no members, so implementing it adds nothing but the type.
 */
package ds.util;

public interface Marker
{
}
