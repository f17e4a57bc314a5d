/*
 * Declares an empty class that holds no fields, state or methods.
 */
package app.net;

public class ConfigHolder
{

}
