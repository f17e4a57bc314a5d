/*
 * Declares an empty class with no fields or methods.
 */
package app.web.helper;

public class Placeholder {
}
