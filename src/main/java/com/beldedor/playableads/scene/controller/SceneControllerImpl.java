/*
 * Builds, from one PlayableAD, a SceneViewStuff with one view frame per scene and a
 * SceneVideoStuff holding the video frames whose files exist on disk, then launches
 * BeldedorPlayableActivity with both as intent extras. load() fills the shared fields name,
 * viewStuff, videoStuff and loaded, which show(), release() and isReady() read, so load() must run
 * before the others. isReady() also checks the ad's resource folder on disk, so its answer can
 * change after load() as files appear or disappear.
 */
package com.beldedor.playableads.scene.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldedor.playableads.engine.ResourcePaths;
import com.beldedor.playableads.scene.models.PlayableAD;
import com.beldedor.playableads.scene.models.Scene;
import com.beldedor.playableads.scene.player.SceneVideoFrame;
import com.beldedor.playableads.scene.player.SceneVideoStuff;
import com.beldedor.playableads.scene.player.SceneVideoTimeLine;
import com.beldedor.playableads.scene.view.AudioFrame;
import com.beldedor.playableads.scene.view.BeldedorPlayableActivity;
import com.beldedor.playableads.scene.view.SceneViewFrame;
import com.beldedor.playableads.scene.view.SceneViewStuff;
import com.beldedor.playableads.storage.ContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a PlayableAD into the view and video bundles handed to BeldedorPlayableActivity; isReady()
 * stays false until load() has finished.
 */
public class SceneControllerImpl implements SceneController {
    /**
     * Ad name, used by isReady() to locate the resource folder; null until load() runs.
     */
    private String name;
    private boolean loaded = false;
    private SceneViewStuff viewStuff;
    private SceneVideoStuff videoStuff;

    @Override
    public void load(PlayableAD playableAD) {
        name = playableAD.name;
        videoStuff = new SceneVideoStuff();

        // Video frames and view frames are collected separately: a scene adds a video frame only
        // if its video file exists, but always adds one view frame, so the two lists can differ in
        // length.
        List<SceneVideoFrame> sceneVideoFrames = new ArrayList<>();
        List<SceneViewFrame> sceneViewFrames = new ArrayList<>();
        List<Scene> scenes = playableAD.scenes;
        // A null scene list leaves both lists empty, giving an empty timeline and no view frames.
        if (scenes != null) {
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = scenes.get(i);

                //video
                String videoName = scene.videoName;
                if (!TextUtils.isEmpty(videoName)) {
                    File videoFile = new File(ResourcePaths.resolvePath(playableAD.name, scene.videoName));
                    // A scene whose video file is missing gets no video frame, but its view frame
                    // is still built below.
                    if (videoFile.exists()) {
                        // negativeNextId is true only when nextId is below zero, e.g. -1 gives true
                        // and 0 gives false.
                        SceneVideoFrame sceneVideoFrame = new SceneVideoFrame();
                        sceneVideoFrame.loop = scene.loop;
                        // index is the scene's position in playableAD.scenes, not in
                        // sceneVideoFrames; for example, if scene 0 has no video, the first video
                        // frame gets index 1.
                        sceneVideoFrame.index = i;
                        sceneVideoFrame.negativeNextId = scene.nextId < 0;
                        sceneVideoFrame.videoPath = ResourcePaths.resolvePath(playableAD.name, scene.videoName);
                        sceneVideoFrame.id = scene.id;
                        sceneVideoFrame.adName = playableAD.name;
                        sceneVideoFrames.add(sceneVideoFrame);
                    }
                }

                SceneViewFrame sceneViewFrame = new SceneViewFrame();
                //audio
                List<AudioFrame> audioFrames = new ArrayList<>();
                String audioName = scene.audioName;
                // Each view frame's audio list holds at most one entry, present only when the
                // scene names an audio file that exists; its looping follows the scene's loop
                // flag, as the video's does.
                if (!TextUtils.isEmpty(audioName)) {
                    File audioFile = new File(ResourcePaths.resolvePath(playableAD.name, scene.audioName));
                    if (audioFile.exists()) {
                        AudioFrame audioFrame = new AudioFrame();
                        audioFrame.path = ResourcePaths.resolvePath(playableAD.name, scene.audioName);
                        audioFrame.looping = scene.loop;
                        audioFrames.add(audioFrame);
                    }
                }
                sceneViewFrame.audios = audioFrames;

                sceneViewFrame.id = scene.id;
                sceneViewFrame.nextId = scene.nextId;
                //images
                sceneViewFrame.images = scene.images;
                sceneViewFrame.showBanner = scene.bannerShowing;
                sceneViewFrame.playBackgroundMusic = scene.bgmPlaying;
                sceneViewFrame.touchableAreas = scene.touchableAreas;
                sceneViewFrames.add(sceneViewFrame);
            }
        }

        // The same list object is passed to the timeline and to videoStuff.
        SceneVideoTimeLine videoTimeLine = new SceneVideoTimeLine(sceneVideoFrames);
        videoStuff.setVideoFrames(sceneVideoFrames);
        videoStuff.setTimeLine(videoTimeLine);

        viewStuff = new SceneViewStuff();
        viewStuff.setClickUrls(playableAD.clickUrls);
        viewStuff.setImpressionUrls(playableAD.impressionUrls);
        viewStuff.setMinWatchSeconds(playableAD.minWatchSeconds);
        // skipDelay feeds the timer seconds and closeDelay the close countdown; the names differ
        // between the model and the view bundle.
        viewStuff.setTimerSeconds(playableAD.skipDelay);
        viewStuff.setCloseCountdown(playableAD.closeDelay);
        viewStuff.setFrames(sceneViewFrames);
        viewStuff.setVideo(videoStuff);
        viewStuff.setBanner(playableAD.banner);
        // The base path is the ad name, the same key passed to ResourcePaths for every file above.
        viewStuff.setBasePath(playableAD.name);
        viewStuff.setClickUrl(playableAD.landingUrl);
        viewStuff.setOrientation(playableAD.orientation);

        // The background music frame is always set; its path stays unset when the ad's audio has
        // no file name.
        AudioFrame bgMusicFrame = new AudioFrame();
        if (!TextUtils.isEmpty(playableAD.audio.fileName)) {
            bgMusicFrame.path = ResourcePaths.resolvePath(playableAD.name, playableAD.audio.fileName);
        }
        viewStuff.setAudio(bgMusicFrame);

        // Set only after every bundle is built, so an exception above leaves the flag as it was.
        loaded = true;
    }

    @Override
    public void show() {
        Context context = ContextHolder.getInstance().getContext();
        // Without a context, nothing is launched and no error is reported.
        if (context != null) {
            Intent intent = new Intent(context, BeldedorPlayableActivity.class);
            // Both extras are null if load() has not run.
            intent.putExtra("sceneViewStuff", viewStuff);
            intent.putExtra("sceneVideoStuff", videoStuff);
            // NEW_TASK is needed because the held context may not be an Activity, and Android
            // requires it when starting an activity from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void release() {
        // Both bundles are created only in load(), so calling this first throws a
        // NullPointerException.
        viewStuff.release();
        videoStuff.release();
    }

    @Override
    public boolean isReady() {
        // a leftover temp folder means the resources are still being prepared
        String tempPath = ResourcePaths.getResourceDir(name) + File.separator + "temp" + File.separator + name;
        File tempDir = new File(tempPath);
        // All three must hold: the resource folder exists, load() has finished, and no temp folder
        // remains.
        return (new File(ResourcePaths.getResourceDir(name)).exists()) && loaded && !tempDir.exists();
    }
}
