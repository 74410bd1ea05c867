package config;

/**
 * The theme settings kept in AppGlobals (setThemeConfig). No screen reads its members yet.
 */
public class ThemeConfig {
}
