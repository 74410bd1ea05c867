package colors;

/**
 * The colour scheme kept in AppGlobals (setColorScheme). No screen reads its members yet.
 */
public class ColorScheme {
}
