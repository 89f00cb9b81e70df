/*
 * Loads device-category lists from language-specific JSON assets and parses them with fastjson.
 * readFile picks the Chinese or English file for the current app language and returns its text.
 * getCategoryParentList parses the parent file as an array of root entries. getCategoryChildList
 * looks up one parent's array of child entries by title, and both return null when the file text
 * is empty.
 */
package com.aliyun.iot.ilop.module.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.module.manual.data.ManualRightData;
import com.aliyun.iot.ilop.module.manual.data.ManualRootData;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class CategoryManager {


    /**
     * The child file is a JSON object keyed by parent title, with each value an array of child
     * entries. The title must match a key exactly.
     */
    public static List<ManualRightData> getCategoryChildList(String parentItemTitle) {
        String fileData = readFile("category_list_child");
        if (TextUtils.isEmpty(fileData)) return null;
        JSONObject jsonObject = JSON.parseObject(fileData);
        JSONArray categoryArr = jsonObject.getJSONArray(parentItemTitle);
        return JSON.parseArray(categoryArr.toString(), ManualRightData.class);
    }

    public static List<ManualRootData> getCategoryParentList() {
        String fileData = readFile("category_list_parent");
        if (TextUtils.isEmpty(fileData)) return null;
        return JSON.parseArray(fileData, ManualRootData.class);
    }

    public static String readFile(String filePath) {
        AssetManager am = AApplication.getInstance().getAssets();//该应用的AssetManager

        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try {
            String language = IoTSmart.getLanguage(); //中文是zh-cn 英文是en-us
            // With no language set, no file is opened and the empty result makes both list methods
            // return null.
            if (TextUtils.isEmpty(language)) {
                return "";
            }
            // Any language other than zh-cn, compared case-insensitively, falls back to en-us. For
            // example, "ZH-CN" opens "category_list_parent/zh-cn.json" and "fr-fr" opens
            // "category_list_parent/en-us.json".
            if (!"zh-cn".equals(language.toLowerCase())) {
                language = "en-us";
            }
            is = am.open(filePath + "/" + language.toLowerCase() + ".json");

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // Lines are appended without line breaks, so the result is the file's text run
            // together on one line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (FileNotFoundException e) {
            // Failures are only printed. The method then returns whatever text was read, which is
            // empty if the file could not be opened.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
