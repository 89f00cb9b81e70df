/*
 * Finds the IPv4 address of the wlan0 or eth0 interface for a network type and keeps each result
 * in static fields for up to ten minutes. getIpAddress returns null while the app is in the
 * background. Otherwise it returns a fresh cached address, or reads the named interface and stores
 * what it finds. clearIpCacheOnNetworkChanged resets every cached address and timestamp, so the
 * next call reads the interface again. All of this state is static and shared by every caller.
 */
package com.aliyun.alink.linksdk.tmp.utils;

import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class GetIPUtils {
    public static final String TAG = "GetIPUtils";

    // Cache for IP addresses to avoid frequent lookups
    public static InetAddress cachedWlanIp = null;
    public static InetAddress cachedEthernetIp = null;
    /**
     * Time of the latest store of either address. It stays 0 until the first successful lookup, so
     * the first call always skips the cache.
     */
    public static long lastCacheTime = 0;
    private static long lastWlanCacheTime = 0;
    private static long lastEthernetCacheTime = 0;
    /**
     * 600,000 ms. A cached address is returned only when both the shared timestamp and its own
     * per-type timestamp are younger than this.
     */
    public static final long CACHE_TIMEOUT = 10 * 60 * 1000; // 10 minutes

    /**
     * Clear IP cache when network changes
     * Call this method when WiFi SSID changes or network connection state changes
     */
    public static void clearIpCacheOnNetworkChanged() {
        cachedWlanIp = null;
        cachedEthernetIp = null;
        lastCacheTime = 0;
        lastWlanCacheTime = 0;
        lastEthernetCacheTime = 0;
    }

    public static InetAddress getIpAddress(WifiManagerUtil.NetworkType networkType) {
        ALog.d(TAG, "dc getIpAddress() optimized version with cache");

        try {
            // Check if app is in background - skip network operations if not in foreground
            if (AppUtils.isAppBackground(TmpSdk.getContext())) {
                ALog.i(TAG, "getIpAddress(), app is not in foreground, return null");
                return null;
            }

            long currentTime = System.currentTimeMillis();

            // Check if we have a valid cached IP address
            if (currentTime - lastCacheTime < CACHE_TIMEOUT) {
                // Example: WLAN cached at 0 min and Ethernet cached at 5 min leave lastCacheTime
                // at 5. A WLAN call at 12 min passes the shared check (7 < 10) but fails its own
                // (12 ≥ 10), so it reads wlan0 again.
                if (networkType == WifiManagerUtil.NetworkType.WLAN && null != cachedWlanIp
                        && currentTime - lastWlanCacheTime < CACHE_TIMEOUT) {
                    ALog.d(TAG, "getIpAddress(), return cached wlan ip");
                    return cachedWlanIp;
                }

                if (networkType == WifiManagerUtil.NetworkType.ETHERNET && null != cachedEthernetIp
                        && currentTime - lastEthernetCacheTime < CACHE_TIMEOUT) {
                    ALog.d(TAG, "getIpAddress(), return cached ethernet ip");
                    return cachedEthernetIp;
                }
            }

            String interfaceName = null;

            if (networkType == WifiManagerUtil.NetworkType.WLAN) {
                interfaceName = "wlan0";
            } else if (networkType == WifiManagerUtil.NetworkType.ETHERNET) {
                interfaceName = "eth0";
            }

            // Network types other than WLAN and ETHERNET have no interface name and get null
            // without any lookup.
            if (null == interfaceName) {
                return null;
            }

            // Get network interface by name directly instead of enumerating all interfaces
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface == null) {
                ALog.w(TAG, "Network interface " + interfaceName + " not found");
                return null;
            }

            // Get IP address from the specific interface
            Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();
            while (inetAddressEnumeration.hasMoreElements()) {
                InetAddress inetAddress = inetAddressEnumeration.nextElement();
                // Only the first address that is neither loopback nor IPv6 is cached and returned.
                // If none qualifies, the loop ends and null is returned with the cache unchanged.
                if (!inetAddress.isLoopbackAddress()) {
                    // Filter out IPv6 addresses
                    if (inetAddress instanceof Inet4Address) {
                        // Cache the result
                        if (networkType == WifiManagerUtil.NetworkType.WLAN) {
                            cachedWlanIp = inetAddress;
                            lastWlanCacheTime = currentTime;
                        } else if (networkType == WifiManagerUtil.NetworkType.ETHERNET) {
                            cachedEthernetIp = inetAddress;
                            lastEthernetCacheTime = currentTime;
                        }
                        lastCacheTime = currentTime;
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            ALog.d(TAG, "SocketException: " + ex.toString());
        } catch (Exception e) {
            ALog.d(TAG, "Exception: " + e.toString());
        }
        return null;
    }
}
