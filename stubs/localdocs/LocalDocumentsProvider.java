/*
 * Exposes one local folder to tests through the Storage Access Framework calls. register builds
 * this provider over the folder, builds a Front that forwards query, call, openFile and getType to
 * it, and returns the tree URI of the primary volume. Document ids are the volume prefix plus the
 * path relative to the folder.
 */
package localdocs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * Stand-in for the device's documents provider (Storage Access Framework), which Robolectric does
 * not have: it serves the files under one local folder, with ids "primary:<path in the folder>" as
 * a phone's shared storage does. Only what SafFsUtils reaches through DocumentFile and the
 * ContentResolver: query a document and its children, create, delete, open for reading and writing.
 * Robolectric's ContentResolver asks providers in the query form that DocumentsProvider refuses, so
 * a Front registered under the same authority hands each call on in the forms it serves.
 */
public class LocalDocumentsProvider extends DocumentsProvider {

    public static final String AUTHORITY = "localdocs.documents";
    private static final String VOLUME = "primary:";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS, Document.COLUMN_LAST_MODIFIED};

    private File root;

    /** Registers a provider over folder; returns the folder's tree URI, as a folder picker gives it. */
    public static Uri register(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        LocalDocumentsProvider docs = Robolectric.buildContentProvider(LocalDocumentsProvider.class).create(info).get();
        docs.root = folder;
        Robolectric.buildContentProvider(Front.class).create(info).get().docs = docs;
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, VOLUME);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(String documentId) throws FileNotFoundException {
        File f = new File(root, documentId.substring(VOLUME.length()));
        if (!f.exists()) throw new FileNotFoundException(documentId);
        return f;
    }

    private String id(File f) {
        return VOLUME + root.toPath().relativize(f.toPath());
    }

    private void addRow(MatrixCursor c, File f) {
        c.newRow().add(Document.COLUMN_DOCUMENT_ID, id(f))
                .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_SIZE, f.length())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE
                        | (f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE))
                .add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID});
        // The root row here carries only its id and document id; Android's external storage
        // provider also fills in flags, title and available space.
        c.newRow().add(Root.COLUMN_ROOT_ID, "primary").add(Root.COLUMN_DOCUMENT_ID, VOLUME);
        return c;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
        addRow(c, file(documentId));
        return c;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
        File[] children = file(parentDocumentId).listFiles();
        if (children != null) for (File f : children) addRow(c, f);
        return c;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        String prefix = parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/";
        return documentId.startsWith(prefix);
    }

    /** A name already taken gets " (1)", " (2)" … appended, as on a phone. */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File parent = file(parentDocumentId);
        File f = new File(parent, displayName);
        for (int n = 1; f.exists(); n++) f = new File(parent, displayName + " (" + n + ")");
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !f.mkdir() : !f.createNewFile()) throw new IOException();
        } catch (IOException e) {
            throw new FileNotFoundException("cannot create " + f);
        }
        return id(f);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        try {
            Files.walk(file(documentId).toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new FileNotFoundException(documentId);
        }
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    public static class Front extends ContentProvider {
        LocalDocumentsProvider docs;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return docs.query(uri, projection, (Bundle) null, null);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return docs.call(method, arg, extras);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return docs.openFile(uri, mode);
        }

        @Override
        public String getType(Uri uri) {
            return docs.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
