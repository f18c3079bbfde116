/*
 * Static helpers for screen sizes, text styling and device data; none keeps state between calls.
 * Many return a SpannableString that enlarges or colours the text in front of a marker found with
 * indexOf. The marker must be present, or setSpan gets an end of -1 and throws. Others pull a
 * leading #tag# out of text, trim place names, cut distances to two decimals, check and mask
 * mobile numbers, hash a timestamped user token with MD5 and derive a device UUID.
 */
package ideal.pet.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ideal.pet.BaseApplication;
import ideal.pet.R;
import ideal.util.Logger;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {
    public static int getScreenWidth(Context mContext) {
        WindowManager WM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = WM.getDefaultDisplay().getWidth();
        int height = WM.getDefaultDisplay().getHeight();
        return width;
    }

    public static int getScreenWidthMinusPadding(Context context) {
        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = WM.getDefaultDisplay().getWidth();
        int height = WM.getDefaultDisplay().getHeight();
        // Subtracts 20 dp converted for this density, so 1080 px wide at density 3.0 gives 1080 -
        // 60 = 1020.
        return (width - AppUtil.dpToPx(context, 20));
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest instead of truncating: 3 dp at density 1.5
        // is 4.5, plus 0.5 is 5.0, so 5 px.
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    /**
     * Counts non-overlapping matches by cutting the haystack just after each one, so "#a#b#" with
     * "#" gives 3. The needle must be non-empty, because indexOf of an empty string is 0 and the
     * haystack would never shrink.
     */
    private static int countOccurrences(String haystack, String needle) {
        int count = 0;
        if (haystack.indexOf(needle) != -1) {
            while (haystack.indexOf(needle) != -1) {
                count++;
                haystack = haystack.substring(haystack.indexOf(needle) + needle.length());
            }
        }

        return count;
    }

    /**
     * Returns the text from the opening # through the second # inclusive, or an empty string
     * without both; "#cats#so cute" gives "#cats#".
     */
    public static String extractTopicTag(String str) {
        String ret = "";
        if (str.startsWith("#")) {
            int topicCount = countOccurrences(str, "#");
            if (topicCount >= 2) {
                // Searching from index 1 skips the opening # to find the closing one, and +1 keeps
                // it in the tag.
                ret = str.substring(0, str.indexOf("#", 1) + 1);
            }
        }

        return ret;
    }

    public static SpannableString highlightTopic(Context context, String str) {
        SpannableString spanText = new SpannableString(str);
        String topicStr = extractTopicTag(str);
        // Both tests mean the tag is non-empty; with no tag the text comes back without a span.
        // The tag is a prefix, so the span runs from 0 over exactly the tag.
        if (TextUtils.isEmpty(topicStr) == false || topicStr.equalsIgnoreCase("") == false) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_orange));
            int preloc = str.indexOf(topicStr);
            spanText.setSpan(foregroundColorSpan, 0, preloc + topicStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanText;
    }

    public static String replaceWhitespace(String str) {
        // Each tab, newline or carriage return becomes one space, so "a\r\nb" turns into "a  b"
        // with two spaces.
        return str.replaceAll("[\\t\\n\\r]", " ");
    }

    /**
     * Returns the MD5 of "petcorp", the user id and the current milliseconds as 32 lowercase hex
     * characters, so it changes every millisecond. If MD5 is unavailable it returns an empty
     * string.
     */
    public static String generateSignToken() {
        String token = "petcorp" + BaseApplication.userId + System.currentTimeMillis();
        Logger.log("MD5---->" + token);

        String ret = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(token.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            byte[] bytes = messageDigest.digest();
            for (int i = 0; i < bytes.length; i++) {
                int tempInt = bytes[i];
                // Java bytes are signed; adding 256 maps -1 to 255 and -128 to 128, so toHexString
                // gives at most two digits instead of eight.
                if (tempInt < 0) {
                    tempInt += 256;
                }
                // Pads values below 16 so every byte takes two characters: 10 becomes "0a".
                if (tempInt < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(tempInt));
            }
            ret = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Drops one trailing 市 or 省, or a trailing three-character 自治区; "广州市" becomes "广州" and other
     * names come back unchanged.
     */
    public static String trimCityName(String cityName) {
        String cityNode = cityName;
        if (cityNode.endsWith("市") || cityNode.endsWith("省")) {
            cityNode = cityNode.substring(0, cityNode.length() - 1);
        } else if (cityNode.endsWith("自治区")) {
            cityNode = cityNode.substring(0, cityNode.length() - 3);
        }

        return cityNode;
    }

    public static SpannableString highlightTimes(String str) {
        SpannableString spanText = new SpannableString(str);
        // Enlarges everything before the first 次 by 2.5 times; the sibling methods below follow
        // the same pattern with their own marker and scale.
        spanText.setSpan(new RelativeSizeSpan(2.5f), 0, str.indexOf("次"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public static SpannableString highlightLikes(String str) {
        SpannableString spanText = new SpannableString(str);
        spanText.setSpan(new RelativeSizeSpan(3.4f), 0, str.indexOf("赞"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public static SpannableString highlightItemCount(String str) {
        SpannableString spanText = new SpannableString(str);
        spanText.setSpan(new RelativeSizeSpan(2.5f), 0, str.indexOf("条"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Keeps at most two characters after the first dot and ends with km. The sample "1017050.56km"
     * splits into "1017050" and "56km", which is cut to "56" and gives "1017050.56km".
     */
    public static String formatDistance(String distance) {
        // "distance" : "1017050.56km",
        String ret = "";
        String[] sArray = distance.split("\\.");
        // Without a dot the whole value just gets km appended, so "5" gives "5km".
        if (sArray.length >= 2) {
            if (sArray[1].length() >= 2) {
                sArray[1] = sArray[1].substring(0, 2);
            }

            // Only a zero integer part with "00" after the dot, such as "0.004", maps to <0.01km.
            // "0.0" keeps its one digit and gives "0.0km".
            if (sArray[1].equalsIgnoreCase("00") && sArray[0].equalsIgnoreCase("0")) {
                ret = "<0.01km";
            } else {
                ret = sArray[0] + "." + sArray[1] + "km";
            }
        } else {
            ret = sArray[0] + "km";
        }

        return ret;
    }

    public static boolean isValidPhone(String phoneNumber) {

        // Eleven digits: a prefix 13, 15, 17, 18 or 19 followed by eight more digits. After 15 the
        // class [^4,\D] allows any digit but 4.
        String regExp = "^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
        Pattern pPhoneNumber = Pattern.compile(regExp);
        Matcher mPhoneNmeber = pPhoneNumber.matcher(phoneNumber);
        return mPhoneNmeber.matches();

    }

    public static String maskPhone(String phon) {
        // Keeps the first four and last four digits and puts *** over indices 4 to 6:
        // "13812345678" gives "1381***5678".
        if (phon.length() == 11 && isValidPhone(phon)) {
            return phon.substring(0, 4) + "***" + phon.substring(7, 11);
        }
        return phon;
    }

    /**
     * Builds a UUID from hash codes. ANDROID_ID's hash forms the most significant half; the device
     * id's hash shifted left 32 and OR'ed with the SIM serial's hash forms the least significant
     * half.
     */
    public static String getDeviceId(Context context) {
        String serial = null;

        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String tmDevice = tm.getDeviceId();

            String tmSerial = tm.getSimSerialNumber();

            String androidId = Settings.Secure.getString(context.getContentResolver(),

                    Settings.Secure.ANDROID_ID);

            // Missing telephony values are replaced by fixed strings, so hashCode can still be
            // taken.
            if (tmDevice == null) {

                tmDevice = "8888888888888888";

            }

            if (tmSerial == null) {

                tmSerial = "9999999999999999";

            }

            UUID deviceUuid = new UUID(androidId.hashCode(), (((long) tmDevice.hashCode()) << 32) | tmSerial.hashCode());


            serial = deviceUuid.toString();

        } catch (Exception e) {

        }

        // serial stays null when any step throws, such as on a null ANDROID_ID or a telephony call
        // refused for lack of permission.
        return serial;
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        Resources resources;
        // A null context falls back to Resources.getSystem() instead of failing.
        if (context == null) {
            resources = Resources.getSystem();

        } else {
            resources = context.getResources();
        }
        return resources.getDisplayMetrics();
    }

    public static SpannableString highlightScoreUnit(String str) {
        SpannableString spanText = new SpannableString(str);
        spanText.setSpan(new RelativeSizeSpan(3f), 0, str.indexOf("分"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }

    public static SpannableString highlightLeadingChars(String str) {
        SpannableString spanText = new SpannableString(str);
        // The first two characters become double size and bold, so str needs at least two
        // characters.
        spanText.setSpan(new RelativeSizeSpan(2f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public static SpannableString highlightPeopleCount(Context context, String str) {
        SpannableString spanText = new SpannableString(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_orange));
        spanText.setSpan(foregroundColorSpan, 0, str.indexOf("人"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new RelativeSizeSpan(1.3f), 0, str.indexOf("人"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }

    public static SpannableString highlightFirstPlace(Context context, String str) {
        SpannableString spanText = new SpannableString(str);
        spanText.setSpan(new RelativeSizeSpan(1.3f), 0, str.indexOf("占领了榜首"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_orange)), 0, str.indexOf("占领了榜首"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public static SpannableString highlightCongrats(Context context, String str) {
        SpannableString spanText = new SpannableString(str);
        // Colours from two characters after the start of 恭喜 to the end; without 恭喜, indexOf gives
        // -1 and colouring starts at index 1.
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_orange)), str.indexOf("恭喜") + 2, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * The URI under which another app (the installer, the camera) reads or writes the file. From
     * Android 7 another app may not be handed a file URI, so there it is the app's content URI.
     */
    public static Uri getShareableUri(Context context, File file) {
        // The authority is the package name plus .fileprovider, which has to match a FileProvider
        // declared for the app or getUriForFile throws.
        return Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
    }
}
