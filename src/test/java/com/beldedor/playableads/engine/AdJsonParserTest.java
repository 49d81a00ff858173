/*
 * Tests AdJsonParser.parseMetaData, which maps the config JSON onto MetaData, its PlayableAD list,
 * and their scenes and images. The tests pin which key fills which field, show that any key may be
 * missing, and show that one bad entry drops the whole ads list.
 */
package com.beldedor.playableads.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldedor.playableads.scene.models.Image;
import com.beldedor.playableads.scene.models.MetaData;
import com.beldedor.playableads.scene.models.PlayableAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdJsonParserTest {

    /**
     * Single quotes become double ones so JSON can be written inline, which means values here must
     * hold no apostrophe.
     */
    private static MetaData parse(String json) {
        return AdJsonParser.parseMetaData(json.replace('\'', '"'));
    }

    @Test
    public void everyKeyIsOptional() {
        // A missing ads key gives an empty list, but missing keys inside an ad leave null, or 0
        // for ttl.
        assertEquals(Collections.emptyList(), parse("{}").ads);
        PlayableAD ad = parse("{'ads':[{}]}").ads.get(0);
        assertNull(ad.name);
        assertNull(ad.scenes);
        assertNull(ad.clickUrls);
        assertEquals(0, ad.ttl);
    }

    @Test
    public void readsValuesUnderTheirKeys() {
        // Keys differ from fields: minTimes, maxTimes and rewardTimes fill closeDelay, skipDelay
        // and minWatchSeconds, and an image's image key, not name, fills name.
        MetaData meta = parse("{'log_level':2,'productId':4,'channelId':9,'ads':[{'ttl':60,'resourceSize':'77',"
                + "'impressionLogUrl':['i1','i2'],'clickLogUrl':['c1'],'minTimes':1,'maxTimes':2,'rewardTimes':3,"
                + "'scenes':[{'identity':7,'nextScene':-2,'images':[{'x':0.1,'y':0.2,'w':0.3,'h':0.4,'name':'a','image':'b'}]}]}]}");
        assertEquals(2, meta.logLevel);
        assertEquals(4, meta.productId);
        assertEquals(9, meta.channelId);
        PlayableAD ad = meta.ads.get(0);
        assertEquals(Arrays.asList("i1", "i2"), ad.impressionUrls);
        assertEquals(Arrays.asList("c1"), ad.clickUrls);
        assertEquals("77", ad.resourceSize);
        assertEquals(60, ad.ttl);
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(ad.closeDelay, ad.skipDelay, ad.minWatchSeconds));
        assertEquals(-2, ad.scenes.get(0).nextId);
        Image image = ad.scenes.get(0).images.get(0);
        assertEquals(Arrays.asList(0.1, 0.2, 0.3, 0.4), Arrays.asList(image.posX, image.posY, image.width, image.height));
        assertEquals("b", image.name);
    }

    @Test
    public void aBadEntryLeavesNoAds() {
        // A number among the ads, or a banner given as a string, nulls the whole list, while a
        // string clickLogUrl only leaves clickUrls null.
        assertNull(parse("{'ads':[{'name':'a'},5]}").ads);
        assertNull(parse("{'ads':[{'banner':'x'}]}").ads);
        assertTrue(parse("{'ads':[{'clickLogUrl':'x'}]}").ads.get(0).clickUrls == null);
    }
}
