/*
 * Static helpers that probe a media URI. MediaMetadataRetriever supplies duration and frame size,
 * and MediaExtractor supplies track MIME types. Each call opens its own retriever or extractor and
 * releases it in a finally block, so nothing is held between calls. The metadata readers throw
 * when a key is missing, while the track readers swallow IOException and return an empty list or
 * null.
 */
package app.video;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaUtils {

    public static int getDurationSeconds(Context context, Uri videoUri) throws IOException {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        long durationMillis;
        try {
            metadataRetriever.setDataSource(context, videoUri);

            // Throws if the duration metadata is missing; the retriever is still released.
            durationMillis = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            metadataRetriever.release();
        }

        // Integer division truncates: 59999 ms gives 59 seconds.
        return (int) (durationMillis / 1000);
    }

    /**
     * Missing width metadata makes parseInt throw.
     */
    public static int getVideoWidth(Context context, Uri videoUri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(context, videoUri);
            return Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } finally {
            releaseRetriever(metadataRetriever);
        }
    }

    /**
     * Works like getVideoWidth for the height key and throws the same way when it is missing. Both
     * return the stored frame size without applying METADATA_KEY_VIDEO_ROTATION.
     */
    public static int getVideoHeight(Context context, Uri videoUri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(context, videoUri);
            return Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            releaseRetriever(metadataRetriever);
        }
    }

    /**
     * Release failures are only logged, so they cannot replace the value or exception leaving the
     * try block.
     */
    private static void releaseRetriever(MediaMetadataRetriever metadataRetriever) {
        try {
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects audio MIME types in track order and keeps duplicates, so two AAC tracks give two
     * "audio/mp4a-latm" entries. The list is empty when there is no audio or setDataSource fails.
     */
    public static ArrayList<String> getAudioMimeTypes(Context context, Uri videoUri) {
        MediaExtractor mediaExtractor = new MediaExtractor();

        ArrayList<String> mimeTypes = new ArrayList<>();
        try {
            // An empty header map; the URI is opened with no extra request headers.
            mediaExtractor.setDataSource(context, videoUri, new HashMap<>());

            int numTracks = mediaExtractor.getTrackCount();

            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    mimeTypes.add(mime);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }

        return mimeTypes;
    }

    /**
     * Returns the MIME type of the first video track only, or null when there is none or opening
     * fails.
     */
    public static String getVideoMimeType(Context context, Uri videoUri) {
        MediaExtractor mediaExtractor = new MediaExtractor();

        try {
            mediaExtractor.setDataSource(context, videoUri, new HashMap<>());

            int numTracks = mediaExtractor.getTrackCount();

            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return mime;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }

        return null;
    }

}
