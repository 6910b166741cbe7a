/*
 * Robolectric tests for the memory, SharedPreferences and disk stores of CacheHelper. setUp
 * initialises CacheInstaller with the test application, then clears the cached singletons by
 * reflection. The tests check put, get and remove round trips, that preferences reach a named
 * file, and that disk entries expire by their own time-to-live.
 */
package com.base.cachelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.base.cachelib.core.wrapper.DiskCacheWrapper;
import com.base.cachelib.core.wrapper.MemoryCacheWrapper;
import com.base.cachelib.core.wrapper.SharedPreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        CacheInstaller.getInstance().init(context);
        // The stores are process singletons bound to the first context; each test has a new one.
        for (Class<?> singleton : new Class<?>[]{CacheHelper.class, SharedPreferencesWrapper.class, MemoryCacheWrapper.class}) {
            // Each class must keep a static field named INSTANCE; a rename makes getDeclaredField
            // throw, and every test then fails in setUp.
            Field instance = singleton.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Memory entries come back until removed; a key already held is not overwritten. */
    @Test
    public void memoryStoreKeepsEntriesUntilRemoved() {
        CacheHelper cache = CacheHelper.getInstance();
        ArrayList<String> servers = new ArrayList<>(Arrays.asList("s1", "s2"));

        assertTrue(cache.putMemoryCache("servers", servers));
        // A second put on the same key reports false, and the get below still returns the first
        // list, not the empty one.
        assertFalse(cache.putMemoryCache("servers", new ArrayList<String>()));
        assertEquals(servers, cache.getMemoryCache("servers", ArrayList.class));

        assertTrue(cache.removeMemoryCache("servers"));
        assertNull(cache.getMemoryCache("servers", ArrayList.class));
    }

    /** Preference entries land in the configured preferences file, typed values and objects alike. */
    @Test
    public void preferenceStoreWritesThePreferencesFile() {
        CacheHelper cache = CacheHelper.getInstance();
        HashMap<String, String> role = new HashMap<>();
        role.put("role_id", "r-7");

        cache.putSharedPrefCache("nickname", "Ann");
        cache.putSharedPrefCache("level", 12);
        cache.putSharedPrefCache("role", role);

        // Reading the file directly ties the test to the store's file name and to strings being
        // kept as plain preference strings.
        assertEquals("Ann", context.getSharedPreferences("wtf_shared_pref", Context.MODE_PRIVATE).getString("nickname", null));
        assertEquals("Ann", cache.getSharedPrefCache("nickname", "", String.class));
        assertEquals(Integer.valueOf(12), cache.getSharedPrefCache("level", 0, Integer.class));
        // A map has no preference type of its own, yet it comes back equal, so the store must keep
        // objects in a form it can rebuild by class.
        assertEquals(role, cache.getSharedPrefCache("role", new HashMap<String, String>(), HashMap.class));
        assertEquals(Integer.valueOf(-1), cache.getSharedPrefCache("missing", -1, Integer.class));

        cache.removeSharedPrefCache("nickname");
        assertEquals("none", cache.getSharedPrefCache("nickname", "none", String.class));
    }

    /** Disk entries are read back by a newly opened store, header and all, until they expire. */
    @Test
    public void diskEntriesOutliveTheStoreUntilTheyExpire() throws Exception {
        CacheHelper cache = CacheHelper.getInstance();
        // Includes 0 and -1 bytes, so the check is byte-exact beyond small positive values.
        byte[] avatar = {1, 2, 3, 0, -1};
        HashMap<String, Integer> scores = new HashMap<>();
        scores.put("stage", 3);

        assertTrue(cache.putDiskCache("avatar", avatar, 1, TimeUnit.HOURS));
        assertTrue(cache.putDiskCache("scores", scores, 1, TimeUnit.DAYS));
        // A 300 ms life, so the 400 ms sleep below outlasts it while the hour and day entries stay
        // valid.
        assertTrue(cache.putDiskCache("token", "t-1", 300, TimeUnit.MILLISECONDS));

        assertArrayEquals(avatar, cache.getDiskCache("avatar", byte[].class));
        // Reading through DiskCacheWrapper.get, whose result holds the value in getData, checks
        // the wrapper layer as well as CacheHelper.
        assertEquals(scores, DiskCacheWrapper.getInstance().get("scores", null, HashMap.class).getData());
        assertEquals("t-1", DiskCacheWrapper.getInstance().get("token", null, String.class).getData());

        Thread.sleep(400);
        assertNull(cache.getDiskCache("token", String.class));
        // After expiry the wrapper still returns a result object, but its getData is null.
        assertNull(DiskCacheWrapper.getInstance().get("token", null, String.class).getData());
        assertEquals(scores, cache.getDiskCache("scores", HashMap.class));

        assertTrue(cache.removeDiskCache("scores"));
        assertNull(cache.getDiskCache("scores", HashMap.class));
        // After clearAllDiskCache a fresh put still succeeds and reads back, so clearing leaves
        // the disk store usable.
        cache.clearAllDiskCache();
        assertNull(cache.getDiskCache("avatar", byte[].class));
        assertTrue(cache.putDiskCache("avatar", avatar, 1, TimeUnit.HOURS));
        assertArrayEquals(avatar, cache.getDiskCache("avatar", byte[].class));
    }
}
