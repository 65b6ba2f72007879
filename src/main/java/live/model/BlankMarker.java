/*
 * Declares an empty class with no state; only its type carries meaning.
 */
package live.model;

public class BlankMarker {
}
