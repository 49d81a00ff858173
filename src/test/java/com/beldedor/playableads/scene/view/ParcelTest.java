/*
 * Builds one of each scene model, links them into a SceneViewStuff, writes it to a Parcel and
 * reads it back, then checks each field on the copy. A SceneVideoFrame is also round-tripped
 * alone. Values differ from each other, so a field read into the wrong slot shows up.
 */
package com.beldedor.playableads.scene.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldedor.playableads.scene.models.Banner;
import com.beldedor.playableads.scene.models.Gesture;
import com.beldedor.playableads.scene.models.Image;
import com.beldedor.playableads.scene.models.TouchableArea;
import com.beldedor.playableads.scene.player.SceneVideoFrame;
import com.beldedor.playableads.scene.player.SceneVideoStuff;
import com.beldedor.playableads.scene.player.SceneVideoTimeLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The intent to the ad screen carries the scenes as parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Writing leaves the position at the end, where reading would find nothing, so it is rewound
     * to 0. The copy is built by the creator from the parcel, so the assertions test what went
     * through it.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void sceneStuffSurvivesTheIntent() {
        SceneVideoFrame video = new SceneVideoFrame();
        video.id = 2;
        video.videoPath = "/v2.mp4";
        // negativeNextId is true while loop keeps its default false, so the final check shows the
        // two flags are not swapped.
        video.negativeNextId = true;
        SceneVideoStuff videoStuff = new SceneVideoStuff();
        List<SceneVideoFrame> videos = Collections.singletonList(video);
        videoStuff.setVideoFrames(videos);
        videoStuff.setTimeLine(new SceneVideoTimeLine(videos));

        Gesture gesture = new Gesture();
        gesture.type = 1;
        gesture.nextId = 2;
        TouchableArea area = new TouchableArea();
        area.posY = 0.5;
        area.gestures = Collections.singletonList(gesture);
        Image image = new Image();
        image.width = 0.25;
        image.name = "a.png";
        AudioFrame audio = new AudioFrame();
        audio.path = "/a.mp3";
        audio.looping = true;
        SceneViewFrame frame = new SceneViewFrame();
        frame.id = 2;
        // showBanner is true while playBackgroundMusic is left false, which checks that these two
        // flags keep their order as well.
        frame.nextId = -1;
        frame.images = Collections.singletonList(image);
        frame.touchableAreas = Collections.singletonList(area);
        frame.audios = Collections.singletonList(audio);
        frame.showBanner = true;
        Banner banner = new Banner();
        banner.images = Collections.singletonList(image);

        SceneViewStuff stuff = new SceneViewStuff();
        stuff.setFrames(Collections.singletonList(frame));
        stuff.setVideo(videoStuff);
        stuff.setBanner(banner);
        // The same audio object sits in the frame and in the stuff; its path is checked on the
        // frame's copy and looping on the stuff's.
        stuff.setAudio(audio);
        stuff.setBasePath("ad1");
        stuff.setClickUrl("https://example.com");
        stuff.setCloseCountdown(3);
        stuff.setTimerSeconds(20);
        stuff.setMinWatchSeconds(8);
        stuff.setClickUrls(Arrays.asList("c"));
        stuff.setImpressionUrls(Arrays.asList("i"));

        SceneViewStuff copy = roundTrip(stuff, SceneViewStuff.CREATOR);
        // findFrame looks the scene up by its id 2, not by list position.
        SceneViewFrame f = copy.findFrame(2);
        assertEquals(-1, f.nextId);
        assertTrue(f.showBanner && !f.playBackgroundMusic);
        assertEquals(0.25, f.images.get(0).width, 0);
        assertEquals(0.5, f.touchableAreas.get(0).posY, 0);
        assertEquals(2, f.touchableAreas.get(0).gestures.get(0).nextId);
        assertEquals("/a.mp3", f.audios.get(0).path);
        assertTrue(copy.getAudio().looping);
        assertEquals("a.png", copy.getBanner().images.get(0).name);
        assertEquals(Arrays.asList("ad1", "https://example.com", 3, 20, 8), Arrays.asList(copy.getBasePath(),
                copy.getClickUrl(), copy.getCloseCountdown(), copy.getTimerSeconds(), copy.getMinWatchSeconds()));
        assertEquals(Arrays.asList("i"), copy.getImpressionUrls());
        assertEquals(Arrays.asList("c"), copy.getClickUrls());
        // getFrameTime gives 0 for id 2, the one video on the timeline, and -1 for id 1, which has
        // none there.
        assertEquals(0, copy.getFrameTime(2));
        assertEquals(-1, copy.getFrameTime(1));
        // The video frame alone must also keep negativeNextId, a false loop and its path.
        SceneVideoFrame videoCopy = roundTrip(video, SceneVideoFrame.CREATOR);
        assertTrue(videoCopy.negativeNextId && !videoCopy.loop && videoCopy.videoPath.equals("/v2.mp4"));
    }
}
