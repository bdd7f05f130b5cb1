/*
 * Gathers device and app identifiers for the SDK and keeps each one in a static field, so later
 * calls skip the lookup. getDeviceId builds an id by hashing the Wi-Fi MAC from getWifiMac and the
 * value from getImei with Md5, falling back to a random UUID. It stores the id through
 * SdkPreferences and reads it back from there before computing a new one. The MAC lookup depends
 * on the Android version: WifiManager before 6.0, a sysfs file on 6.x, and the wlan0
 * NetworkInterface from 7.0. The other getters read the channel, app version, network class and
 * Android ID from the Context.
 */
package com.obdelia.letingsdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obdelia.letingsdk.business.Md5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 用户设备hash所需要的参数
 */

public class DeviceInfo {
    /**
     * These static caches are shared by all callers in the process. A value counts as missing
     * while it is empty, so an empty result is looked up again on the next call.
     */
    private static String deviceId = "";//常用参数本地缓存

    //本地保存设备Id的key
    private static String appIdKey= "obdelia_appid";
    private static String channel = "";
    private static String imei = "";
    private static String macAddress = "";
    private static String versionName = "";
    private static String androidId = "";

    /**
     * SDK中用户设备的注册Id
     */
    public static String getDeviceId(Context context) {
        // Lookup order is memory, then the stored preference, then a newly computed id; once set,
        // the same value is returned for the rest of the process.
        if (!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }

        //获取本地对应的deviceId，不为空时使用本地的
        deviceId = SdkPreferences.getInstance().getString(appIdKey);
        if (!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }

        //从多个数据中获取唯一值
        StringBuilder deviceIdBuilder = new StringBuilder();
        String macAddress = getWifiMac(context);
        if (!TextUtils.isEmpty(macAddress)) {
            deviceIdBuilder.append(macAddress).append("-");
        }
        String imei = getImei(context);
        if (!TextUtils.isEmpty(imei)){
            deviceIdBuilder.append(imei);
        }
        if (TextUtils.isEmpty(deviceIdBuilder)){
            deviceIdBuilder.append(UUID.randomUUID().toString());
        }

        //md5处理从多个信息获取的deviceId
        deviceId = Md5.md5(deviceIdBuilder.toString());
        //对新获取的deviceId保存至本地
        SdkPreferences.getInstance().putString2(appIdKey, deviceId);

        return deviceId;
    }

