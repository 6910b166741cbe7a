/*
 * Maps the device locale from the context's configuration onto the SDK's language code and onto
 * defaults for the login screens. translateLang stores a code in GameModel: ko and ja pass
 * through, zh is split by region, and anything else becomes en. getDefaultEmailList and
 * getDefaultTelZone pick email-domain suggestions and a dialing zone with similar language checks.
 * Each of these builds a fresh object on every call.
 */
package com.gs.android.base.utils;

import android.content.Context;

import com.gs.android.base.model.CountryCode;
import com.gs.android.base.model.GameModel;

import java.util.ArrayList;
import java.util.List;

public class LanguageUtils {

	public static void translateLang(Context mContext) {

		String country = mContext.getResources().getConfiguration().locale.getCountry();
		String language = mContext.getResources().getConfiguration().locale.getLanguage();
		
		LogUtils.d("LanguageUtils", "country:" + country);
		LogUtils.d("LanguageUtils", "language:" + language);
		
		if("ko".equals(language)){
			GameModel.setLang("ko");
		}else if("ja".equals(language)){
			GameModel.setLang("ja");
		} else if ("zh".equals(language)) {

			// Traditional-Chinese regions store "zh" and every other Chinese locale stores "cn";
			// for example, zh_HK gives "zh" while zh_SG gives "cn".
			if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
				GameModel.setLang("zh");
			}else {
				GameModel.setLang("cn");
			}
		}else  {
			GameModel.setLang("en");
		}
	}
	
	/**
	 * Returns a new mutable list on each call, so callers may change it. Korean and Japanese get
	 * their own lists, and every other language, Chinese included, gets the last list.
	 */
	public static List<String> getDefaultEmailList(Context mContext){
		String language = mContext.getResources().getConfiguration().locale.getLanguage();
		List<String> config_email_list;
		if("ko".equals(language)){
			config_email_list = new ArrayList<>();
			config_email_list.add("@gmail.com");
			config_email_list.add("@naver.com");
			config_email_list.add("@daum.net");
			config_email_list.add("@hanmail.net");
			config_email_list.add("@nate.com");
			config_email_list.add("@hotmail.com");
		}else if("ja".equals(language)){
			config_email_list = new ArrayList<>();
			config_email_list.add("@yahoo.co.jp");
			config_email_list.add("@gmail.com");
			config_email_list.add("@icloud.com");
			config_email_list.add("@outlook.jp");
			config_email_list.add("@outlook.com");
		}else {
            config_email_list = new ArrayList<>();
            config_email_list.add("@gmail.com");
			config_email_list.add("@hotmail.com");
			config_email_list.add("@msn.com");
			config_email_list.add("@yahoo.com.tw");
        }

		return config_email_list;
	}
	
	
	/**
	 * Unlike translateLang, zh with any region other than TW, HK or MO falls to the last branch,
	 * so zh_CN gets country id "1" rather than a Chinese zone.
	 */
	public static CountryCode getDefaultTelZone(Context mContext){
		String country = mContext.getResources().getConfiguration().locale.getCountry();
		String language = mContext.getResources().getConfiguration().locale.getLanguage();
		CountryCode cc;
		if("ko".equals(language)){
			cc = new CountryCode();
			cc.setCountry_id("82");
			cc.setCname("韩国");
		}else if("ja".equals(language)){
			cc = new CountryCode();
			cc.setCountry_id("81");
			cc.setCname("日本");
		} else if ("zh".equals(language) && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country))) {
			cc = new CountryCode();
			cc.setCountry_id("886");
			cc.setCname("台湾地区");
		}  else{
			cc = new CountryCode();
			cc.setCountry_id("1");
			cc.setCname("美国");
        }
		return cc;
	}
}
