package mail;

import java.util.List;

/**
 * A mail folder: its GUID (empty for the built-in ones, which are asked for by name), its name,
 * its counts and the messages loaded for it.
 */
public class FolderInfo {
    public String guid = "";
    public String name = "";
    public int unreadCount;
    public int totalCount;
    public List<DetailItem> details;
}