    /**
     * 设备的imei（不读取，始终为空）
     */
    public static String getImei(Context context){
        if (TextUtils.isEmpty(imei)){
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = "";
            } catch (Throwable e) {
                imei = "";
                e.printStackTrace();
            }
        }
        return imei;
    }

    /**
     * 设备渠道号
     */
    public static String getChannel(Context context){
        if(TextUtils.isEmpty(channel)) {
            try {
                // Reads a string from the application's manifest meta-data. Without any meta-data
                // the call throws and is logged, leaving channel empty. A missing key makes
                // getString return null, which is returned as is and looked up again next time.
                channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
                // One raw channel value is rewritten to a shorter form before it is cached.
                if (channel != null && channel.equals("s360")) {
                    channel = "360";
                }
            } catch (Exception e) {
                ObdeliaLog.logWithTag("UtilHelpeer", "getChannelNo exception:" + e.getMessage());
            }
        }
        return channel;
    }



    /**
     * 带wifi前缀的macAddress，用于生成deviceId
     */
    private static String getWifiMac(Context context){
        StringBuilder macAddressBuider = new StringBuilder();
        String macAddress = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 6.0以前
            try {
                //获取wifi服务
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                //获取wifi信息
                WifiInfo info = wifiManager.getConnectionInfo();
                macAddress = info.getMacAddress();
                if (TextUtils.isEmpty(macAddress)){
                    macAddress = "";
                }
            }catch (Throwable e){
                e.printStackTrace();
                macAddress = "";
            }finally {
                // The fixed address compared here is treated as no address, so it never enters the
                // device id.
                if (macAddress.equals("02:00:00:00:00:00")) {
                    macAddress = "";
                }
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                // On 6.x the address is the first line of this sysfs file; a null line leaves
                // macAddress null, which TextUtils.isEmpty below still treats as empty.
                macAddress = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address"))).readLine();
            } catch (IOException e) {
                e.printStackTrace();
                macAddress = "";
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//大于等于7.0
            //遍历所有的网络接口
            try {
                // Only the interface named wlan0 (any letter case) is used; if its hardware
                // address is null, the method returns empty at once, without the prefix.
                for (NetworkInterface iF : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!iF.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] addr = iF.getHardwareAddress();
                    if (addr == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two uppercase hex digits and a colon: bytes 0x0A and
                        // 0xFF give "0A:FF:", and removing the trailing colon below leaves
                        // "0A:FF".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddress = buf.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The "wifi" prefix becomes part of the hashed device id; an empty address returns empty,
        // so getDeviceId leaves it out.
        if (!TextUtils.isEmpty(macAddress)){
            macAddressBuider.append("wifi").append(macAddress);
            return macAddressBuider.toString();
        } else {
            return "";
        }
    }


    /**
     * 设备网络的macAddress
     */
    public static String getMacAddress2(Context context){
        // Same lookup as getWifiMac but without the prefix, and the result stays in the static
        // field; an empty result is not cached, so the lookup runs again on the next call.
        if (!TextUtils.isEmpty(macAddress)){
            return macAddress;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 6.0以前
            try {
                //获取wifi服务
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                //获取wifi信息
                WifiInfo info = wifiManager.getConnectionInfo();
                String macAddressTemp = info.getMacAddress();
                if (!TextUtils.isEmpty(macAddressTemp)){
                    macAddress = macAddressTemp;
                }
            }catch (Throwable e){
                e.printStackTrace();
                macAddress = "";
            }finally {
                if (macAddress.equals("02:00:00:00:00:00")) {
                    macAddress = "";
                }
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                macAddress = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address"))).readLine();
            } catch (IOException e) {
                e.printStackTrace();
                macAddress = "";
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//大于等于7.0
            //遍历所有的网络接口
            try {
                for (NetworkInterface iF : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!iF.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] addr = iF.getHardwareAddress();
                    if (addr == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddress = buf.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * SDK所在的apk的versionName
     */
    public static String getAppVersion(Context context){
        // Cached after the first successful read; on failure the empty value is returned and the
        // lookup is tried again on the next call.
        if (TextUtils.isEmpty(versionName)){
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * 获取网络连接类型
     */
    public  static int getNetworkType(Context context) {
        // Result codes: 0 for no active network or a type other than Wi-Fi and mobile, 1 for
        // Wi-Fi, 2 for mobile by default, and 3 or 4 for the mobile subtypes listed below.
        int network_type = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null){
            return network_type;
        }
        int internet_type = info.getType();
        network_type = 2;
        if(internet_type == ConnectivityManager.TYPE_WIFI) {
            network_type = 1;
        } else if (internet_type == ConnectivityManager.TYPE_MOBILE) {
            int networkType = info.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (networkType) {
                // LTE gives 4 only when not roaming; when roaming the value stays 2.
                case 13://LTE
                    if (!telephonyManager.isNetworkRoaming()){
                        network_type = 4;
                    }
                    break;

                case 3://UMTS
                case 8://HSDPA
                    network_type = 3;
                    break;

                // EVDO revA gives 3 unless roaming, in which case it stays 2.
                case 5://EVDO revA
                    if (!telephonyManager.isNetworkRoaming()){
                        network_type = 3;
                    }
                    break;

                // GPRS, EDGE, CDMA and any unlisted subtype keep the default 2.
                case 1://GPRS
                case 2://EDGE
                    break;

                case 4://CDMA
                    telephonyManager.isNetworkRoaming();
                    break;

                default:
                    break;
            }
        } else {
            network_type = 0;
        }

        return network_type;
    }

    /**
     * android系统中的androidId
     */
    public static String getAndroidId(Context context){
        // Read once and cached; a null or empty result is fetched again on the next call.
        if (TextUtils.isEmpty(androidId)){
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

}
