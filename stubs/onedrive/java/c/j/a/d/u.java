/*
 * Stand-in for the OneDrive SDK (its obfuscated build, which the app calls by these names and
 * which cannot be had here). This stand-in serves a folder on the device as the "drive": the
 * folder OneDrive under the app's external files directory (or internal files directory), with its
 * sub-folders and files as the drive items. Member names follow the ones the app calls.
 */
package c.j.a.d;

import java.io.File;

import c.j.a.e.j;

/**
 * A drive item: a = id (its path below the drive root, "root" for the root), b = name,
 * c = reference to the parent folder (null for the root), d = folder facet (non-null for a folder),
 * e = the folder's children (when expanded).
 */
public class u {
    public String a;
    public String b;
    public j c;
    public Folder d;
    public ItemCollectionPage e;

    File file;
}
