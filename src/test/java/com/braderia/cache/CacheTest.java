/*
 * Exercises the song cache through cacheCore: pushing entries into levels N and NN, eviction when
 * a level fills, and the compaction and resizing helpers. Each test builds its own core with small
 * level sizes, so the slot lists can be compared whole, with null marking a free slot. idSet is
 * static, so ids from earlier tests stay in it.
 */
package com.braderia.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.braderia.enums.CacheLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private static final CacheLevel N = CacheLevel.CACHE_N;

    /**
     * Builds a level-N entry whose image and audio names come from name, so each call gives a
     * distinct song.
     */
    private static Cache song(String name) throws Exception {
        return new Cache(name, "singer", name + ".png", name + ".mp3", "NONE", N);
    }

    @Test
    public void pushFillsLevelNInOrder() throws Exception {
        // A core taken from cacheEngins uses the full size LENG_N, so the assertions expect
        // lastLen to be LENG_N minus the two pushed entries.
        cacheCore core = new cacheEngins("test").getCacheCore();
        Cache a = core.push(song("a"), N);
        Cache b = core.push(song("b"), N);
        assertSame(a, core.cacheListN.get(0));
        assertSame(b, core.cacheListN.get(1));
        assertNotEquals(a.id, b.id);
        assertTrue(cacheCore.idSet.contains(b.id));
        assertEquals(2, core.getFreeIndex(N));
        assertEquals(cacheEngins.LENG_N - 2, core.lastLen(core.cacheListN));
    }

    @Test
    public void pushEvictsColdEntriesWhenNearlyFull() throws Exception {
        // Five slots in level N; the expected lists below show the length stays five, with freed
        // slots left as null.
        cacheCore core = new cacheCore("test", 5, 0);
        Cache cold = core.push(song("cold"), N);
        Cache hot = core.push(song("hot"), N);
        // hot reaches the use ceiling while cold keeps its default count; stale also has the
        // ceiling, but its last use is set more than MAX_N_DAY back.
        hot.used_num = cacheCore.MAX_N_USED;
        Cache stale = song("stale");
        stale.used_num = cacheCore.MAX_N_USED;
        stale.last_use -= core.toTime(cacheCore.MAX_N_DAY) + 1000;
        core.push(stale, N);
        // Pushing stale drops cold, which was not used enough, and packs the kept entries to the
        // front.
        assertEquals(Arrays.asList(hot, stale, null, null, null), core.cacheListN);
        // With hot and stale kept, pushing next drops stale for its age, and next fills index 1.
        Cache next = core.push(song("next"), N);
        assertEquals(Arrays.asList(hot, next, null, null, null), core.cacheListN);
        assertFalse(core.cacheListN.contains(cold));
    }

    @Test
    public void fullLevelsDropTheirOldestEntry() throws Exception {
        cacheCore core = new cacheCore("test", 2, 2);
        Cache a = core.push(song("a"), N);
        a.used_num = cacheCore.MAX_N_USED;
        Cache b = core.push(song("b"), N);
        b.used_num = cacheCore.MAX_N_USED;
        // a and b both sit at the use ceiling, so c displaces the oldest one, a, and the list
        // shifts left to [b, c].
        Cache c = core.push(song("c"), N);
        assertEquals(Arrays.asList(b, c), core.cacheListN);

        CacheLevel NN = CacheLevel.CACHE_NN;
        Cache x = core.push(song("x"), NN);
        assertEquals(Arrays.asList(x, null), core.cacheListNN);
        // NN follows the same rule: x, the first one in, is dropped when z arrives.
        Cache y = core.push(song("y"), NN);
        Cache z = core.push(song("z"), NN);
        assertEquals(Arrays.asList(y, z), core.cacheListNN);
    }

    @Test
    public void resizeAndCompactLevelN() throws Exception {
        cacheCore core = new cacheCore("test", 10, 0);
        core.push(song("a"), N);
        Cache b = core.push(song("b"), N);
        // Clearing slot 0 leaves a gap before b, so getFreeIndex reports 0 rather than the end of
        // the list.
        core.cacheListN.set(0, null);
        assertEquals(0, core.getFreeIndex(N));
        // resork packs entries to the front: b moves to 0, the free index becomes 1 and the length
        // stays 10.
        assertTrue(core.resork(N));
        assertSame(b, core.cacheListN.get(0));
        assertEquals(1, core.getFreeIndex(N));
        assertEquals(10, core.cacheListN.size());

        // changSize grows the list to 12 and keeps entries in place; going back to 11 is refused.
        assertTrue(core.changSize(12));
        assertEquals(12, core.cacheListN.size());
        assertSame(b, core.cacheListN.get(0));
        assertFalse(core.changSize(11));
        // slidList(1) cuts the list down to [b]; asking for 2 slots on a one-slot list returns
        // false.
        assertTrue(core.slidList(1));
        assertEquals(Arrays.asList(b), core.cacheListN);
        assertFalse(core.slidList(2));
    }
}
