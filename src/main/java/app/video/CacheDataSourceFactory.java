/*
 * Builds ExoPlayer data sources that read media through a disk cache in a "media" folder under the
 * app cache directory, and fall back to the upstream factory on a miss. The constructor prepares
 * an upstream factory that serves local URIs directly and HTTP through a user-agent-tagged source
 * reporting to a bandwidth meter. createDataSource lazily creates one SimpleCache that every
 * returned CacheDataSource shares. release() frees the cache, and a later createDataSource call
 * then builds a fresh one.
 */
package app.video;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class CacheDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DefaultDataSourceFactory upstreamFactory;
    /**
     * Total byte budget for the least-recently-used evictor; past it, the entries used longest ago
     * are removed.
     */
    private final long maxCacheBytes;
    /**
     * Passed to CacheDataSink as its fragment size, so cached data is written in files of at most
     * this many bytes.
     */
    private final long maxFileSize;

    /**
     * Created on the first createDataSource call and shared until release() frees it.
     */
    private SimpleCache cache;

        CacheDataSourceFactory(Context context, long maxCacheBytes, long maxFileSize) {
            this.context = context;
            this.maxCacheBytes = maxCacheBytes;
            this.maxFileSize = maxFileSize;

            String userAgent = Util.getUserAgent(context, "");
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
            httpDataSourceFactory.setUserAgent(userAgent);
            httpDataSourceFactory.setTransferListener(bandwidthMeter);
            // The bandwidth meter is both the factory's listener and the HTTP source's transfer
            // listener, so network reads feed its estimate.
            upstreamFactory = new DefaultDataSourceFactory(context, bandwidthMeter, httpDataSourceFactory);
        }

        void release() {
            if (this.cache != null) {
                // Nulling the field lets createDataSource build a new SimpleCache, since
                // SimpleCache refuses a second live instance on the same folder.
                this.cache.release();
                this.cache = null;
            }
        }

        @Override
        public DataSource createDataSource() {
            // The evictor and SimpleCache over the folder are built once and reused by later calls.
            if (this.cache == null) {
                LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheBytes);
                this.cache = new SimpleCache(new File(context.getCacheDir(), "media"), evictor, new ExoDatabaseProvider(context));
            }
            // FileDataSource reads cached spans and the sink writes fetched ones.
            // FLAG_BLOCK_ON_CACHE waits when another reader holds a span's lock instead of
            // bypassing the cache. FLAG_IGNORE_CACHE_ON_ERROR switches a request to upstream after
            // a cache read error.
            return new CacheDataSource(cache, upstreamFactory.createDataSource(), new FileDataSource(),
                    new CacheDataSink(cache, maxFileSize),
                    CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
        }

}
