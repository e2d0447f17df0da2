/*
 * Checks a License locally and refreshes it from a server. isValid() joins the license fields with
 * commas into a payload and verifies the checksum as a signature over it through SignatureHandler.
 * Only if that check passes does it compare the timestamps with the current time. activate()
 * fetches license JSON over HTTP on a new thread, parses it with Gson and merges it into the
 * target. It then calls the listener, passing null when nothing was parsed.
 */
package at.lineapp.lineapplib.licensing;

import at.lineapp.lineapplib.security.SignatureHandler;

import com.google.gson.Gson;

import java.util.Date;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public final class LicenseManager {

    public interface ILicenseListener {
        void onValidated(License license);
    }

    private static Gson gson = new Gson();

    public static boolean isValid(License license) {//id, code, validTo, validFrom, lastActivation
        boolean signatureValid = false;

        if (license != null) {
            // The field order must match the signed text: id, code, validTo, validFrom,
            // lastActivation. For example "abc,x1,200,100,150" is lowercased before it is checked.
            String payload = license.deviceId() + "," + license.bookingCode() + "," + license.validTo() + "," + license.validFrom() + "," + license.lastActivation();
            String signature = license.checksum();

            signatureValid = SignatureHandler.isValidSignature(payload.toLowerCase(), signature);
        }

        if (signatureValid) {
            boolean timeValid = false;

            if (license != null) {
                Long current = new Date().getTime();
                // The license is valid only when now lies within [validFrom, validTo] and
                // lastActivation is not later than now; with now=150, the values 100, 200 and 150
                // pass.
                timeValid = (license.lastActivation() <= current) && (license.validFrom() <= current) && (license.validTo() >= current);
            }

            return timeValid;
        } else {
            return false;
        }
    }

    protected static void activate(final License target, final ILicenseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                License update = null;

                try {
                    Connection.Response page = Jsoup.connect("https://booking.licensing.example/api/licence/" +
                            "?id=" + target.deviceId() +
                            "&code=" + target.bookingCode() +
                            "&type=" + target.product() +
                            "&ts=" + Long.toString(System.currentTimeMillis())
                    ).ignoreContentType(true).execute();

                    update = parseLicense(page.body());
                    if (update != null) {
                        target.update(update);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Because this call sits in finally, the listener is called once whether the
                    // request succeeded or threw, and it runs on the background thread rather than
                    // the caller's thread.
                    listener.onValidated(update);
                }
            }
        }).start();
    }

    private static License parseLicense(String json) {
        License value = null;
        try {
            value = gson.fromJson(json, License.class);
        } catch (Exception e) {
        }

        return value;
    }

}
