/*
 * Declares an empty class with no fields or methods.
 */
package app.car;

public class Placeholder {
}
