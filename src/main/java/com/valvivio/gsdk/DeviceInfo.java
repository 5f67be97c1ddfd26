/*
 * Gathers device, screen, network, app-version, channel and identifier details from an Activity in
 * init and caches them in static fields that the static getters return. init must run before the
 * getters are useful: until then the strings are null and versionCode is 0, and getAdId needs the
 * AdIdProvider that init creates. The Android ID is also stored as a lowercase MD5 hex string, and
 * the app's first signing certificate as a colon-separated uppercase SHA-1 fingerprint. Errors
 * reading the package info or the telephony device id are printed and leave the related fields as
 * they were.
 */
package com.valvivio.gsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.valvivio.gsdk.utils.AdIdProvider;
import com.valvivio.gsdk.utils.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * 获取设备信息 类
 */
public class DeviceInfo {

    /**
     * Returns the raw value read from Settings.Secure in init, or null before init has run.
     */
    public static String getAndroidId() {
        return androidId;
    }

    private static String platform;
    private static String model;
    private static String brand;
    private static String countryCode;
    private static String densityDpi;
    private static String widthPx;
    private static String heightPx;
    private static String screenWidth;
    private static String screenHeight;
    private static String osVersion;
    private static String networkType;
    private static String versionName;
    private static String osType;
    private static String channel;
    private static String extraInfo;
    private static String deviceId;
    private static String androidId;
    private static String androidIdMd5;
    private static int    versionCode;
    private static String signatureSha1;

    private static AdIdProvider idProvider;

    /**
     * Latch with a count of one, created when the class loads and handed out by getInitLatch.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);

    @SuppressLint("HardwareIds")
    public static void init(final Activity activity) {
        platform = "android";

        // Build.MODEL
        model = Build.MODEL;

        // 手机品牌：LG、ZTE、HTC, Samsung Galaxy S3、iphone 5等等
        brand = Build.BRAND;

        // 设备国家码
        countryCode = Locale.getDefault().getCountry();

        // 获得屏幕长、宽
        DisplayMetrics metrics = new DisplayMetrics();
        // The default display's metrics supply the dpi and pixel sizes, all kept as decimal
        // strings, for example 1080 becomes "1080".
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = Integer.toString(metrics.densityDpi);
        widthPx = Integer.toString(metrics.widthPixels);
        heightPx = Integer.toString(metrics.heightPixels);
        // screenWidth and screenHeight copy the same pixel strings, so getWidthPx and
        // getScreenWidth (and the height pair) return identical values.
        screenWidth = widthPx;
        screenHeight = heightPx;

        // os version
        osVersion = Build.VERSION.RELEASE;

        // Only codes 1 to 4 get a name; any other code, such as 0 or 5, is stored as "unknown".
        switch (NetworkUtil.getNetworkType(activity)) {
            case 1:
                networkType = "wifi";
                break;

            case 2:
                networkType = "2G";
                break;

            case 3:
                networkType = "3G";
                break;

            case 4:
                networkType = "4G";
                break;

            default:
                networkType = "unknown";
                break;
        }

        PackageManager packageManager = activity.getPackageManager();

        // getPackageName()是当前应用的包名，flags 为 0
        PackageInfo packageInfo;
        // If the lookup fails, versionName and versionCode keep their earlier values (null and 0
        // on a first call).
        try {
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        osType = "android";

        channel = AdStatusCache.getChannel(activity.getApplicationContext());
        // The log shows the value before the null check, so it can print "null"; after the next
        // line channel is never null.
        Log.i("LWSDK", "channelClass:" + channel);
        channel = (null == channel) ? "" : channel;

        extraInfo = "";
        try {
            // getDeviceId throws SecurityException when the app lacks phone-state permission;
            // deviceId then keeps its earlier value.
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("LWSDK", "Android ID: " + DeviceInfo.androidId);
        // The MD5 is taken of the raw Android ID string encoded as UTF-8.
        androidIdMd5 = md5Hex(DeviceInfo.androidId);
        DeviceInfo.signatureSha1 = signatureSha1Of(activity);

        // A new provider is created on every init call; getAdId reads from whichever one was
        // created last.
        idProvider = new AdIdProvider();
        idProvider.init(activity);
        initLatch.countDown();
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getBrand() {
        return brand;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static CountDownLatch getInitLatch() {
        return initLatch;
    }

    public static String getAndroidIdMd5() {
        return androidIdMd5;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static String getModel() {
        return model;
    }

    public static String getNetworkType() {
        return networkType;
    }

    /**
     * Delegates to the provider built in init, so calling this before init fails with a
     * NullPointerException.
     */
    public static String getAdId() {
        return idProvider.getId();
    }

    /**
     * The advertising id (OAID) from the same provider as getAdId.
     */
    public static String getOaid() {
        return idProvider.getId();
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getDensityDpi() {
        return densityDpi;
    }

    public static String getPlatform() {
        return platform;
    }

    public static String getHeightPx() {
        return heightPx;
    }

    public static String getWidthPx() {
        return widthPx;
    }

    public static String getSignatureSha1() {
        return signatureSha1;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getScreenHeight() {
        return screenHeight;
    }

    public static String getScreenWidth() {
        return screenWidth;
    }

    /**
     * Returns a 32-character lowercase hex MD5 of the UTF-8 bytes, with missing algorithm or
     * encoding rethrown as RuntimeException.
     */
    private static String md5Hex(String original) {
        byte[] bs;
        try {
            bs = MessageDigest.getInstance("MD5").digest(original.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        StringBuilder builder = new StringBuilder(bs.length * 2);
        for (byte b : bs) {
            // Masking turns a signed byte into 0 to 255, and values below 16 get a leading zero:
            // byte 0x0A becomes "0a", not "a".
            int i = b & 255;
            if (i < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(i));
        }

        return builder.toString();
    }

    public static String getOsType() {
        return osType;
    }

    /**
     * 获取应用签名证书的 SHA1 指纹（大写十六进制，以冒号分隔）
     *
     * @param activity activity
     * @return SHA1 指纹，失败时为 null
     */
    private static String signatureSha1Of(Activity activity) {
        try {
            PackageInfo inf = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature in the package info is fingerprinted.
            byte[] bytes = inf.signatures[0].toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA1").digest(bytes);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two uppercase hex digits followed by a colon, for example 0x0A
                // then 0xFF gives "0A:FF:".
                String hex = Integer.toHexString(0xFF & digest[i]).toUpperCase(Locale.US);
                if (hex.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(hex);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Dropping the last character removes the trailing colon, so "0A:FF:" becomes "0A:FF".
            result = result.substring(0, result.length() - 1);
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after a missing package or SHA1 algorithm, so the fingerprint is null.
        return null;
    }
}
