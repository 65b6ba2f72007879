/*
 * Marker type with no methods, so implementing it adds no behavior.
 */
package app.util.insets;

public interface WindowInsetsHost {

}
