/*
 * Singleton helper that reads text assets, caches the parsed SDK parameter file and supplies a
 * stable device id. getSDKParams reads and parses SResources/sdkParams.json and keeps the result.
 * getAndroidId tries its in-memory copy first, then the s_sdk_data preferences, then
 * Settings.Secure. A freshly read id is saved so later runs reuse it.
 */
package com.LandeRex.sakuraDemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class SakuraUtils {

    private static volatile SakuraUtils instance = null;

    private SakuraUtils() {
    }

    public static SakuraUtils getInstance() {
        if (instance == null) {
            synchronized (SakuraUtils.class) {
                if (instance == null) {
                    instance = new SakuraUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 获取文本内容
     */
    public String openAssetsTextFile(Context context, String filePath) {
        InputStream inputStream = openAssetsFile(context, filePath);
        if (inputStream == null) {
            return null;
        }
        InputStreamReader reader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(reader);
        String result = "";
        String line = "";
        try {
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取 assets 资源
     */
    public InputStream openAssetsFile(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(fileName);
        } catch (IOException e) {
            return null;
        }
        return inputStream;
    }

    private JSONObject jsonSDKParams = null;

    /**
     * 读取Sakura初始化参数
     */
    public JSONObject getSDKParams(Context context) {
        // The cache stays null when the file is missing, empty or unparseable, so each later call
        // retries the read and again returns null.
        if (jsonSDKParams == null) {
            String jsonSDKParamsStr = openAssetsTextFile(context, "SResources/sdkParams.json");
            if (jsonSDKParamsStr != null && jsonSDKParamsStr.length() > 0) {
                try {
                    jsonSDKParams = new JSONObject(jsonSDKParamsStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonSDKParams;
    }

    private String androidId = "";

    public String getAndroidId(Context context) {
        // A stored empty or null value counts as absent and triggers the lookup below.
        if (androidId != null && !"".equals(androidId)) {
            return androidId;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences("s_sdk_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // A previously saved id wins over the system value, so the id stays the same across
            // runs even if Settings.Secure later reports another.
            androidId = preferences.getString("android_id", "");
            if (!"".equals(androidId)) {
                return androidId;
            }

            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null system value is neither stored nor cached; the method returns "" and the next
            // call retries.
            if (androidId != null) {
                editor.putString("android_id", androidId);
                editor.apply();
                return androidId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
