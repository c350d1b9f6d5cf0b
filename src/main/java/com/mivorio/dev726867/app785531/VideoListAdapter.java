/*
 * Reads the stored videos for the hosting screen's channel once, at construction, newest published
 * first. Each video is shown as a thumbnail and a title in a RecyclerView. Text and images are
 * bound through the screen's ItemBindingUtils, and each thumbnail keeps a height derived from its
 * width by the given ratio. A tap starts a view intent for the video's watch page. The rows are
 * copied into a list, so newly stored videos appear only when a new adapter is built, which the
 * screen does after each processed feed.
 */
package com.mivorio.dev726867.app785531;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored videos of a feed screen's channel, newest first; a tap opens the video.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
        }
    }

    private final YouTubeActivityBase activity;
    private final float heightPerWidth;
    // Each video as its id, title and thumbnail URL
    private final List<String[]> videos = new ArrayList<>();

    public VideoListAdapter(Context context, String aspectRatio) {
        // The context must be a YouTubeActivityBase; any other context throws ClassCastException.
        activity = (YouTubeActivityBase) context;
        String[] ratio = aspectRatio.split(":");
        // The ratio is written as width:height, so 16:9 gives 9 / 16 = 0.5625. A value without a
        // colon throws ArrayIndexOutOfBoundsException.
        heightPerWidth = Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]);
        String[] columns = {FeedContract.Entries.COLUMN_VIDEO_ID, FeedContract.Entries.COLUMN_TITLE,
                FeedContract.Entries.COLUMN_THUMBNAIL_URL};
        try (Cursor cursor = context.getContentResolver().query(FeedContract.Entries.CONTENT_URI, columns,
                FeedContract.Entries.COLUMN_CHANNEL_ID + " = ?", new String[] {String.valueOf(activity.getChannelId())},
                FeedContract.Entries.COLUMN_PUBLISHED_AT + " DESC")) {
            while (cursor.moveToNext()) {
                // The indexes follow the columns array: 0 is the video id, 1 the title and 2 the
                // thumbnail URL.
                videos.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.youtube_list_item, parent, false));
        // Keep the thumbnail at the adapter's aspect ratio of its width
        holder.thumbnail.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // For example, a thumbnail 320 px wide at 0.5625 gets 180 px.
            final int height = Math.round((right - left) * heightPerWidth);
            // Only a differing height triggers a new layout, so the second layout pass finds the
            // height right and stops.
            if (bottom - top != height) {
                // Posted so the height changes after the current layout pass rather than during
                // it.
                view.post(() -> {
                    view.getLayoutParams().height = height;
                    view.requestLayout();
                });
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String[] video = videos.get(position);
        activity.getItemBindingUtils().bindText(holder.title, video[1]);
        activity.getItemBindingUtils().bindImage(holder.thumbnail, video[2]);
        holder.itemView.setOnClickListener(view -> activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + video[0]))));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
