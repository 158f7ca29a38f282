/*
 * Rows live as entries of one private SharedPreferences file, so each key maps to exactly one
 * stored value. Every read and write locks on the same prefs object, and writes use apply(), which
 * updates memory at once and writes to disk later. Insert overwrites an existing key, update
 * changes only keys already present, and delete removes one key named in the path. onCreate also
 * hands the provider to ProviderInitializer after the preferences are opened.
 */
package net.pelvotix.junes_journey;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

import app.nativebridge.ProviderInitializer;

/**
 * A minimal ContentProvider that persists simple key -> string values
 * into SharedPreferences. It supports query (all or single), insert,
 * update and delete on a single KV row.
 *
 * Projection used for queries:
 * - "key"
 * - "value"
 *
 * The key of a single row is taken from the second path segment of the Uri.
 */
public class SharedDataContentProvider extends ContentProvider {
    private static final String PREFS_NAME = "shared_data_provider_prefs";
    /**
     * Assigned in onCreate and used as the lock by every query, insert, update and delete.
     */
    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        Context ctx = getContext();
        if (ctx == null) return false;
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Runs only once prefs is set; a missing context returns false before reaching it.
        ProviderInitializer.initFromProvider(this);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String key = null;
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
            key = uri.getPathSegments().get(1);
        }

        // A caller's projection is used as is; names other than key and value produce null cells.
        String[] columns = projection != null && projection.length > 0
                ? projection
                : new String[] { "key", "value" };

        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (prefs) {
            if (key != null) {
                // A missing key yields an empty cursor rather than null.
                if (!prefs.contains(key)) {
                    return cursor; // empty
                }
                // getAll is used so values stored with non-string types are still returned, as
                // text via rowForKeyValue.
                Object val = prefs.getAll().get(key);
                cursor.addRow(rowForKeyValue(key, val, columns));
                return cursor;
            }

            // return all rows
            Map<String, ?> all = prefs.getAll();
            for (Map.Entry<String, ?> e : all.entrySet()) {
                cursor.addRow(rowForKeyValue(e.getKey(), e.getValue(), columns));
            }
            return cursor;
        }
    }

    private Object[] rowForKeyValue(String key, Object value, String[] columns) {
        Object[] row = new Object[columns.length];
        // A null value becomes the empty string, and column positions are matched by name so any
        // projection order works.
        String valueStr = value != null ? value.toString() : "";
        for (int i = 0; i < columns.length; i++) {
            if ("key".equals(columns[i])) {
                row[i] = key;
            } else if ("value".equals(columns[i])) {
                row[i] = valueStr;
            }
        }
        return row;
    }

    @Override
    public String getType(Uri uri) {
        // The same item MIME type is returned for every URI, including the all-rows query.
        return "vnd.android.cursor.item/vnd." + SharedDataContract.getAuthority(getContext()) + ".shared_prefs";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Without a key nothing is written and null is returned.
        if (values == null || !values.containsKey("key")) {
            return null;
        }
        String key = values.getAsString("key");
        // A missing value stores the empty string, and an existing key is simply overwritten.
        String value = values.containsKey("value")
                ? values.getAsString("value")
                : "";

        synchronized (prefs) {
            prefs.edit().putString(key, value).apply();
        }
        // Return the URI for the row inserted
        return Uri.withAppendedPath(SharedDataContract.getContentUri(getContext()), Uri.encode(key));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if (values == null) return 0;

        // A key in the path takes priority over a "key" entry in the values.
        String key = null;
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
            key = uri.getPathSegments().get(1);
        }

        if (key == null && values.containsKey("key")) {
            key = values.getAsString("key");
        }

        if (key == null) return 0;

        synchronized (prefs) {
            // Update never creates rows; an absent key returns 0 and writes nothing.
            if (!prefs.contains(key)) return 0;
            // Without a value the current string is written back, so the row is unchanged yet the
            // count is 1.
            String value = values.containsKey("value")
                    ? values.getAsString("value")
                    : prefs.getString(key, "");
            prefs.edit().putString(key, value).apply();
        }
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only a path key selects a row; selection arguments are ignored, so no single call
        // deletes every row.
        String key = null;
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
            key = uri.getPathSegments().get(1);
        }
        if (key == null) return 0;

        synchronized (prefs) {
            if (!prefs.contains(key)) return 0;
            prefs.edit().remove(key).apply();
        }
        return 1;
    }
}
