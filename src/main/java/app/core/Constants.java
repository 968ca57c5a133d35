/*
 * Holds one shared integer seed as a mutable public static field.
 */
package app.core;

public class Constants {

    public static int seed = 571691823;

}
