/*
 * getPath tests for document URIs first, since they also use the content scheme, and picks a route
 * by the provider's authority. Each route either builds the path from the document id or asks the
 * provider for its data column through getDataColumn. Every route ends in a path or null.
 */
package com.example.dryicedevice.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked file's content, document or file URI into a file path; null when there is none.
 */
public class GetUriPathUtil {

    /**
     * Document URIs of the external storage, downloads and media providers are resolved through
     * their document id; other content URIs through the MediaStore data column.
     */
    public String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents": {
                    // e.g. "primary:DCIM/a.jpg"
                    String[] split = docId.split(":", 2);
                    // Only the primary volume is mapped; ids of other volumes give null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                }
                case "com.android.providers.downloads.documents": {
                    // A raw: id already carries the path, e.g. raw:/sdcard/Download/a.pdf gives
                    // /sdcard/Download/a.pdf.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                case "com.android.providers.media.documents": {
                    // e.g. "image:42"
                    String[] split = docId.split(":", 2);
                    Uri contentUri;
                    // The part before the colon picks the MediaStore table; any other kind returns
                    // null before the id is checked.
                    switch (split[0]) {
                        case "image":
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                        default:
                            return null;
                    }
                    // An id with no colon, such as image alone, has no row id to look up.
                    if (split.length < 2) {
                        return null;
                    }
                    // For example, image:42 queries the images table for the row whose _ID is 42.
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                            new String[]{split[1]});
                }
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The path lookup used before Android 4.4: the data column of a content URI, or the path of a
     * file URI.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(context, uri, null, null);
    }

    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        // try-with-resources closes the cursor on every exit, and a null cursor is allowed and
        // simply yields null.
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{column}, selection, selectionArgs, null)) {
            // Only the first row is read; an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex gives -1 when the provider did not return the column.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
