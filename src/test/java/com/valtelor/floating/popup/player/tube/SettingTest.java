/*
 * Exercises the setting table class against the seeded Backendless table, which starts with one
 * row holding release 1 and gecisGosterim 4. It covers the blocking calls and the callback calls
 * that answer through a Future on the main looper. It also covers faults rethrown by Future.get
 * and the no-argument async calls that throw on Android.
 */
package com.valtelor.floating.popup.player.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.backendless.Backendless;
import com.backendless.BackendlessCollection;
import com.backendless.exceptions.BackendlessException;
import com.backendless.persistence.BackendlessDataQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
        // as MainActivity does before its first data call
        Backendless.initApp(RuntimeEnvironment.getApplication(), "YOUR_BACKENDLESS_APP_ID", "YOUR_BACKENDLESS_SECRET_KEY", "v1");
    }

    @Test
    public void blockingFormsSaveFindAndRemoveRows() {
        setting first = setting.findFirst();
        assertEquals(Integer.valueOf(1), first.getRelease());
        assertEquals(Integer.valueOf(4), first.getGecisGosterim());

        setting added = new setting();
        added.setRelease(0);
        added.setAdType(2);
        added.setReturnAd(1);
        added.setGecisGosterim(3);
        // save returns the stored row with objectId and created filled in, so the result replaces
        // the local object.
        added = added.save();
        assertNotNull(added.getObjectId());
        assertNotNull(added.getCreated());
        assertEquals(added.getObjectId(), setting.findLast().getObjectId());
        assertEquals(Integer.valueOf(2), setting.findById(added.getObjectId()).getAdType());

        // The where clause matches only the added row, because the seeded row has release 1.
        BackendlessCollection<setting> found = setting.find(new BackendlessDataQuery("release = 0 and adType = 2"));
        assertEquals(1, found.getData().size());
        assertEquals(added.getObjectId(), found.getData().get(0).getObjectId());

        added.setAdType(1);
        // Saving a row that already has an objectId updates that same row and fills in updated.
        added = added.save();
        assertNotNull(added.getUpdated());
        assertEquals(Integer.valueOf(1), setting.findById(added.getObjectId()).getAdType());

        assertNotNull(added.remove());
        // After remove, findLast falls back to the seeded row.
        assertEquals(first.getObjectId(), setting.findLast().getObjectId());
    }

    /** Hands the app's Future to the SDK as its callback and waits for the answer on the main looper. */
    private static <T> T answer(Future<T> future) throws Exception {
        // The SDK delivers callbacks on the main looper, which only runs when idled, so this pumps
        // it until the Future completes and fails after 10 seconds; get then returns the value or
        // throws the fault.
        StandIns.idleUntil(future::isComplete);
        return future.get();
    }

    @Test
    public void callbackFormsAnswerOnTheMainLooper() throws Exception {
        setting added = new setting();
        added.setRelease(0);
        added.setAdType(2);
        Future<setting> saved = new Future<setting>();
        added.saveAsync(saved);
        added = answer(saved);
        assertNotNull(added.getObjectId());

        Future<setting> byId = new Future<setting>();
        setting.findByIdAsync(added.getObjectId(), byId);
        assertEquals(Integer.valueOf(2), answer(byId).getAdType());
        Future<setting> last = new Future<setting>();
        setting.findLastAsync(last);
        assertEquals(added.getObjectId(), answer(last).getObjectId());
        Future<setting> first = new Future<setting>();
        setting.findFirstAsync(first);
        assertEquals(Integer.valueOf(1), answer(first).getRelease());
        Future<BackendlessCollection<setting>> found = new Future<BackendlessCollection<setting>>();
        setting.findAsync(new BackendlessDataQuery("adType = 2"), found);
        assertEquals(added.getObjectId(), answer(found).getData().get(0).getObjectId());

        Future<Long> removed = new Future<Long>();
        added.removeAsync(removed);
        assertNotNull(answer(removed));
        // With the added row removed, only the seeded row is left, so the total is 1.
        assertEquals(1, setting.find(new BackendlessDataQuery()).getTotalObjects());
    }

    @Test
    public void futureGetThrowsTheFaultsCodeAndMessage() throws Exception {
        Future<setting> missing = new Future<setting>();
        // An id with no row makes the SDK report a fault, which Future.get rethrows as a
        // BackendlessException carrying the fault's code and a message that names the id.
        setting.findByIdAsync("NO-SUCH-ID", missing);
        try {
            answer(missing);
            fail("a fault was expected");
        } catch (BackendlessException e) {
            assertTrue(missing.isFault());
            assertEquals("1000", e.getCode());
            assertTrue(e.getMessage().contains("NO-SUCH-ID"));
        }
    }

    @Test
    public void futureFormsAreRestrictedOnAndroid() {
        final setting row = setting.findFirst();
        // Each no-argument async form is expected to throw rather than return; the callback forms
        // in the test above are the ones that work.
        assertThrows(UnsupportedOperationException.class, () -> row.saveAsync());
        assertThrows(UnsupportedOperationException.class, () -> row.removeAsync());
        assertThrows(UnsupportedOperationException.class, () -> setting.findByIdAsync(row.getObjectId()));
        assertThrows(UnsupportedOperationException.class, () -> setting.findFirstAsync());
        assertThrows(UnsupportedOperationException.class, () -> setting.findLastAsync());
        assertThrows(UnsupportedOperationException.class, () -> setting.findAsync(new BackendlessDataQuery()));
    }
}
