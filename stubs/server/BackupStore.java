// Stands in for the online store of backups. The app names no storage service, so this keeps each
// signed-in user's backups in a folder on this machine: <root>/<user id>/<name>, the root being the
// folder named by the system property "backup.store", else <java.io.tmpdir>/backup-store.
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Named backups per user, read and written as streams.
 */
public final class BackupStore {
    private BackupStore() {
    }

    private static File file(String userId, String name) {
        String root = System.getProperty("backup.store", new File(System.getProperty("java.io.tmpdir"), "backup-store").getPath());
        return new File(new File(root, userId), name);
    }

    /** Opens the user's backup of this name for writing; it replaces the one stored. */
    public static OutputStream write(String userId, String name) throws IOException {
        File file = file(userId, name);
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    /** Opens the user's backup of this name; null when there is none. */
    public static InputStream read(String userId, String name) throws IOException {
        File file = file(userId, name);
        return file.exists() ? new FileInputStream(file) : null;
    }
}
