/*
 * Holds the names that the provider, the loader, the adapter and the tests all share for the
 * stored feed videos: the content authority, the entries table and its columns.
 */
package com.mivorio.dev726867.app785531;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The app's store of feed videos, served by FeedProvider.
 */
public final class FeedContract {
    public static final String AUTHORITY = "com.mivorio.dev726867.app785531.feed";

    private FeedContract() {
    }

    public static final class Entries implements BaseColumns {
        public static final String TABLE_NAME = "entries";
        /**
         * The URI that every reader and writer passes to the content resolver. The provider
         * ignores the path and always works on the entries table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * Holds the channelId that the loader is given, which for screens is their class-name
         * number. Together with video_id it picks the row that the loader's update-or-insert
         * replaces.
         */
        public static final String COLUMN_CHANNEL_ID = "channel_id";
        public static final String COLUMN_VIDEO_ID = "video_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_PUBLISHED_AT = "published_at";
        public static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";
        /**
         * Set to TimeUtils.getTimestamp each time a load writes the row.
         */
        public static final String COLUMN_LAST_UPDATE = "last_update";

        private Entries() {
        }
    }
}
