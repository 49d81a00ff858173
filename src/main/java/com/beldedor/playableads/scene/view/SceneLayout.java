/*
 * Runs an interactive video ad as a sequence of frames, layering per-frame images, invisible swipe
 * areas, banners and audio over the video view that the ScenePlayer supplies. The constructor
 * attaches the video view, an image container and the sound, close and countdown controls. The
 * first pre-draw with a measured size starts the player, shows the first frame and sends the
 * impression requests. Frames then change through advance(), which runs when the player ends or
 * jumps position, or when a swipe's gesture picks a target frame; a gesture may also seek the
 * video and queue that target. The host learns about closes and link opens through Handler
 * messages, and must call release() to stop playback and free the media.
 */
package com.beldedor.playableads.scene.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldedor.ads.tool.Helper;
import com.beldedor.playableads.engine.ResourcePaths;
import com.beldedor.playableads.exoplayer2.ExoPlaybackException;
import com.beldedor.playableads.exoplayer2.ExoPlayer;
import com.beldedor.playableads.exoplayer2.PlaybackParameters;
import com.beldedor.playableads.exoplayer2.Timeline;
import com.beldedor.playableads.exoplayer2.source.TrackGroupArray;
import com.beldedor.playableads.exoplayer2.trackselection.TrackSelectionArray;
import com.beldedor.playableads.request.RequestFactory;
import com.beldedor.playableads.scene.models.Banner;
import com.beldedor.playableads.scene.models.Gesture;
import com.beldedor.playableads.scene.models.Image;
import com.beldedor.playableads.scene.models.TouchableArea;
import com.beldedor.playableads.scene.player.ScenePlayer;
import com.beldedor.playableads.tracking.Logger;
import com.beldedor.playableads.tracking.Tracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for pre-draw so frame content is built only once the layout has a measured size, and for
 * ExoPlayer events so that playback ending or jumping moves the scene to its next frame.
 */
final class SceneLayout extends RelativeLayout implements ViewTreeObserver.OnPreDrawListener, ExoPlayer.EventListener {
    private ImageView closeButton, soundButton;
    private TextView countdownText;
    private RelativeLayout imageContainer;
    private View exitLayout, infoLayout;
    /**
     * Measured size, captured in onPreDraw; every image and touch-area position is a fraction
     * multiplied by these, so they stay 0 until the first pre-draw.
     */
    private int viewWidth, viewHeight;
    private SceneViewStuff sceneStuff;
    /**
     * elapsedRealtime() at scene start; onCloseClick compares against it to enforce the minimum
     * watch time.
     */
    private long startTime;
    /**
     * Seconds left before the close button replaces the countdown text; CloseTimer decrements it
     * once per tick.
     */
    private int countdownSeconds;
    /**
     * Seconds the close timer still has to run; resume() restarts the timer from this remaining
     * value.
     */
    private int timerSeconds;
    private CloseTimer closeTimer;
    private Handler handler;
    private SceneViewFrame currentFrame;
    private List<View> bannerViews;
    /**
     * Set to null by release(), which makes resume() skip restarting audio.
     */
    private volatile ScenePlayer<ExoPlayer> player;
    /**
     * Set once the last frame has been shown; after that a close is always allowed.
     */
    private boolean reachedEnd;
    private int maxVolume;
    private int currentVolume;
    private MediaPlayer backgroundPlayer;
    private List<MediaPlayer> audioPlayers = new ArrayList<>();
    /**
     * Weak references to bitmaps decoded for frame images (not banners), recycled whenever the
     * frame changes.
     */
    private ArrayList<WeakReference<Bitmap>> bitmaps = new ArrayList<>();
    /**
     * Target frame chosen by a gesture that seeks the video; the next advance() shows it instead
     * of following nextId.
     */
    private SceneViewFrame pendingFrame;
    /**
     * Records that showExit stopped the video, so its cancel button knows to restart it.
     */
    private boolean wasPlayingBeforeExit;

