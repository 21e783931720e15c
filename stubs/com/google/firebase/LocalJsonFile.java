// Stand-in storage for the local Firebase replacement: the whole database is ONE JSON object kept
// in the file named by the system property "firebase.local.file". No property or no file reads as
// an empty database; writes replace the file atomically.
package com.google.firebase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class LocalJsonFile {

    public static final String PROPERTY = "firebase.local.file";

    /** Lock for read-modify-write of the file within this process. */
    public static final Object LOCK = new Object();

    private LocalJsonFile() {
    }

    /** The database root; empty when the property is unset or the file does not exist. */
    public static JSONObject read() throws IOException, JSONException {
        synchronized (LOCK) {
            File file = file();
            if (file == null || !file.exists()) {
                return new JSONObject();
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    /** Replaces the file with the given root; fails when the property is unset. */
    public static void write(JSONObject root) throws IOException {
        synchronized (LOCK) {
            File file = file();
            if (file == null) {
                throw new IOException("system property " + PROPERTY + " is not set");
            }
            File dir = file.getAbsoluteFile().getParentFile();
            File tmp = File.createTempFile(file.getName(), ".tmp", dir);
            try {
                Files.write(tmp.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } finally {
                tmp.delete();
            }
        }
    }

    private static File file() {
        String path = System.getProperty(PROPERTY);
        return path == null || path.isEmpty() ? null : new File(path);
    }
}
