/*
 * Adapts Android's WifiManager to the library's IWifiManager, handing out multicast locks wrapped
 * in AndroidMultiCastLock. Discovery code can then acquire and release them without touching
 * Android types.
 */
package at.lineapp.cast.service;

import android.net.wifi.WifiManager;

import at.lineapp.lineapplib.discovery.IWifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AndroidWifiManager implements IWifiManager {

    private WifiManager wifi;

    public AndroidWifiManager(WifiManager wifi) {
        this.wifi = wifi;
    }

    @Override
    public IMulticastLock createMulticastLock(String tag) {
        return new AndroidMultiCastLock(wifi.createMulticastLock(tag));
    }

    @Override
    public InetAddress getDefaultInterface() throws UnknownHostException {
        return null;
    }

    /**
     * Not static, so each instance also keeps a reference to its enclosing AndroidWifiManager.
     */
    class AndroidMultiCastLock implements IWifiManager.IMulticastLock {

        private WifiManager.MulticastLock lock;

        public AndroidMultiCastLock(WifiManager.MulticastLock lock) {
            this.lock = lock;
        }

        @Override
        public void acquire() {
            lock.acquire();
        }

        @Override
        public void release() {
            // Any exception from release, such as one from an unbalanced release, is caught and
            // dropped, so extra release calls do not propagate.
            try {
                lock.release();
            }
            catch (Exception e) {
                // TODO: logging
            }
        }
    }
}
