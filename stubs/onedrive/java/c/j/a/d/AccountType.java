/*
 * Stand-in for the OneDrive SDK (its obfuscated build, which the app calls by these names and
 * which cannot be had here). This stand-in serves a folder on the device as the "drive": the
 * folder OneDrive under the app's external files directory (or internal files directory), with its
 * sub-folders and files as the drive items. Member names follow the ones the app calls.
 */
package c.j.a.d;

/** The kind of account a client is signed in with. */
public enum AccountType {
    MicrosoftAccount
}
