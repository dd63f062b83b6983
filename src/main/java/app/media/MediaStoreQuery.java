/*
 * Reads image and video rows from the Android MediaStore and turns them into Album and MediaItem
 * objects. getBuckets builds an album list headed by a synthetic all-media entry. The count and
 * page methods share the same bucket filter, which the all-media id switches off, and the same
 * 1-based page-to-offset arithmetic. On API 26 and later they page with ContentResolver
 * query-argument bundles; on older versions they append LIMIT and OFFSET to the sort string. Rows
 * are mapped to MediaItem by imageFromCursor or videoFromCursor. Each method opens and closes its
 * own cursors, and no state is kept between calls.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import logging.ErrorLog;

import java.util.ArrayList;
import java.util.List;

import model.Album;
import model.MediaItem;

import res.StringResources;

public class MediaStoreQuery {
    /**
     * Index 0 of the result is always the synthetic all-media album, followed by bucket entries in
     * the order they are reached in a newest-first scan. If the query throws or returns no rows,
     * the list holds only that synthetic entry, with no count or cover set on it.
     */
    public static List<Album> getBuckets(Context context, boolean isImage) {
        String[] projection;
        ArrayList arrayList = new ArrayList();
        ContentResolver contentResolver = context.getContentResolver();
        if (isImage) {
            // Only the image projection asks for orientation, and the loop reads that column only
            // when isImage is true.
            projection = new String[]{"_id", "bucket_id", "_data", "bucket_display_name", "orientation"};
        } else {
            projection = new String[]{"_id", "bucket_id", "_data", "bucket_display_name"};
        }
        // Entry that stands for all buckets together
        Album allAlbum = new Album();
        // Integer.MIN_VALUE as text marks the all-media album. The count and page methods compare
        // bucketId against the same string to decide whether to drop the bucket filter.
        allAlbum.setBucketId(String.valueOf(Integer.MIN_VALUE));
        Uri uri = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (isImage) {
            allAlbum.setName(context.getString(StringResources.allImages));
        } else {
            allAlbum.setName(context.getString(StringResources.allVideos));
        }
        arrayList.add(allAlbum);
        Cursor cursor = null;
        try {
            // Rows come newest first, so the first row seen becomes the all-media cover, and each
            // bucket entry's cover is the row on which that entry is added.
            cursor = contentResolver.query(uri, projection, null, null, "date_added DESC");
        } catch (Exception e) {
            // On failure the exception is only logged and cursor stays null, so the method still
            // returns the list with just the synthetic album.
            ErrorLog.log(e);
        }
        if (cursor != null && cursor.getCount() > 0) {
            // The synthetic album's count is the total number of rows across all buckets of this
            // media kind.
            allAlbum.setCount(cursor.getCount());
            cursor.moveToFirst();
            do {
                Album album = new Album();
                String str = "";
                Uri itemUri;
                if (isImage) {
                    str = cursor.getString(cursor.getColumnIndex("bucket_id"));
                    album.setBucketId(str);
                    album.setName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
                    itemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndex("_id")));
                    album.setOrientation(cursor.getInt(cursor.getColumnIndex("orientation")));
                } else {
                    String string = cursor.getString(cursor.getColumnIndex("bucket_id"));
                    album.setBucketId(string);
                    album.setName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
                    itemUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndex("_id")));
                    str = string;
                }
                if (allAlbum.getCoverUri() == null) {
                    allAlbum.setCoverUri(itemUri);
                }
                // Albums already in the list, as judged by Album.equals, are skipped. Otherwise a
                // second query filtered by bucket_id counts that bucket's rows.
                if (!arrayList.contains(album)) {
                    // This inner query runs once for each album that is added and is closed right
                    // after its count is read. If it returns null or no rows, the album's count is
                    // never set.
                    Cursor query = contentResolver.query(uri, projection, "bucket_id=?", new String[]{str}, null);
                    if (query != null && query.getCount() > 0) {
                        album.setCount(query.getCount());
                    }
                    album.setCoverUri(itemUri);
                    if (query != null && !query.isClosed()) {
                        query.close();
                    }
                    arrayList.add(album);
                }
            } while (cursor.moveToNext());
        }
        // The outer cursor is closed only after the loop, which reads from it until moveToNext
        // returns false.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Returns how many rows fall on one page, not the total. For example, with 45 images, pageSize
     * 20 and page 3, the offset is (3-1)*20 = 40 and the result is 5. Pages start at 1, so page 1
     * gives offset 0.
     */
    public static int countImagesPage(Context context, String bucketId, int page, int pageSize) {
        int offset = (page - 1) * pageSize;
        Cursor cursor = null;
        String selection;
        String[] selectionArgs;
        // Only a value equal to the all-media sentinel drops the bucket filter. Every other
        // bucketId, null included, takes the bucket_id=? branch.
        if (!TextUtils.equals(bucketId, String.valueOf(Integer.MIN_VALUE))) {
            selection = "bucket_id=?";
            selectionArgs = new String[]{bucketId};
        } else {
            selection = null;
            selectionArgs = null;
        }
        // From API 26 paging goes through ContentResolver query-argument keys. The older path
        // appends LIMIT and OFFSET to the sort-order string instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle bundle = new Bundle();
            bundle.putString("android:query-arg-sql-selection", selection);
            bundle.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
            bundle.putStringArray("android:query-arg-sort-columns", new String[]{"date_added"});
            // Descending, matching the DESC used on older versions.
            bundle.putInt("android:query-arg-sort-direction", ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            // A pageSize of 0 or less leaves the limit out of the bundle, while the offset is
            // still set.
            if (pageSize > 0) {
                bundle.putInt("android:query-arg-limit", pageSize);
            }
            bundle.putInt("android:query-arg-offset", offset);
            // The projection is null here because only the row count is used.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, bundle, null);
        } else {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, "date_added DESC LIMIT " + pageSize + " OFFSET " + offset);
        }
        // A null cursor is reported as 0 rows.
        if (cursor != null) {
            int count = cursor.getCount();
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return count;
        }
        return 0;
    }

    /**
     * Maps one page of images, newest first, using the same bucket and offset rules as
     * countImagesPage. Rows that imageFromCursor rejects are left out, so the list can be shorter
     * than the row count that countImagesPage reports for the same page.
     */
    public static List<MediaItem> getImagePage(Context context, String bucketId, int page, int pageSize) {
        String[] selectionArgs;
        String selection;
        int offset = (page - 1) * pageSize;
        ArrayList arrayList = new ArrayList();
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList arrayList2 = new ArrayList();
        // The projection must contain every column imageFromCursor reads, since it looks each one
        // up by name.
        arrayList2.add("_id");
        arrayList2.add("title");
        arrayList2.add("_data");
        arrayList2.add("bucket_id");
        arrayList2.add("bucket_display_name");
        arrayList2.add("mime_type");
        arrayList2.add("date_added");
        arrayList2.add("date_modified");
        arrayList2.add("latitude");
        arrayList2.add("longitude");
        arrayList2.add("orientation");
        arrayList2.add("_size");
        arrayList2.add("width");
        arrayList2.add("height");
        if (!TextUtils.equals(bucketId, String.valueOf(Integer.MIN_VALUE))) {
            selectionArgs = new String[]{bucketId};
            selection = "bucket_id=?";
        } else {
            selectionArgs = null;
            selection = null;
        }
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle bundle = new Bundle();
            bundle.putString("android:query-arg-sql-selection", selection);
            bundle.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
            bundle.putStringArray("android:query-arg-sort-columns", new String[]{"date_added"});
            bundle.putInt("android:query-arg-sort-direction", ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            if (pageSize > 0) {
                bundle.putInt("android:query-arg-limit", pageSize);
            }
            bundle.putInt("android:query-arg-offset", offset);
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (String[]) arrayList2.toArray(new String[0]), bundle, null);
        } else {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (String[]) arrayList2.toArray(new String[0]), selection, selectionArgs, "date_added DESC LIMIT " + pageSize + " OFFSET " + offset);
        }
        if (cursor != null && cursor.getCount() > 0) {
            // moveToFirst is needed because a fresh cursor sits before the first row; the do-while
            // then maps the current row before each advance.
            cursor.moveToFirst();
            do {
                MediaItem item = imageFromCursor(cursor);
                if (item != null) {
                    arrayList.add(item);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Looks up an image by its exact _data value and maps only the first matching row. Returns
     * null when nothing matches, or when that row has no positive size.
     */
    public static MediaItem getImageByPath(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList arrayList = new ArrayList();
        arrayList.add("_id");
        arrayList.add("title");
        arrayList.add("_data");
        arrayList.add("bucket_id");
        arrayList.add("bucket_display_name");
        arrayList.add("mime_type");
        arrayList.add("date_added");
        arrayList.add("date_modified");
        arrayList.add("latitude");
        arrayList.add("longitude");
        arrayList.add("orientation");
        arrayList.add("_size");
        arrayList.add("width");
        arrayList.add("height");
        Cursor cursorQuery = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (String[]) arrayList.toArray(new String[0]), "_data=?", new String[]{path}, null);
        MediaItem item = null;
        if (cursorQuery != null && cursorQuery.getCount() > 0) {
            cursorQuery.moveToFirst();
            item = imageFromCursor(cursorQuery);
        }
        if (cursorQuery != null && !cursorQuery.isClosed()) {
            cursorQuery.close();
        }
        return item;
    }

    /**
     * Video counterpart of getImageByPath. Its projection has no orientation column, matching
     * videoFromCursor. Any matching row yields an item, because videoFromCursor applies no size
     * check.
     */
    public static MediaItem getVideoByPath(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList arrayList = new ArrayList();
        arrayList.add("_id");
        arrayList.add("title");
        arrayList.add("_data");
        arrayList.add("bucket_id");
        arrayList.add("bucket_display_name");
        arrayList.add("mime_type");
        arrayList.add("date_added");
        arrayList.add("date_modified");
        arrayList.add("latitude");
        arrayList.add("longitude");
        arrayList.add("_size");
        arrayList.add("width");
        arrayList.add("height");
        Cursor cursorQuery = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, (String[]) arrayList.toArray(new String[0]), "_data=?", new String[]{path}, null);
        MediaItem item = null;
        if (cursorQuery != null && cursorQuery.getCount() > 0) {
            cursorQuery.moveToFirst();
            item = videoFromCursor(cursorQuery);
        }
        if (cursorQuery != null && !cursorQuery.isClosed()) {
            cursorQuery.close();
        }
        return item;
    }

    /**
     * Same paging and bucket rules as countImagesPage.
     */
    public static int countVideosPage(Context context, String bucketId, int page, int pageSize) {
        // With pageSize 30 and page 2 the offset is 30, so the query skips the 30 newest videos.
        int offset = (page - 1) * pageSize;
        String selection;
        String[] selectionArgs;
        if (!TextUtils.equals(bucketId, String.valueOf(Integer.MIN_VALUE))) {
            selection = "bucket_id=?";
            selectionArgs = new String[]{bucketId};
        } else {
            selection = null;
            selectionArgs = null;
        }
        Cursor cursorQuery;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle bundle = new Bundle();
            bundle.putString("android:query-arg-sql-selection", selection);
            bundle.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
            bundle.putStringArray("android:query-arg-sort-columns", new String[]{"date_added"});
            bundle.putInt("android:query-arg-sort-direction", ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            if (pageSize > 0) {
                bundle.putInt("android:query-arg-limit", pageSize);
            }
            bundle.putInt("android:query-arg-offset", offset);
            cursorQuery = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, bundle, null);
        } else {
            cursorQuery = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, "date_added DESC LIMIT " + pageSize + " OFFSET " + offset);
        }
        if (cursorQuery != null) {
            int count = cursorQuery.getCount();
            if (!cursorQuery.isClosed()) {
                cursorQuery.close();
            }
            return count;
        }
        return 0;
    }

    /**
     * Same projection, bucket filter and paging as the other video queries, but each row becomes
     * an item.
     */
    public static List<MediaItem> getVideoPage(Context context, String bucketId, int page, int pageSize) {
        String[] selectionArgs;
        String selection;
        int offset = (page - 1) * pageSize;
        ArrayList arrayList = new ArrayList();
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList arrayList2 = new ArrayList();
        arrayList2.add("_id");
        arrayList2.add("title");
        arrayList2.add("_data");
        arrayList2.add("bucket_id");
        arrayList2.add("bucket_display_name");
        arrayList2.add("mime_type");
        arrayList2.add("date_added");
        arrayList2.add("date_modified");
        arrayList2.add("latitude");
        arrayList2.add("longitude");
        arrayList2.add("_size");
        arrayList2.add("width");
        arrayList2.add("height");
        if (!TextUtils.equals(bucketId, String.valueOf(Integer.MIN_VALUE))) {
            selectionArgs = new String[]{bucketId};
            selection = "bucket_id=?";
        } else {
            selectionArgs = null;
            selection = null;
        }
        // Paging as in the image queries: query arguments from API 26, the sort string before.
        Cursor cursor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle bundle = new Bundle();
            bundle.putString("android:query-arg-sql-selection", selection);
            bundle.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
            bundle.putStringArray("android:query-arg-sort-columns", new String[]{"date_added"});
            bundle.putInt("android:query-arg-sort-direction", ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            if (pageSize > 0) {
                bundle.putInt("android:query-arg-limit", pageSize);
            }
            bundle.putInt("android:query-arg-offset", offset);
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, (String[]) arrayList2.toArray(new String[0]), bundle, null);
        } else {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, (String[]) arrayList2.toArray(new String[0]), selection, selectionArgs, "date_added DESC LIMIT " + pageSize + " OFFSET " + offset);
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Unlike getImagePage there is no null check, because videoFromCursor always
                // returns an item.
                arrayList.add(videoFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return arrayList;
    }

    // Returns null for entries without a positive size.
    public static MediaItem imageFromCursor(Cursor cursor) {
        // Reads only the cursor's current row and never moves the cursor, so callers must position
        // it first.
        MediaItem item = null;
        // A _size of zero or less rejects the row before any other column is read, and the method
        // returns null.
        if (cursor.getLong(cursor.getColumnIndex("_size")) > 0) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String string = cursor.getString(cursor.getColumnIndex("title"));
            String string2 = cursor.getString(cursor.getColumnIndex("bucket_id"));
            String string3 = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
            String string4 = cursor.getString(cursor.getColumnIndex("mime_type"));
            long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
            long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
            item = new MediaItem();
            item.setId(id);
            item.setTitle(string);
            // The item's Uri is built from the images collection and the row id, not from the
            // _data path.
            item.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
            item.setBucketId(string2);
            item.setBucketName(string3);
            item.setMimeType(string4);
            item.setDateAdded(dateAdded);
            item.setDateModified(dateModified);
            int width = cursor.getInt(cursor.getColumnIndex("width"));
            int height = cursor.getInt(cursor.getColumnIndex("height"));
            item.setWidth(width);
            item.setHeight(height);
            item.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            item.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            item.setOrientation(cursor.getInt(cursor.getColumnIndex("orientation")));
            // Size is read a second time here, and the value stored is the same one that passed
            // the check above.
            item.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
        }
        return item;
    }

    /**
     * Maps the current row without moving the cursor or checking size. It sets no orientation, so
     * the video projections can leave that column out.
     */
    public static MediaItem videoFromCursor(Cursor cursor) {
        MediaItem item = new MediaItem();
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        item.setId(id);
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        // As for images, the Uri is built from the row id, here under the video collection.
        item.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
        item.setBucketId(cursor.getString(cursor.getColumnIndex("bucket_id")));
        item.setBucketName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
        item.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
        item.setDateAdded(cursor.getLong(cursor.getColumnIndex("date_added")));
        item.setDateModified(cursor.getLong(cursor.getColumnIndex("date_modified")));
        item.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        int height = cursor.getInt(cursor.getColumnIndex("height"));
        item.setWidth(width);
        item.setHeight(height);
        item.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        item.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        return item;
    }
}
