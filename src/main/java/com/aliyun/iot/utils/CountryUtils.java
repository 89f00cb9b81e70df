/*
 * Keeps the chosen country's area code and domain abbreviation in preferences through SpUtil, and
 * reads the bundled country list with Gson. The getters and setters without a context use the
 * application instance; the others take a context. A null value is stored as an empty string, so
 * selectCountryCode treats it as no choice and falls back to the locale. judgeIsChina builds on
 * that result.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.bean.CountryBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The country the user chose (its phone area code and its domain abbreviation), kept across
 * launches, and the country list of the app's assets (country/country_list.json).
 */
public class CountryUtils {

    public static final String COUNTRY_LIST_ASSET = "country/country_list.json";
    public static final String KEY_COUNTRY_CODE = "select_country_code";
    public static final String KEY_DOMAIN_ABBREVIATION = "select_domain_abbreviation";
    public static final String CHINA_DOMAIN_ABBREVIATION = "CN";

    private static Context context() {
        return AApplication.getInstance();
    }

    public static String getSelectedCountryCode() {
        return SpUtil.getString(context(), KEY_COUNTRY_CODE);
    }

    public static void setSelectedCountryCode(String code) {
        SpUtil.putForceString(context(), KEY_COUNTRY_CODE, code == null ? "" : code);
    }

    public static String getDomainAbbreviationCountryCode() {
        return SpUtil.getString(context(), KEY_DOMAIN_ABBREVIATION);
    }

    public static void setDomainAbbreviationCountryCode(String domainAbbreviation) {
        SpUtil.putForceString(context(), KEY_DOMAIN_ABBREVIATION, domainAbbreviation == null ? "" : domainAbbreviation);
    }

    public static void saveSelectCountryCode(Context context, String code, String domainAbbreviation) {
        SpUtil.putForceString(context, KEY_COUNTRY_CODE, code == null ? "" : code);
        SpUtil.putForceString(context, KEY_DOMAIN_ABBREVIATION, domainAbbreviation == null ? "" : domainAbbreviation);
    }

    /**
     * The chosen country's domain abbreviation, else the one of the phone's locale.
     */
    public static String selectCountryCode(Context context) {
        String chosen = SpUtil.getString(context, KEY_DOMAIN_ABBREVIATION);
        if (!TextUtils.isEmpty(chosen)) {
            return chosen;
        }
        // The default locale's region, for example "CN" for zh_CN. It can be empty when the locale
        // has no region, and then judgeIsChina returns false.
        return Locale.getDefault().getCountry();
    }

    public static boolean judgeIsChina(Context context) {
        // The comparison ignores case, so a stored "cn" also counts.
        return CHINA_DOMAIN_ABBREVIATION.equalsIgnoreCase(selectCountryCode(context));
    }

    /**
     * An empty list when the asset cannot be read.
     */
    public static List<CountryBean> GetCountryBeanList(Context context) {
        // Try-with-resources closes the reader and the asset stream. Any failure, malformed JSON
        // included, returns a fresh empty list. A null result from Gson, as for an empty file, is
        // turned into an empty list below.
        try (Reader reader = new InputStreamReader(context.getAssets().open(COUNTRY_LIST_ASSET), StandardCharsets.UTF_8)) {
            List<CountryBean> list = new Gson().fromJson(reader, new TypeToken<ArrayList<CountryBean>>() {
            }.getType());
            return list == null ? new ArrayList<CountryBean>() : list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Keeps the input order. A null input gives an empty list.
     */
    public static List<CountryBean> getHotCountryListFromCode(List<CountryBean> countries) {
        ArrayList<CountryBean> hot = new ArrayList<>();
        if (countries != null) {
            for (CountryBean country : countries) {
                if (country.isHot()) {
                    hot.add(country);
                }
            }
        }
        return hot;
    }
}