    public SceneLayout(Context context, final ScenePlayer<ExoPlayer> sp, Handler h, final SceneViewStuff ss) {
        super(context);
        handler = h;
        sceneStuff = ss;
        countdownSeconds = sceneStuff.getCloseCountdown();
        timerSeconds = ss.getTimerSeconds();
        player = sp;
        // A view can have only one parent, so the shared video view is detached from any previous
        // layout before being added here.
        if (sp.getVideoView() != null && sp.getVideoView().getParent() != null) {
            ViewGroup vg = (ViewGroup) sp.getVideoView().getParent();
            vg.removeView(sp.getVideoView());
        }
        addView(sp.getVideoView());
        // Added after the video view so frame images and touch areas draw on top of the video; the
        // buttons added next sit above both.
        imageContainer = new RelativeLayout(context);
        addView(imageContainer);
        // setup buttons
        setupCloseButton(context);
        setupSoundButton(context);
        setupCountdown(context);
        // Frame content is deferred to onPreDraw because positions need the measured size.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * Cancels the close timer and pauses background and per-frame audio; the video player itself
     * is not paused here, and showExit stops it separately.
     */
    public void pause() {
        if (closeTimer != null) {
            closeTimer.release();
        }
        if (backgroundPlayer != null) {
            backgroundPlayer.pause();
        }
        for (int i = 0; i < audioPlayers.size(); i++) {
            MediaPlayer mp = audioPlayers.get(i);
            if (mp.isPlaying()) {
                mp.pause();
            }
        }
    }

    /**
     * A released CloseTimer cannot be reused, so a fresh one is built from the remaining seconds;
     * for example 7 seconds left gives a 7000 ms timer ticking every 1000 ms.
     */
    public void resume() {
        if (timerSeconds > 0) {
            closeTimer = new CloseTimer(this, timerSeconds * 1000, 1000);
            closeTimer.start();
        }
        if (player == null) {
            return;
        }
        // Background music resumes only when the current frame asks for it.
        if (backgroundPlayer != null && currentFrame.playBackgroundMusic) {
            backgroundPlayer.start();
        }
        // Every per-frame player is restarted, whether or not it was playing when paused.
        for (int i = 0; i < audioPlayers.size(); i++) {
            MediaPlayer mp = audioPlayers.get(i);
            mp.start();
        }
    }

    /**
     * Frees everything this view owns; the listener is removed before the player is stopped so
     * that no later player event reaches advance().
     */
    public void release() {
        if (closeTimer != null) {
            closeTimer.release();
        }
        if (backgroundPlayer != null) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
        }
        clearImages();
        recycleBitmaps();
        releaseAudio();
        if (player != null) {
            player.getPlayer().removeListener(this);
            player.stop();
            player = null;
        }
    }

