// Stand-in for Firebase Cloud Storage's StorageReference: a file or folder path in the in-memory bucket.
package com.google.firebase.storage;

import app.tasks.Task;
import app.tasks.Tasks;

import com.google.firebase.FirebaseNetworkException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/"))
            if (!segment.isEmpty())
                sb.append(sb.length() == 0 ? "" : "/").append(segment);
        this.path = sb.toString();
    }

    public StorageReference child(String path) {
        return new StorageReference(storage, this.path + "/" + path);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The files directly in this folder. */
    public Task<ListResult> listAll() {
        // Only files come back; folders directly under this path are not listed, although the real
        // listAll also reports them as prefixes.
        if (!storage.app.isOnline())
            return Tasks.forException(new FirebaseNetworkException("No network connection."));
        String prefix = path.isEmpty() ? "" : path + "/";
        List<StorageReference> items = new ArrayList<>();
        synchronized (storage) {
            for (String file : storage.files.keySet())
                if (file.startsWith(prefix) && file.indexOf('/', prefix.length()) < 0)
                    items.add(new StorageReference(storage, file));
        }
        return Tasks.forResult(new ListResult(items));
    }

    public Task<StorageMetadata> getMetadata() {
        if (!storage.app.isOnline())
            return Tasks.forException(new FirebaseNetworkException("No network connection."));
        byte[] bytes = bytes();
        return bytes == null ? Tasks.forException(missing()) : Tasks.forResult(new StorageMetadata(bytes.length));
    }

    /** Downloads the file's bytes into the given local file. */
    public Task<Void> getFile(java.io.File destination) {
        if (!storage.app.isOnline())
            return Tasks.forException(new FirebaseNetworkException("No network connection."));
        byte[] bytes = bytes();
        if (bytes == null)
            return Tasks.forException(missing());
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(bytes);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /** Uploads the bytes as this file. */
    public Task<StorageMetadata> putBytes(byte[] bytes) {
        synchronized (storage) {
            // The upload succeeds at once, even while offline, whereas the real upload needs the
            // network and its task waits for it.
            storage.files.put(path, bytes.clone());
        }
        return Tasks.forResult(new StorageMetadata(bytes.length));
    }

    private byte[] bytes() {
        synchronized (storage) {
            return storage.files.get(path);
        }
    }

    private FileNotFoundException missing() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
