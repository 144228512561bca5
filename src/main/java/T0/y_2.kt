/*
 * Declares an abstract class with no members, state or behaviour.
 */
package T0

abstract class y_2
