/*
 * Empty class with no members or behavior.
 */
package e.g.v.l2.placeholder;

public class Placeholder {
}
