/*
 * Drives an ExoPlayer instance for a PlayerView and ties it to the host's lifecycle, creating the
 * player lazily and releasing it on pause or stop depending on API level. Media loads through a
 * progressive source whose data passes through a disk cache in front of HTTP and local sources.
 * The cache, its directory and its database provider are static, so every instance reuses them.
 * PlayerEventListener and ExoVideoListener report back through the callback and the
 * package-visible player, mediaUri and playbackState fields. initPlayer must run before the
 * lifecycle methods, and releasePlayer stores play state and position so the next createPlayer can
 * restore them.
 */
package com.ralbetec.jalnoren.videoplayer.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.ralbetec.jalnoren.videoplayer.core.util.NetworkReceiver;
import com.ralbetec.jalnoren.videoplayer.core.interfaces.IPlayControl;
import com.ralbetec.jalnoren.videoplayer.core.interfaces.IVideoPlayCallback;

import java.io.File;

public class ExoPlayControl implements IPlayControl {
    /**
     * Subdirectory of the download directory that holds the SimpleCache files.
     */
    private static final String DOWNLOAD_DIR_NAME = "downloads";


    /**
     * Static, so the directory chosen with the first context holds for the whole process.
     */
    private static File cacheDir;
    private static Cache downloadCache;
    private static DatabaseProvider databaseProvider;
    protected final Context context;
    protected IVideoPlayCallback callback;
    /**
     * Null before initPlayer and after releasePlayer; isInitialized and every guarded method test
     * exactly this.
     */
    SimpleExoPlayer player;
    /**
     * Last prepared media; PlayerEventListener clears it when playback ends, so a finished item is
     * not restored.
     */
    Uri mediaUri;
    /**
     * Last state seen by PlayerEventListener, which compares against it to forward only real
     * changes.
     */
    int playbackState;
    private PlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    /**
     * Snapshot taken by releasePlayer together with contentPosition, and applied again by
     * createPlayer.
     */
    private boolean playWhenReady;
    private long contentPosition;
    /**
     * Set in onPause above API 23, so that onResume restarts playback only if it had been
     * requested.
     */
    private boolean playWhenReadyBeforePause = false;
    private NetworkReceiver networkReceiver;
    /**
     * Built during field initialization with this; the listener only stores the reference.
     */
    private Player.EventListener eventListener = new PlayerEventListener(this);

    public ExoPlayControl(Context context, IVideoPlayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Runs on every onStart and replaces the field with a new receiver; onStop unregisters the
     * current one, so onStart must come before onStop.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver(callback);
        context.getApplicationContext().registerReceiver(networkReceiver, filter);
    }

