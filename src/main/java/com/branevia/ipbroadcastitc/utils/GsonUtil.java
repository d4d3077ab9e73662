/*
 * Turns server JSON strings into model objects with Gson. Login and play-status replies map to
 * single objects. Zones, zone terminals, zone tasks and song sheets come as top-level JSON arrays,
 * and each element is mapped into a new list. The methods differ on bad input: some return null,
 * others let the exception reach the caller. getInstance hands out one shared instance.
 */
package com.branevia.ipbroadcastitc.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.branevia.ipbroadcastitc.beans.AllZoomListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomTaskModel;
import com.branevia.ipbroadcastitc.beans.LogindataModel;
import com.branevia.ipbroadcastitc.beans.SongPlayStatusModel;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {

	private static GsonUtil sHttpGsonUtil;
	private Gson gsonAllZonePortJson = null; // 在allZonePortJson中初始化
	private JsonParser parserAllZonePortJson = null; // 在allZonePortJson中初始化

	private Gson gsonAllZoneTaskJson = null;
	private JsonParser parserAllZoneTaskJson = null;

	/**
	 * Synchronized so that two threads calling it for the first time cannot create two instances.
	 */
	public static synchronized GsonUtil getInstance() { // 单例模式保证不会出现多线程错误
		if (sHttpGsonUtil == null) {
			sHttpGsonUtil = new GsonUtil();
		}
		return sHttpGsonUtil;
	}

	/**
	 * 登录Json解析
	 * @param result
	 * @return
	 */
	public LogindataModel loginJson(String result) {
		LogindataModel logindataModel = null;
		// Empty input returns null. Malformed JSON is not caught here and reaches the caller as a
		// Gson exception; songPlayStatusJson behaves the same way.
		if (!StringUtil.isEmpty(result)) {
			Gson gson = new Gson();
			logindataModel = gson.fromJson(result, LogindataModel.class);
		}
		return logindataModel;
	}


	/**
	 * 数据Json解析
	 * @param result
	 * @return
	 */
	public List<AllZoomListModel> allZoneJson(String result) {
		List<AllZoomListModel> lcs;
		if(StringUtil.isEmpty(result)) {
			return null;
		} else {
			try {
				Gson gson = new Gson(); // 解析对象
				JsonParser parser = new JsonParser(); // 解析数组
				// getAsJsonArray throws IllegalStateException when the top level is not an array,
				// e.g. an object. That exception and JsonSyntaxException are both caught below, so
				// empty, non-array or malformed input all return null.
				JsonArray Jarray = parser.parse(result).getAsJsonArray(); // 将数据装入数组中

				lcs = new ArrayList<>();
				for (JsonElement obj : Jarray) {
					AllZoomListModel cse = gson.fromJson(obj, AllZoomListModel.class); // 将json格式转化为实体对象，
					lcs.add(cse);
				}
				return lcs;
			} catch (IllegalStateException e1) {
				 e1.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * 广播终端列表Json解析
	 * @param result
	 */
	public List<AllZoomPortListModel> allZonePortJson(String result) {
		// The Gson and parser are created on first use and kept in fields for later calls. There
		// is no empty check or catch, so input that is not a JSON array throws to the caller.
		if(gsonAllZonePortJson == null) {
			gsonAllZonePortJson = new Gson(); // 解析对象
		}
		if(parserAllZonePortJson == null) {
			parserAllZonePortJson = new JsonParser(); // 解析数组
		}

		JsonArray Jarray = parserAllZonePortJson.parse(result).getAsJsonArray(); // 将数据装入数组中
		List<AllZoomPortListModel> lcs;
		lcs = new ArrayList<>();
		for (JsonElement obj : Jarray) {
			AllZoomPortListModel cse = gsonAllZonePortJson.fromJson(obj, AllZoomPortListModel.class); // 将json格式转化为实体对象，
			lcs.add(cse);
		}
		return lcs;
	}

	/**
	 * 广播任务列表Json解析
	 * @param result
	 */
	public List<AllZoomTaskModel> allZoneTaskJson(String result) {
		// Follows the same lazy, uncaught pattern as allZonePortJson, with its own Gson and parser
		// fields.
		if(gsonAllZoneTaskJson == null) {
			gsonAllZoneTaskJson = new Gson(); // 解析对象
		}
		if(parserAllZoneTaskJson == null) {
			parserAllZoneTaskJson = new JsonParser(); // 解析数组
		}

		JsonArray Jarray = parserAllZoneTaskJson.parse(result).getAsJsonArray(); // 将数据装入数组中
		List<AllZoomTaskModel> lcs;
		lcs = new ArrayList<>();
		for (JsonElement obj : Jarray) {
			AllZoomTaskModel cse = gsonAllZoneTaskJson.fromJson(obj, AllZoomTaskModel.class); // 将json格式转化为实体对象，
			lcs.add(cse);
		}
		return lcs;
	}

	public SongPlayStatusModel songPlayStatusJson(String result) {
		SongPlayStatusModel songPlayStatusModel = null;
		// 解析点播播放状态
		if (!StringUtil.isEmpty(result)) {
			Gson gson = new Gson();
			songPlayStatusModel = gson.fromJson(result, SongPlayStatusModel.class);
		}
		return songPlayStatusModel;
	}

	/**
	 * Handles input like allZoneJson: empty, non-array or malformed JSON returns null rather than
	 * a list.
	 */
	public List<SongSheetsModel> setMusicData(String result) {
		try {
			Gson gson = new Gson();
			if (TextUtils.isEmpty(result))
				return null;
			JsonParser parser = new JsonParser(); // 解析数组
			JsonArray Jarray = parser.parse(result).getAsJsonArray(); // 将数据装入数组中
			List<SongSheetsModel> lcs;
			lcs = new ArrayList<>();
			for (JsonElement obj : Jarray) {
				SongSheetsModel cse = gson.fromJson(obj, SongSheetsModel.class); // 将json格式转化为实体对象，
				lcs.add(cse);
			}
			return lcs;
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

}
