/*
 * Declares no members, so implementing it, as BorderLayout does, only marks a type.
 */
package miuix.visual.check;

public interface VisualCheckItem {
}