    /**
     * Created once and kept static; it backs the SimpleCache index.
     */
    private DatabaseProvider createDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(context);
        }
        return databaseProvider;
    }

    protected static CacheDataSourceFactory createCacheDataSourceFactory(
            DataSource.Factory upstreamFactory, Cache cache) {

        // Cache hits are read with a FileDataSource and misses go to the upstream factory;
        // FLAG_IGNORE_CACHE_ON_ERROR makes a cache error bypass the cache instead of failing
        // playback.
        return new CacheDataSourceFactory(cache, upstreamFactory, new FileDataSource.Factory(), null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }

    private void attachVideoListener(SimpleExoPlayer player) {
        if (player == null) {
            return;
        }
        player.addVideoListener(new ExoVideoListener(this));
    }

    /**
     * Prefers app-specific external storage, for which getExternalFilesDir returns null when
     * unavailable, then falls back to internal storage.
     */
    private File getDownloadDir() {
        if (cacheDir == null) {
            cacheDir = context.getExternalFilesDir(null);
            if (cacheDir == null) {
                cacheDir = context.getFilesDir();
            }
        }
        return cacheDir;
    }


    /**
     * Does nothing if a player already exists, so repeated lifecycle calls are harmless; requires
     * initPlayer to have set playerView.
     */
    private void createPlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
            // Default for a fresh start; replaced below when restoring a released session.
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(new ExoPlaybackPreparer(this));
            player.addListener(eventListener);
            attachVideoListener(player);
            // Must be set before playPrepare below, which builds the media source from it.
            dataSourceFactory = buildDataSourceFactory();
            // restore the previous media, play state and position after a release
            if (mediaUri != null) {
                player.setPlayWhenReady(playWhenReady);
                playPrepare(mediaUri);
                // Seeks after prepare so the saved position applies to the new source;
                // contentPosition is 0 if nothing was ever saved.
                player.seekTo(contentPosition);
            }
        }
    }

    private void unregisterNetworkReceiver() {
        context.getApplicationContext().unregisterReceiver(networkReceiver);
    }

    /**
     * Puts the cache in front of a DefaultDataSourceFactory, which sends http(s) URIs to the HTTP
     * factory and opens local URIs itself.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return createCacheDataSourceFactory(new DefaultDataSourceFactory(context,
                buildHttpDataSourceFactory()), getDownloadCache());
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Util.getUserAgent combines the given name with the app version name and device details.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "ExoPlayerDemo"));
    }


    @Override
    public long getCurrentPosition() {
        if (isInitialized()) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        // With a player present, ExoPlayer reports C.TIME_UNSET while the duration is unknown, so
        // 0 comes only from the no-player case.
        if (isInitialized()) {
            return player.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getPlaybackState() {
        // Without a player, as before initPlayer or after a release, the state is idle.
        if (isInitialized()) {
            return player.getPlaybackState();
        } else {
            return Player.STATE_IDLE;
        }
    }

    /**
     * Builds one SimpleCache on first use with NoOpCacheEvictor, so nothing is removed to make
     * room; later calls return the same instance.
     */
    protected synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDir(), DOWNLOAD_DIR_NAME);
            downloadCache =
                    new SimpleCache(
                            downloadContentDirectory, new NoOpCacheEvictor(), createDatabaseProvider());
        }
        return downloadCache;
    }

    @Override
    public void initPlayer(PlayerView playerView) {
        this.playerView = playerView;
        // The built-in controller is hidden; callers drive playback through this class.
        this.playerView.setUseController(false);
        this.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.requestFocus();
        createPlayer();
    }

    @Override
    public boolean isBuffer() {
        return isInitialized() && player.getPlaybackState() == Player.STATE_BUFFERING;
    }

    @Override
    public boolean isIdle() {
        // Reads the field kept by PlayerEventListener, not the player, so it reflects the last
        // state the listener saw.
        return isInitialized() && playbackState == Player.STATE_IDLE;
    }

    @Override
    public boolean isInitialized() {
        return player != null;
    }

    @Override
    public boolean isPause() {
        // Paused means ready but not asked to play; buffering or idle with play off returns false.
        return isInitialized() && !player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    @Override
    public boolean isPlaying() {
        return isInitialized() && player.isPlaying();
    }

    @Override
    public void onPause() {
        // On API 23 and below the player is released here and rebuilt in onResume; above 23 it
        // lives from onStart to onStop and this only halts playback.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        } else {
            if (player != null) {
                playWhenReadyBeforePause = player.getPlayWhenReady();
                player.setPlayWhenReady(false);
            }

        }
    }

    @Override
    public void onResume() {
        // Also rebuilds above API 23 when no player exists, for example after releasePlayer was
        // called without a stop.
        if (Util.SDK_INT <= 23 || player == null) {
            createPlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        } else {
            if (playWhenReadyBeforePause) {
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void onStart() {
        if (Util.SDK_INT > 23) {
            createPlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
        // Registered at every API level, paired with the unregister in onStop.
        registerNetworkReceiver();
    }

    @Override
    public void onStop() {
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        unregisterNetworkReceiver();
    }

    @Override
    public void playPause() {
        if (isInitialized()) {
            player.setPlayWhenReady(false);
        }

    }

    @Override
    public void playPrepare(Uri mediaUri) {
        // Calls before initPlayer are dropped without recording the URI, so nothing is restored
        // for them later.
        if (isInitialized()) {
            this.mediaUri = mediaUri;
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaUri);
            player.prepare(mediaSource);
        }
    }

    @Override
    public void playPrepare(String mediaUri) {
        playPrepare(Uri.parse(mediaUri));
    }

    @Override
    public void playStart() {
        if (isInitialized()) {
            player.setPlayWhenReady(true);
        }

    }

    @Override
    public void playStop() {
        if (isInitialized()) {
            player.stop();
            player.seekToDefaultPosition();
        }

    }

    @Override
    public void releasePlayer() {
        if (null != player) {
            // Saves play intent and position before release so createPlayer can re-prepare
            // mediaUri and seek back; a negative position is stored as 0.
            playWhenReady = player.getPlayWhenReady();
            contentPosition = Math.max(0, player.getContentPosition());
            player.release();
            player = null;
        }
    }

    @Override
    public void seekTo(long position) {
        if (isInitialized()) {
            player.seekTo(position);
        }
    }

    @Override
    public void setResizeModeZoom(boolean resizeModeZoom) {
        // Needs initPlayer first, since playerView is only set there; zoom crops to fill the view
        // while fit shows the whole frame.
        playerView.setResizeMode(resizeModeZoom ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM :
                AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }
}
