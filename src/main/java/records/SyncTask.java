package records;

/**
 * The sync task kept in AppGlobals (setSyncTask). No screen reads its members yet.
 */
public class SyncTask {
}
