/*
 * Builds a licence for the cast product with a current time window but a made-up checksum. It
 * checks that the licence is not valid, and that activating it answers null to the callback within
 * 30 s and leaves the licence still invalid.
 */
package at.lineapp.lineapplib.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.lineapp.lineapplib.Product;

import org.junit.Test;

import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class LicenseTest {

    static License forged() {
        License license = new License(Product.CAST);
        license.deviceId("device-1");
        license.bookingCode("code-1");
        // The window opened one second ago and closes a day later (86400000 ms), so the time
        // window alone would not make it invalid.
        long now = System.currentTimeMillis();
        license.lastActivation(now - 1000);
        license.validFrom(now - 1000);
        license.validTo(now + 86400000L);
        license.checksum(Base64.getEncoder().encodeToString(new byte[128]));
        return license;
    }

    @Test
    public void aForgedLicenceIsRefusedWithinItsTimeWindow() {
        assertFalse(forged().isValid());
    }

    @Test
    public void activationWithoutALicenceServerAnswersNullAndKeepsTheLicence() throws Exception {
        License license = forged();
        CountDownLatch answered = new CountDownLatch(1);
        // The reference starts out holding the licence itself, so a null afterwards can only come
        // from the callback.
        AtomicReference<License> answer = new AtomicReference<>(license);

        license.activate(update -> {
            answer.set(update);
            answered.countDown();
        });

        // Waits up to 30 s for the callback to be called.
        assertTrue(answered.await(30, TimeUnit.SECONDS));
        assertNull(answer.get());
        assertFalse(license.isValid());
    }
}
