/*
 * Lets scene code name script.ActionEvent without importing the script package.
 */
package scene

typealias ActionEvent = script.ActionEvent