    /**
     * Bottom-left button, sized like the close button; it starts with the muted icon and
     * updateSoundIcon then picks the icon from the real stream volume.
     */
    private void setupSoundButton(final Context context) {
        soundButton = new ImageView(context);
        addView(soundButton);
        soundButton.setImageResource(Helper.getResId(context, "drawable", "playable_ads_soundoff"));
        soundButton.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = (LayoutParams) soundButton.getLayoutParams();
        params.width = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ads_scene_close_btn_width"));
        params.height = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ads_scene_close_btn_height"));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int margin = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ads_12dp"));
        params.setMargins(0, margin, margin, 0);
        soundButton.setLayoutParams(params);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSound(context);
            }
        });
        updateSoundIcon(context);
    }

    /**
     * Top-right button, hidden until CloseTimer's countdown reaches zero or the first frame is
     * shown again.
     */
    private void setupCloseButton(final Context context) {
        closeButton = new ImageView(context);
        addView(closeButton);
        closeButton.setImageResource(Helper.getResId(context, "drawable", "playable_ads_close_btn"));
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = (LayoutParams) closeButton.getLayoutParams();
        params.width = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ads_scene_close_btn_width"));
        params.height = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ads_scene_close_btn_height"));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ads_12dp"));
        params.setMargins(0, margin, margin, 0);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });
        closeButton.setVisibility(View.GONE);
    }

    private void setupCountdown(final Context context) {
        countdownText = new TextView(context);
        countdownText.setBackgroundResource(Helper.getResId(context, "drawable", "playable_ads_only_circle"));
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        countdownText.setTextColor(ContextCompat.getColor(context, Helper.getResId(context, "color", "playable_ads_white")));
        countdownText.setGravity(Gravity.CENTER);
        addView(countdownText);

        // Takes the close button's own LayoutParams object, so the countdown text occupies the
        // same top-right slot the close button later uses.
        LayoutParams params = (LayoutParams) closeButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = context.getResources().getDimensionPixelOffset(Helper.getResId(context, "dimen", "playable_ads_12dp"));
        params.setMargins(0, margin, margin, 0);
        countdownText.setLayoutParams(params);
    }

    /**
     * Switches the music stream between 0 and maxVolume; flag 0 asks the system to show no volume
     * UI.
     */
    private void toggleSound(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (currentVolume == 0) {
            currentVolume = maxVolume;
        } else {
            currentVolume = 0;
        }
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        // The icon is chosen by re-reading the stream volume, so it reflects what the system
        // actually applied.
        updateSoundIcon(context);
    }

    private void updateSoundIcon(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // maxVolume falls back to 5 only while it is unset and the stream is muted; currentVolume
        // is always overwritten from the system value.
        if (maxVolume == 0 && manager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            maxVolume = 5;
        }
        currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            soundButton.setImageResource(Helper.getResId(context, "drawable", "playable_ads_soundoff"));
        } else {
            soundButton.setImageResource(Helper.getResId(context, "drawable", "playable_ads_soundon"));
        }
    }

    /**
     * Inflates the info overlay once, on first use, and afterwards only makes it visible again;
     * the context must be an Activity for the inflater cast, and the confirm button hides the
     * overlay.
     */
    private void showInfo(final Context context) {
        if (infoLayout == null) {
            final Activity activity = (Activity) context;
            infoLayout = activity.getLayoutInflater().inflate(Helper.getResId(context, "layout", "playable_ads_info_layout"), null);
            View confirm = infoLayout.findViewById(Helper.getResId(context, "id", "confirm"));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoLayout.setVisibility(GONE);
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            infoLayout.setLayoutParams(params);
            addView(infoLayout);
        } else {
            infoLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Stops the video and all audio before showing the exit confirmation; cancel undoes both, and
     * close tells the host to finish.
     */
    private void showExit(Context context) {
        if (player.isPlaying()) {
            wasPlayingBeforeExit = true;
            player.stop();
        }
        pause();
        if (exitLayout == null) {
            final Activity activity = (Activity) context;
            exitLayout = activity.getLayoutInflater().inflate(Helper.getResId(context, "layout", "playable_ads_exit_layout"), null);
            View cancel = exitLayout.findViewById(Helper.getResId(context, "id", "cancel"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wasPlayingBeforeExit) {
                        player.start();
                        wasPlayingBeforeExit = false;
                    }
                    resume();
                    exitLayout.setVisibility(GONE);
                }
            });
            View close = exitLayout.findViewById(Helper.getResId(context, "id", "close"));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Message 1 with obj false reports a close that happened before the viewing
                    // requirement was met; onCloseClick sends true for a permitted close.
                    handler.obtainMessage(1, false).sendToTarget();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            exitLayout.setLayoutParams(params);
            addView(exitLayout);
        } else {
            exitLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Banner views are added directly to this layout rather than to imageContainer, so clearImages
     * leaves them in place between frames and their bitmaps are not tracked for recycling;
     * updateBanners builds them only once.
     */
    private void loadBanners() {
        bannerViews = new ArrayList<>();
        Banner banner = sceneStuff.getBanner();
        if (banner != null) {
            if (banner.images != null) {
                for (int i = 0; i < banner.images.size(); i++) {
                    View view = createImageView(this, banner.images.get(i));
                    view.setVisibility(View.VISIBLE);
                    bannerViews.add(view);
                }
            }
            if (banner.touchableAreas != null) {
                for (int i = 0; i < banner.touchableAreas.size(); i++) {
                    View view = createTouchArea(this, banner.touchableAreas.get(i));
                    view.setVisibility(View.VISIBLE);
                    bannerViews.add(view);
                }
            }
        }
    }

    /**
     * Weak references may already be cleared; only live bitmaps that are not yet recycled are
     * recycled, then the list is emptied.
     */
    private void recycleBitmaps() {
        for (int i = 0; i < bitmaps.size(); i++) {
            WeakReference<Bitmap> ref = bitmaps.get(i);
            if (ref != null && ref.get() != null) {
                Bitmap bitmap = ref.get();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        bitmaps.clear();
    }

    /**
     * Static, and holding the layout only through a weak reference, so a pending timer does not
     * keep the view alive.
     */
    private static final class CloseTimer extends CountDownTimer {
        WeakReference<SceneLayout> weakReference;

        CloseTimer(SceneLayout layout, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            weakReference = new WeakReference<>(layout);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            // Both counters drop by one per tick; with countdown 5 and timer 15, the close button
            // appears after 5 ticks while the timer runs on to 10 more.
            weakReference.get().countdownSeconds--;
            weakReference.get().timerSeconds--;
            if (weakReference.get().countdownSeconds <= 0) {
                weakReference.get().countdownText.setVisibility(View.GONE);
                weakReference.get().closeButton.setVisibility(View.VISIBLE);
            } else {
                weakReference.get().closeButton.setVisibility(View.GONE);
                weakReference.get().countdownText.setText(String.valueOf(weakReference.get().countdownSeconds));
            }
        }

        @Override
        public void onFinish() {
            // When the timer runs out the scene jumps to its last frame; the reference is then
            // dropped so a later release() has nothing to clear.
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().showLastFrame();
            }
            weakReference = null;
        }

        public void release() {
            cancel();
            if (weakReference != null) {
                weakReference.clear();
                weakReference = null;
            }
        }
    }

    /**
     * Moves to the next frame; nextId -1, -2 and -3 are actions rather than frames, and any other
     * id is looked up, with an unknown id falling through to the last frame.
     */
    private void advance() {
        if (currentFrame == null) {
            return;
        }
        // A frame queued by handleGesture before a seek takes priority over the frame's own
        // nextId, and it is cleared once shown.
        if (pendingFrame != null) {
            currentFrame = pendingFrame;
            showFrame();
            pendingFrame = null;
        } else {
            int nextId = currentFrame.nextId;
            switch (nextId) {
                case -1: // open link
                    openLink(getContext());
                    break;
                case -2: // close
                    onCloseClick();
                    break;
                case -3: // stay on this frame
                    break;
                default:
                    currentFrame = sceneStuff.findFrame(nextId);
                    if (currentFrame != null) {
                        showFrame();
                    } else {
                        showLastFrame();
                    }
                    break;
            }
        }
    }

    /**
     * Order matters: the close state is settled first (it may stop the player on the last frame),
     * then the previous frame's bitmaps, audio and views are freed before the new audio, images,
     * areas and banners are added.
     */
    private void showFrame() {
        if (currentFrame == null) {
            return;
        }
        updateCloseState();
        recycleBitmaps();
        releaseAudio();
        clearImages();
        startAudio();
        updateBackgroundMusic();
        addImages(imageContainer);
        addAreas(imageContainer);
        updateBanners();
        // bring to front in case being covered
        soundButton.bringToFront();
        closeButton.bringToFront();
        countdownText.bringToFront();
    }

    private void updateCloseState() {
        // When the first frame is shown for the first time, the close timer starts from the full
        // timer length; when it is shown again later, the close button appears at once.
        if (currentFrame.id == sceneStuff.getFirstFrame().id) { // first frame
            if (closeTimer == null) {
                closeTimer = new CloseTimer(this, sceneStuff.getTimerSeconds() * 1000, 1000);
                closeTimer.start();
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        // With a single frame, both checks match, so the timer started above is released
        // immediately.
        if (sceneStuff.getLastFrame().id == currentFrame.id) { // last frame
            if (closeTimer != null) {
                // stop timer
                timerSeconds = 0;
                countdownSeconds = 0;
                closeTimer.release();
            }
            reachedEnd = true;
            closeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            // forcefully stop
            if (player != null) {
                player.stop();
            }
        }
    }

    /**
     * The background player is created once, from the scene's audio, and kept across frames; a
     * frame that turns music off only pauses it. createAudioPlayer already starts it, so the start
     * below applies only to a paused player.
     */
    private void updateBackgroundMusic() {
        // video audio
        if (currentFrame.playBackgroundMusic) { // play
            if (backgroundPlayer == null) {
                backgroundPlayer = createAudioPlayer(sceneStuff.getAudio());
            }
            if (backgroundPlayer != null && !backgroundPlayer.isPlaying()) {
                backgroundPlayer.start();
            }
        } else {
            if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
                backgroundPlayer.pause();
            }
        }
    }

    /**
     * Per-frame audio is released and forgotten on every frame change, so each frame starts its
     * sounds fresh.
     */
    private void releaseAudio() {
        for (int i = 0; i < audioPlayers.size(); i++) {
            MediaPlayer mp = audioPlayers.get(i);
            mp.release();
        }
        audioPlayers.clear();
    }

    /**
     * Each audio entry of the frame gets its own started player; entries that fail to load are
     * skipped.
     */
    private void startAudio() {
        List<AudioFrame> frames = currentFrame.audios;
        if (frames == null) {
            return;
        }
        for (int i = 0; i < frames.size(); i++) {
            AudioFrame f = frames.get(i);
            MediaPlayer mp = createAudioPlayer(f);
            if (mp != null) {
                audioPlayers.add(mp);
            }
        }
    }

    /**
     * Prepares synchronously on the calling thread and starts playback at once. Returns null when
     * the path is empty or the file can't be read or prepared.
     */
    private MediaPlayer createAudioPlayer(AudioFrame audio) {
        if (!TextUtils.isEmpty(audio.path)) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(audio.path);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.prepare();
                player.setLooping(audio.looping);
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                return null;
            }
            return player;
        }
        return null;
    }

    private void clearImages() {
        if (imageContainer != null) {
            // Every child of the container is cast to ImageView; both addImages and addAreas
            // create ImageViews. The bitmap and touch listener are detached before removal.
            for (int i = 0; i < imageContainer.getChildCount(); i++) {
                ImageView v = (ImageView) imageContainer.getChildAt(i);
                v.setImageBitmap(null);
                v.setOnTouchListener(null);
                ViewGroup vg = (ViewGroup) v.getParent();
                vg.removeView(v);
            }
            imageContainer.removeAllViews();
        }
    }

    /**
     * Banner visibility follows the current frame's showBanner flag.
     */
    private void updateBanners() {
        if (bannerViews == null) {
            loadBanners();
        }
        for (int i = 0; i < bannerViews.size(); i++) {
            View v = bannerViews.get(i);
            if (currentFrame.showBanner) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void addImages(ViewGroup parent) {
        if (currentFrame.images != null) {
            for (int i = 0; i < currentFrame.images.size(); i++) {
                createImageView(parent, currentFrame.images.get(i));
            }
        }
    }

    private void addAreas(ViewGroup parent) {
        if (currentFrame.touchableAreas != null) {
            for (int i = 0; i < currentFrame.touchableAreas.size(); i++) {
                createTouchArea(parent, currentFrame.touchableAreas.get(i));
            }
        }
    }

    /**
     * Image geometry is given as fractions of the view size; for example width 0.5 and posX 0.25
     * on a 1080 px wide view give a 540 px wide view with a 270 px left margin.
     */
    private View createImageView(ViewGroup parent, Image image) {
        int width = (int) (image.width * viewWidth);
        int height = (int) (image.height * viewHeight);
        int x = (int) (image.posX * viewWidth);
        int y = (int) (image.posY * viewHeight);
        Context context = getContext();
        ImageView imageView = new ImageView(context);
        if (parent != null) {
            parent.addView(imageView);
        }
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(x, y, 0, 0);
        imageView.setLayoutParams(params);
        if (!TextUtils.isEmpty(image.name)) {
            String path = ResourcePaths.resolvePath(sceneStuff.getBasePath(), image.name);
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    // scaleType 2 selects MATRIX; every other value stretches the bitmap to the
                    // view's bounds.
                    if (image.scaleType == 2) {
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    imageView.setImageBitmap(bitmap);
                    // Only frame images are tracked for recycling; banner bitmaps stay alive
                    // across frames.
                    if (parent == imageContainer) {
                        bitmaps.add(new WeakReference<>(bitmap));
                    }
                }
            }
        }
        return imageView;
    }

    /**
     * Touch areas are empty ImageViews placed with the same fractional geometry as images; they
     * only receive swipes.
     */
    private View createTouchArea(ViewGroup parent, TouchableArea touchableArea) {
        int width = (int) (touchableArea.width * viewWidth);
        int height = (int) (touchableArea.height * viewHeight);
        int x = (int) (touchableArea.posX * viewWidth);
        int y = (int) (touchableArea.posY * viewHeight);
        Context context = getContext();
        final ImageView v = new ImageView(context);
        if (parent != null) {
            parent.addView(v);
        }
        LayoutParams params = (LayoutParams) v.getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(x, y, 0, 0);
        v.setLayoutParams(params);
        final List<Gesture> gestures = touchableArea.gestures;
        ViewParent p = v.getParent();
        // Asks the container not to intercept touches, so the swipe listener receives the whole
        // gesture.
        p.requestDisallowInterceptTouchEvent(true);
        v.setOnTouchListener(new SwipeTouchListener(getContext(), new SwipeListener() {
            @Override
            public boolean onSwipe(int direction) {
                // The first gesture whose type equals the swipe direction decides the result; a
                // swipe with no matching gesture is reported as not handled.
                if (gestures != null && gestures.size() > 0) {
                    for (int i = 0; i < gestures.size(); i++) {
                        Gesture gesture = gestures.get(i);
                        if (direction == gesture.type) {
                            return handleGesture(gesture);
                        }
                    }
                }
                return false;
            }
        }));
        return v;
    }

    /**
     * A close before the last frame is allowed only once the minimum watch time has passed; for
     * example a start at 10,000 ms and now 14,500 ms give 4 seconds, so with a minimum of 5 the
     * exit dialog is shown instead.
     */
    private void onCloseClick() {
        // never reached last frame
        if (currentFrame != null && currentFrame.id != sceneStuff.getLastFrame().id) {
            boolean satisfied = false;
            int elapsedSeconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            if (elapsedSeconds >= sceneStuff.getMinWatchSeconds()) {
                satisfied = true;
            }
            if (!reachedEnd && !satisfied) {
                showExit(getContext());
                return;
            }
        }
        // Reached when the last frame is current, no frame is current yet, or the watch
        // requirement is met.
        handler.obtainMessage(1, true).sendToTarget();
    }

    /**
     * Returns whether the swipe counts as handled; link-opening and info gestures return false,
     * while close, stay and frame jumps return true.
     */
    private boolean handleGesture(Gesture gesture) {
        int nextId = gesture.nextId;
        switch (nextId) {
            case -3: // stay on this frame
                return true;
            case -2: // close
                onCloseClick();
                return true;
            case -1: // open link
                openLink(getContext());
                break;
            case -4: // show info
                showInfo(getContext());
                return false;
            default:
                // For a target frame that has a video time, the target is queued and the video is
                // seeked to that time (restarting playback if it was paused), so the resulting
                // position jump runs advance() and shows it. With no time (-1), advance() runs
                // immediately and shows the queued frame.
                try {
                    if (currentFrame != null) {
                        int time = sceneStuff.getFrameTime(nextId);
                        pendingFrame = sceneStuff.findFrame(nextId);
                        if (time != -1) {
                            if (player.getPlayer() != null && !player.getPlayer().getPlayWhenReady()) {
                                player.start();
                            }
                            player.seekTo(time);
                        } else {
                            advance();
                        }
                    }
                } catch (Exception e) {
                    // Failures are logged and the gesture still counts as handled.
                    Tracker.logError(e.toString());
                }
                return true;
        }
        return false;
    }

    /**
     * Only when a click URL exists: message 4 informs the host first, the URL is opened only if
     * some activity can handle it, and then every click-tracking URL is requested.
     */
    private void openLink(Context context) {
        try {
            if (!TextUtils.isEmpty(sceneStuff.getClickUrl())) {
                handler.obtainMessage(4).sendToTarget();
                Uri uri = Uri.parse(sceneStuff.getClickUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                for (int i = 0; i < (sceneStuff.getClickUrls() != null ? sceneStuff.getClickUrls().size() : 0); i++) {
                    String clickUrl = sceneStuff.getClickUrls().get(i);
                    RequestFactory.createPlainRequestBuilder().setUrl(clickUrl).send();
                }
            }
        } catch (Exception e) {
            Logger.print(e.toString());
        }
    }

    /**
     * No-op when the scene has no frames.
     */
    private void showLastFrame() {
        if (sceneStuff.getLastFrame() == null) {
            return;
        }
        currentFrame = sceneStuff.getLastFrame();
        showFrame();
    }

    /**
     * Null-safe check used outside this class; false before the first frame is shown.
     */
    boolean isOnLastFrame() {
        return currentFrame != null && sceneStuff != null && sceneStuff.getLastFrame() != null
                && currentFrame.id == sceneStuff.getLastFrame().id;
    }

    @Override
    public boolean onPreDraw() {
        // The setup block runs on each pre-draw until both dimensions are non-zero, normally just
        // once; returning true lets drawing continue.
        if (viewWidth == 0 || viewHeight == 0) {
            startTime = SystemClock.elapsedRealtime();
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            // The listener is registered here and stays until release() removes it.
            player.getPlayer().addListener(this);
            player.start();
            currentFrame = sceneStuff.getFirstFrame();
            showFrame();
            // impression
            for (int i = 0; i < (sceneStuff.getImpressionUrls() != null ? sceneStuff.getImpressionUrls().size() : 0); i++) {
                String impressionUrl = sceneStuff.getImpressionUrls().get(i);
                RequestFactory.createPlainRequestBuilder().setUrl(impressionUrl).send();
            }
        }
        return true;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // The end of the video segment moves the scene on.
        if (state == ExoPlayer.STATE_ENDED) {
            advance();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {
        // Any jump in playback position moves the scene on; when handleGesture has queued a
        // pendingFrame before seeking, advance() shows that frame.
        advance();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParams) {

    }
}
