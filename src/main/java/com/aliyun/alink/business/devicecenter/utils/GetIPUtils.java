/*
 * Finds the first non-loopback IPv4 address on wlan0 or eth0 for the requested network type, and
 * keeps it per type in static fields for ten minutes. getIpAddress returns null in several cases:
 * the app is in the background, the type is neither WLAN nor ETHERNET, the interface is missing,
 * it has no such address, or a lookup throws. clearIpCacheOnNetworkChanged resets every cached
 * address and time, so the next call reads the interface again.
 */
package com.aliyun.alink.business.devicecenter.utils;

import com.aliyun.alink.business.devicecenter.log.ALog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class GetIPUtils {
    /**
     * Set only by getIpAddress after a successful lookup and reset by
     * clearIpCacheOnNetworkChanged.
     */
    public static InetAddress wlanIpAddress;
    public static InetAddress ethernetIpAddress;
    /**
     * A value of 0 means no cache. Each type also keeps its own cache time, so caching one type
     * does not extend how long the other type's cached address is served.
     */
    public static long lastCacheTime = 0;
    private static long lastWlanCacheTime = 0;
    private static long lastEthernetCacheTime = 0;
    /**
     * 10 × 60 × 1000 = 600000 ms.
     */
    private final static long CACHE_DURATION = 10 * 60 * 1000; // 10分钟
    
    /**
     * 清除IP缓存（用于网络变化时）
     */
    public static void clearIpCacheOnNetworkChanged() {
        // Resetting the times to 0 makes currentTime minus the time far exceed CACHE_DURATION, so
        // the cache check fails even before the addresses are read.
        wlanIpAddress = null;
        ethernetIpAddress = null;
        lastCacheTime = 0;
        lastWlanCacheTime = 0;
        lastEthernetCacheTime = 0;
    }

    // 获取NetworkInterface上面的ip(ipv4)
    public static InetAddress getIpAddress(WifiManagerUtil.NetworkType networkType){
        ALog.d("GetIPUtils", "dc getIpAddress() optimized version with cache");
        
        try {
            // This check comes before the cache, so even a fresh cached address is withheld while
            // the app is in the background.
            if (AppUtils.isAppBackground(ContextHolder.getInstance().getAppContext())) {
                ALog.i("GetIPUtils", "getIpAddress(), app is not in foreground, return null");
                return null;
            }
            
            // 检查缓存
            long currentTime = System.currentTimeMillis();
            // Example: WLAN is cached at minute 0 and ETHERNET at minute 9; at minute 11 the
            // shared time is 2 minutes old and passes, but the WLAN time is 11 minutes old, so
            // WLAN is looked up again while ETHERNET is still served from the cache.
            if (currentTime - lastCacheTime < CACHE_DURATION) {
                if (networkType == WifiManagerUtil.NetworkType.WLAN && wlanIpAddress != null
                        && currentTime - lastWlanCacheTime < CACHE_DURATION) {
                    ALog.d("GetIPUtils", "getIpAddress(), return cached wlan ip");
                    return wlanIpAddress;
                } else if (networkType == WifiManagerUtil.NetworkType.ETHERNET && ethernetIpAddress != null
                        && currentTime - lastEthernetCacheTime < CACHE_DURATION) {
                    ALog.d("GetIPUtils", "getIpAddress(), return cached ethernet ip");
                    return ethernetIpAddress;
                }
            }
            
            String nicName = null;
            if (networkType == WifiManagerUtil.NetworkType.WLAN){
                nicName = "wlan0";
            } else if (networkType == WifiManagerUtil.NetworkType.ETHERNET){
                nicName = "eth0";
            }
            // Other network types return null here without touching the cache.
            if (nicName == null) {
                return null;
            }
            
            NetworkInterface networkInterface = NetworkInterface.getByName(nicName);
            if (networkInterface == null) {
                ALog.w("GetIPUtils", "Network interface " + nicName + " not found");
                return null;
            }
            
            Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
            while (inetAddresses.hasMoreElements()) {
                InetAddress inetAddress = inetAddresses.nextElement();
                // Loopback and IPv6 addresses are skipped, and the first IPv4 address in the
                // interface's enumeration order wins.
                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                    // 缓存结果
                    if (networkType == WifiManagerUtil.NetworkType.WLAN) {
                        wlanIpAddress = inetAddress;
                        lastWlanCacheTime = currentTime;
                    } else if (networkType == WifiManagerUtil.NetworkType.ETHERNET) {
                        ethernetIpAddress = inetAddress;
                        lastEthernetCacheTime = currentTime;
                    }
                    // Stamped on every successful lookup of either type; it only gates the cache
                    // check, and the per-type times decide freshness.
                    lastCacheTime = currentTime;
                    return inetAddress;
                }
            }
        } catch (SocketException ex) {
            // Exceptions are logged at debug level and fall through to null, leaving any cached
            // values unchanged.
            ALog.d("GetIPUtils","SocketException: " + ex.toString());
        } catch (Exception ex) {
            ALog.d("GetIPUtils","Exception: " + ex.toString());
        }
        // This is also reached when the interface has no non-loopback IPv4 address; a null result
        // is never cached, so the next call queries the interface again.
        return null;
    }
}
