/*
 * Declares an empty interface that carries no methods or constants.
 */
package miuix.recyclerview.card;

public interface CardGroupAdapter$ISameGroupRangeRemove {
}
