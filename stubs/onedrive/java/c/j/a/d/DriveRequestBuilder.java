/*
 * Stand-in for the OneDrive SDK (its obfuscated build, which the app calls by these names and
 * which cannot be had here). This stand-in serves a folder on the device as the "drive": the
 * folder OneDrive under the app's external files directory (or internal files directory), with its
 * sub-folders and files as the drive items. Member names follow the ones the app calls.
 */
package c.j.a.d;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import c.j.a.b.c_2;
import c.j.a.c.b_2;
import c.j.a.e.j;

/**
 * Builds requests on the drive: a() = the drive itself, c(id) = one item (id = path below the
 * root, "root" = the root folder).
 */
public class DriveRequestBuilder {
    private final File root;

    DriveRequestBuilder(File root) {
        this.root = root;
    }

    public DriveRequest a() {
        return new DriveRequest();
    }

    public ItemRequestBuilder c(String id) {
        return new ItemRequestBuilder(id);
    }

    /** Runs the work off the main thread and reports its outcome on the main thread. */
    static <T> void run(final c_2<T> callback, final Work<T> work) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    final T result = work.run();
                    main.post(new Runnable() {
                        public void run() {
                            callback.c(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            callback.b(e instanceof b_2 ? (b_2) e : new b_2(e.getMessage(), e));
                        }
                    });
                }
            }
        }).start();
    }

    interface Work<T> {
        T run() throws Exception;
    }

    File fileOf(String id) {
        return id == null || id.equals("root") ? root : new File(root, id);
    }

    String idOf(File file) {
        if (file.equals(root)) {
            return "root";
        }
        return root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }

    u itemOf(File file, boolean expand) {
        u item = new u();
        item.file = file;
        item.a = idOf(file);
        item.b = file.equals(root) ? "root" : file.getName();
        if (!file.equals(root)) {
            item.c = new j();
            item.c.a = idOf(file.getParentFile());
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            item.d = new Folder();
            item.d.a = children == null ? 0 : children.length;
            if (expand) {
                List<u> list = new ArrayList<>();
                if (children != null) {
                    Arrays.sort(children);
                    for (File child : children) {
                        list.add(itemOf(child, false));
                    }
                }
                item.e = new ItemCollectionPage(list);
            }
        }
        return item;
    }

    /** The request for the drive. */
    public class DriveRequest {
        /** Gets the drive; its owner is the drive folder's owner name on this device. */
        public void b(c_2<a_2> callback) {
            run(callback, new Work<a_2>() {
                public a_2 run() {
                    a_2 drive = new a_2();
                    drive.a = new IdentitySet();
                    drive.a.a = new Identity();
                    drive.a.a.a = System.getProperty("user.name", "");
                    return drive;
                }
            });
        }
    }

    /** Builds requests on one item: a() = the item, b() = its content. */
    public class ItemRequestBuilder {
        private final String id;

        ItemRequestBuilder(String id) {
            this.id = id;
        }

        public ItemRequest a() {
            return new ItemRequest(id);
        }

        /** Opens the item's content (a file's bytes). */
        public InputStream b() throws b_2 {
            File file = fileOf(id);
            if (!file.isFile()) {
                throw new b_2("Item not found: " + id);
            }
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                throw new b_2(e.getMessage(), e);
            }
        }
    }

    /** The request for one item. */
    public class ItemRequest {
        private final String id;
        private boolean expand;

        ItemRequest(String id) {
            this.id = id;
        }

        /** Expands the given relations (children) in the reply. */
        public ItemRequest d(String query) {
            expand = query != null && query.contains("children");
            return this;
        }

        /** Gets the item. */
        public void b(c_2<u> callback) {
            run(callback, new Work<u>() {
                public u run() {
                    File file = fileOf(id);
                    if (!file.exists()) {
                        throw new b_2("Item not found: " + id);
                    }
                    return itemOf(file, expand);
                }
            });
        }
    }
}
