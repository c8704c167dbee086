/*
 * Client for a shop and ad server: request methods build a JSON body of short keys, and
 * asyncHttpPost or httpPost encrypts it with AES256Cipher, posts it as a single "data" form field
 * and decrypts the reply. Asynchronous requests hand the decrypted text to a Handler.Callback as a
 * Message whose arg1 is 1 on success and 0 on failure, and the parse methods turn such text into
 * model objects with Gson, marking a product liked when its gd is in the favorite database.
 * Blocking requests (brand list, main list, ad mapping) run on an AsyncTask and wait for its
 * result. Click and view reports are sent either as plain GET parameters or as encrypted posts,
 * but only while blockReport is false. Shared state lives in the TrendsAveManager singleton (phone
 * number, tab items, new-item counts, trends flag) and in the static mapGd_Ads_id map.
 */
package com.melmero.trendsave;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melmero.trendsave.model.Category;
import com.melmero.trendsave.model.Size;
import com.melmero.trendsave.model.TrendsAveAdList;
import com.melmero.trendsave.model.TrendsAveBrand;
import com.melmero.trendsave.model.TrendsAveItemDetail;
import com.melmero.trendsave.model.TrendsAveNewItem;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.model.TrendsAveShopList;
import com.melmero.trendsave.model.TrendsAveTabItem;
import com.melmero.trendsave.ui.BrandsAveActivity;
import com.melmero.trendsave.ui.NewTrendsAveItemDetailActivity;
import com.melmero.trendsave.util.AES256Cipher;
import com.melmero.trendsave.util.MyPreference;
import com.melmero.trendsave.util.StringDeserializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendsAveFunction {
	// settings (system properties) point the library at another shop server; default: the given hosts
	static final String HOST = System.getProperty("trendsave.host", "http://eg.shop-api.example/v3.2");
	/**
	 * The click and view report endpoints (/cr/ and /vr/) are built on this host; every other
	 * endpoint below uses HOST.
	 */
	static final String REPORT_HOST = System.getProperty("trendsave.report.host", "http://report.ta.shop-api.example");
	/**
	 * Each endpoint is a host followed by a short path segment with a trailing slash, and the
	 * request body always goes in the "data" form field.
	 */
	static final String TA_AD_MAIN_LIST_REQUEST_SERVER = HOST + "/gl/";
	static final String TA_AD_ITEM_DETAIL_REQUEST_SERVER = HOST + "/pv/";
	static final String TA_AD_LIKE_ITEM_DETAIL_REQUEST_SERVER = HOST + "/pv2/";
	static final String TA_AD_BRAND_LIST_REQUEST_SERVER = HOST + "/sl/";
	static final String TA_AD_SHOP_LIST_REQUEST_SERVER = HOST + "/bd/";
	static final String TA_AD_SHOP_CATEGORY_LIST_SERVER = HOST + "/yl/";
	static final String TA_AD_SHOP_CATEGORY_SEARCH_SERVER = HOST + "/cs2/";
	static final String TA_NEW_ITEM_COUNT_SERVER = HOST + "/nc/";
	static final String TA_MAIN_RELATED_ITEM_LIST_SERVER = HOST + "/rp/";
	static final String TA_MAIN_SEARCH_SERVER = HOST + "/cs/";
	static final String TA_AD_CLICK_REPORT_SERVER = REPORT_HOST + "/cr/";
	static final String TA_AD_VIEW_REPORT_SERVER = REPORT_HOST + "/vr/";
	static final String TA_CONTROL_SERVER = HOST + "/go/";
	static final String TA_EVENT_USER_ADD_SERVER = HOST + "/ei/";
	static final String TA_LIKE_SERVER = HOST + "/ds/";
	static final String TA_AD_MAPPING_SERVER = HOST + "/mt/";
	
	static final String TA_MAIN_LIST_REQUEST_SERVER = HOST + "/ta/";
	static final String TA_MAIN_LIST_CLICK_REPORT_SERVER = HOST + "/tcr/";
	static final String TA_MAIN_LIST_VIEW_REPORT_SERVER = HOST + "/tvr/";
	
	/**
	 * Maps a product's image group id to its ads_id. It stays null until parseTAAdMapping runs,
	 * and each run replaces it with a new map, so a reference taken earlier keeps the old entries.
	 */
	public static ArrayMap<String, String> mapGd_Ads_id;
	
	/**
	 * Holds the AsyncTask of the most recent blocking request; each httpPost call overwrites it.
	 */
	static AsyncTask<String, Void, String> task;
	
	/**
	 * Starts as true, and while it stays true the report methods build their parameters but send
	 * nothing.
	 */
	static boolean blockReport = true;
	
	/**
	 * Sends md, apt and the device phone number from TrendsAveManager; the decrypted reply reaches
	 * callback only.
	 */
	public static void getTAMainList(String md, String apt, Handler.Callback callback) throws ParseException, IOException{
		String hp = TrendsAveManager.get().getPhoneNo();
		
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("md", md);
			json.put("hp", hp);
			json.put("apt", apt);
			
			String url = TA_AD_MAIN_LIST_REQUEST_SERVER;
			// For apt "203" or "103", String.replace rewrites every occurrence of "eg" and then
			// "gl" in the whole URL string, host included.
			if(TextUtils.equals("203", apt) || TextUtils.equals("103", apt)) {
				url = url.replace("eg", "eg2").replace("gl", "gl2");
			}
			
			asyncHttpPost(url, json.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gson fills the list-level fields from the whole object, and the "data" array is then mapped
	 * product by product. Any exception returns null instead of a partial list.
	 */
	public static TrendsAveAdList parseMainList(String jsonString) {
		TrendsAveAdList result = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
		Gson gson = gsonBuilder.create();
		
		// An empty reply, such as the "" an asynchronous post delivers for an empty body, returns
		// null before any parsing.
		if(TextUtils.isEmpty(jsonString)) return null;
		try {
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(jsonString).getAsJsonObject();
			List<TrendsAveProduct> trendsAveProducts = new ArrayList<TrendsAveProduct>();
			result = gson.fromJson(json.toString(), TrendsAveAdList.class);
			String apt = result.getApt();
			
			JsonElement jsonElement = json.get("data");
            // A JSON null "data" leaves the product list empty. A missing "data" key gives a Java
            // null here, which throws in getAsJsonArray and ends in the catch with a null result.
            if (jsonElement instanceof JsonNull) {
            } else {
            	JsonArray array = jsonElement.getAsJsonArray();
    			for (JsonElement element : array) {
    				TrendsAveProduct product  = gson.fromJson(element.toString(), TrendsAveProduct.class);
    				// The like flag comes from the local favorite database, so it reflects this
    				// device rather than the server.
    				if(TrendsAveManager.get().mFavoriteDBAdapter.fetchWhereFavoriteIdList(product.getGd())) {
    					product.setLike(true);
    				} else {
    					product.setLike(false);
    				}
    				// An "nw" of "0" means not new and any other value means new. A product
    				// without "nw" throws and nulls the whole result.
    				if(TextUtils.equals("0", element.getAsJsonObject().get("nw").getAsString())) {
    					product.setNw(false);
    				} else {
    					product.setNw(true);
    				}
    				// The list-level apt is copied onto each product so that later click reports
    				// can send it.
    				product.setApt(apt);
    				trendsAveProducts.add(product);
    			}	
			}
			
			result.setTaProducts(trendsAveProducts);
		} catch (Exception e){
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Fetches one item's detail; the decrypted reply is handed to callback.
	 */
	public static void getTAItemDetail(String at, String gd, String sid, String ty, String apt, Handler.Callback callback) throws ParseException, IOException {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("at", at);
			json.put("gd", gd);
			json.put("sid", sid);
			json.put("ty", ty);
			json.put("apt", apt);
			
			asyncHttpPost(TA_AD_ITEM_DETAIL_REQUEST_SERVER, json.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects an object with an "img" string array and an optional "img_size" array. A missing
	 * "img" throws inside the try and returns null.
	 */
	public static TrendsAveItemDetail parseItemDetail(String jsonString, String gd) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
		Gson gson = gsonBuilder.create();
		
		TrendsAveItemDetail itemDetail = null;
		try {
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(jsonString).getAsJsonObject();
			List<String> imgs = new ArrayList<String>();
			List<Size> sizes = new ArrayList<Size>();
			JsonArray array = json.getAsJsonArray("img");
			for (JsonElement element : array) {
				imgs.add(element.getAsString());
			}
			if (json.has("img_size")) {
				array = json.getAsJsonArray("img_size");
				for (JsonElement element : array) {
					String size = element.getAsString();
					// Each size string is split on an uppercase X, so "640X480" gives width 640
					// and height 480. A lowercase x or a missing part throws and nulls the whole
					// detail.
					String[] strings = size.split("X");
					int width = Integer.parseInt(strings[0]);
					int height = Integer.parseInt(strings[1]);
					// Size takes height first, so the example above becomes Size(480, 640).
					sizes.add(new Size(height, width));
				}
			}
			
			itemDetail = gson.fromJson(json.toString(), TrendsAveItemDetail.class);
			itemDetail.setImgList(imgs);
			itemDetail.setImgSizeList(sizes);
			// The caller's gd overrides whatever Gson read, because the like lookup below and
			// later use both key on it.
			itemDetail.setGd(gd);
			
			if(TrendsAveManager.get().mFavoriteDBAdapter.fetchWhereFavoriteIdList(gd)) {
				itemDetail.setLike(true);
			} else {
				itemDetail.setLike(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			itemDetail = null;
		}
 		
		return itemDetail;
	}
	
	/**
	 * Same body as getTAItemDetail but without sid, and posted to the /pv2/ endpoint.
	 */
	public static void getTALikeItemDetail(String at, String gd, String ty, String apt, Handler.Callback callback) throws ParseException, IOException {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("at", at);
			json.put("gd", gd);
			json.put("ty", ty);
			json.put("apt", apt);
			
			asyncHttpPost(TA_AD_LIKE_ITEM_DETAIL_REQUEST_SERVER, json.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes a null gd, and org.json's put with a null value removes the key, so the request
	 * carries no gd.
	 */
	public static void getTAShopList(String sid, String type, String vid, String apt, Handler.Callback callback) throws ParseException, IOException {
		getTAShopList(sid, type, vid, apt, null, callback);
	}
	
	public static void getTAShopList(String sid, String type, String vid, String apt, String gd, Handler.Callback callback) throws ParseException, IOException {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("sid", sid);
			json.put("type", type);
			json.put("vid", vid);
			json.put("apt", apt);
			json.put("gd", gd);
			
			asyncHttpPost(TA_AD_SHOP_LIST_REQUEST_SERVER, json.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like parseMainList, and also copies the list-level sid and st onto every product.
	 */
	public static TrendsAveShopList parseShopList(String jsonString) {
		TrendsAveShopList result = null;
		
		if(TextUtils.isEmpty(jsonString)) return null;
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
		Gson gson = gsonBuilder.create();
		try {
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(jsonString).getAsJsonObject();
			ArrayList<TrendsAveProduct> trendsAveProducts = new ArrayList<TrendsAveProduct>();
			result = gson.fromJson(json.toString(), TrendsAveShopList.class);
			String apt = result.getApt();
			String st = result.getSt();
			
			String sid = result.getSid();
			
			JsonElement jsonElement = json.get("data");
            if (jsonElement instanceof JsonNull) {
            } else {
            	JsonArray array = jsonElement.getAsJsonArray();
    			for (JsonElement element : array) {
    				TrendsAveProduct product = gson.fromJson(element.toString(), TrendsAveProduct.class);
    				product.setSid(sid);
    				if(TrendsAveManager.get().mFavoriteDBAdapter.fetchWhereFavoriteIdList(product.getGd())) {
    					product.setLike(true);
    				} else {
    					product.setLike(false);
    				}
    				
    				if(TextUtils.equals("0", element.getAsJsonObject().get("nw").getAsString())) {
    					product.setNw(false);
    				} else {
    					product.setNw(true);
    				}
    				
    				product.setApt(apt);
    				product.setSt(st);
    				trendsAveProducts.add(product);
    			}
			}
			
			result.setTaProducts(trendsAveProducts);
		} catch (Exception e){
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Blocks the calling thread until the background post finishes. Returns null if the body can't
	 * be built or the reply doesn't parse.
	 */
	public static List<TrendsAveBrand> getTABrandList() throws ParseException, IOException{
		List<TrendsAveBrand> list = null;
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			String result = httpPost(TA_AD_BRAND_LIST_REQUEST_SERVER, json.toString());
			list = parseBrandList(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Expects a top-level JSON array. An empty or non-array reply, or any element that fails to
	 * map, ends in the catch and yields null rather than a partial list.
	 */
	public static List<TrendsAveBrand> parseBrandList(String jsonString) {
		List<TrendsAveBrand> list = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
		Gson gson = gsonBuilder.create();
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(jsonString).getAsJsonArray();
			list = new ArrayList<TrendsAveBrand>();
			for (JsonElement element : array) {
				TrendsAveBrand brand = gson.fromJson(element.toString(), TrendsAveBrand.class);
				list.add(brand);
			}	
		} catch (Exception e){
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * apt is taken from TrendsAveManager.app_gubun, not from a parameter.
	 */
	public static void requestSearchList(String type, String cn, Handler.Callback callback) {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("type", type);
			json.put("cn", cn);
			json.put("apt", TrendsAveManager.app_gubun);
			asyncHttpPost(TA_MAIN_SEARCH_SERVER, json.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses a plain Gson without StringDeserializer and sets no like flag. It expects an object
	 * holding a "data" array, and any failure returns null.
	 */
	public static ArrayList<TrendsAveProduct> parseSearchList(String jsonString){
		ArrayList<TrendsAveProduct> list = null;
		Gson gson = new GsonBuilder().create();
		try {
			JsonParser parser = new JsonParser();
			JsonObject object = parser.parse(jsonString).getAsJsonObject();
			JsonArray array = object.getAsJsonArray("data");
			list = new ArrayList<TrendsAveProduct>();
			for (JsonElement element : array) {
				TrendsAveProduct trendsAveProduct = gson.fromJson(element.toString(), TrendsAveProduct.class);
				list.add(trendsAveProduct);
			}	
		} catch (Exception e){
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Same as parseSearchList except that the reply must itself be the array.
	 */
	public static ArrayList<TrendsAveProduct> parseShoppingSearchList(String jsonString) {
		ArrayList<TrendsAveProduct> list = null;
		Gson gson = new GsonBuilder().create();
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(jsonString).getAsJsonArray();
			list = new ArrayList<TrendsAveProduct>();
			for (JsonElement element : array) {
				TrendsAveProduct trendsAveProduct = gson.fromJson(element.toString(), TrendsAveProduct.class);
				list.add(trendsAveProduct);
			}	
		} catch (Exception e){
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Posts type, cn, dis_no and the app's apt; the result goes to callback only.
	 */
	public static void requestRelatedItemList(String type, String dis_no, String cn, Handler.Callback callback) {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("type", type);
			json.put("cn", cn);
			json.put("dis_no", dis_no);
			json.put("apt", TrendsAveManager.app_gubun);
			asyncHttpPost(TA_MAIN_RELATED_ITEM_LIST_SERVER, json.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 트렌드 쇼핑몰의 카테고리 얻을 요청
	 * 
	 * @return 사용안함
	 */
	public static Map<String, ArrayList<Category.SubCategotry>> requestCategoriesOfShoppingMall(String adv_id, String ads_id, Handler.Callback callback) {
		// Always returns null; the category reply reaches callback only.
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("adv_id", adv_id);
			json.put("ads_id", ads_id);
			json.put("apt", TrendsAveManager.app_gubun);
			asyncHttpPost(TA_AD_SHOP_CATEGORY_LIST_SERVER, json.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 트렌드 쇼핑몰의 카테고리 얻을 요청에 대한 응답을 처리하는 메소드
	 * 
	 * @return 트렌드쇼핑몰의 상위카테고리별 카테고리 데이타를 리턴한다.
	 */
	public static Map<String, ArrayList<Category.SubCategotry>> parseShoppingMallCategory(String jsonString) throws JSONException {
		// For each top category code in "top_cate", keeps the locally known subcategories whose
		// codes appear in "mid_cate" under that code.
		Map<String, ArrayList<Category.SubCategotry>> map = new ArrayMap<String, ArrayList<Category.SubCategotry>>();
		JSONObject item = new JSONObject(jsonString);
		JSONArray top_cate = item.getJSONArray("top_cate");
		JSONArray mid_cate;
		
		// Supplies the local subcategory objects per top code. The server sends only codes, and
		// this map turns them into Category.SubCategotry objects.
		Map<String, List<Category.SubCategotry>> listMap = TrendsAveManager.get().getEngCategoryMap();
		for(int i = 0; i < top_cate.length(); i++) {
			// getJSONArray throws JSONException for a missing "mid_cate" or a missing key, and
			// that exception leaves the method, which declares it.
			mid_cate = item.getJSONObject("mid_cate").getJSONArray(top_cate.getString(i));
			
			ArrayList<Category.SubCategotry> listdata = new ArrayList<Category.SubCategotry>();
			if(mid_cate != null) {
				for(int j = 0; j < mid_cate.length(); j++) {
					String sub = mid_cate.getString(j);
					// A top code with no local entry makes listMap.get return null, which throws a
					// NullPointerException out of the method. Example: a server list ["A01","A03"]
					// against local codes A01 to A05 yields A01 then A03, in server order, and a
					// code repeated by the server is added twice.
					for(Category.SubCategotry subCategotry : listMap.get(top_cate.getString(i))) {
						if(TextUtils.equals(subCategotry.getCode(), sub)) {
							listdata.add(subCategotry);
						}
					}
					
				}
			}
			map.put(top_cate.getString(i), listdata);
		}
		
		return map;
	}
	
	/**
	 * 트렌드 쇼핑몰의 상품 검색 요청
	 * 
	 * @return 사용안함
	 */
	public static ArrayList<TrendsAveProduct> requestSearchOfShoppingMall(String adv_id, String ads_id, String keyword, String cn, String type, Handler.Callback callback) {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("adv_id", adv_id);
			json.put("ads_id", ads_id);
			json.put("keyword", keyword);
			json.put("cn", cn);
			json.put("type", type);
			json.put("apt", TrendsAveManager.app_gubun);
			asyncHttpPost(TA_AD_SHOP_CATEGORY_SEARCH_SERVER, json.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Skips the report entirely when sid is empty, for example for items opened without a shop id.
	 */
	public static void sendClickreport(String sid, String gd, String adPosition, String ty, String apt) throws ParseException, IOException {
		if(TextUtils.isEmpty(sid)) return;
		String hp = TrendsAveManager.get().getPhoneNo();
		Date date = new Date();
		// Converts milliseconds to whole epoch seconds, so 1700000000123 ms becomes 1700000000.
		long cd = date.getTime() / 1000;
		String op = TrendsAveManager.get().getCarrier();
		String dl = TrendsAveManager.get().getDl();
		String lg = TrendsAveManager.get().getLg();
		String ml = TrendsAveManager.get().getMl();
		
		RequestParams params = new RequestParams();
		params.put("methods", "json");
		params.put("sid", sid);
		params.put("gd", gd);
		// The ad position goes in the "wh" key, and ty carries the caller's pt value.
		params.put("wh", adPosition);
		params.put("cd", cd);
		params.put("hp", hp);
		params.put("op", op);
		params.put("dl", dl);
		params.put("lg", lg);
		params.put("ml", ml);
		params.put("ty", ty);
		params.put("apt", apt);
		// Sent as unencrypted GET parameters to REPORT_HOST, and only while blockReport is false.
		if(!blockReport) asyncSendReport(TA_AD_CLICK_REPORT_SERVER, params);
	}
	
	/**
	 * Mirrors sendClickreport with "vd" as the epoch-second timestamp and no ty.
	 */
	public static void sendViewreport(String sid, String gd, String wh, String apt) throws ParseException, IOException {
		if(TextUtils.isEmpty(sid)) return;
		String hp = TrendsAveManager.get().getPhoneNo();
		Date date = new Date();
		long vd = date.getTime() / 1000;
		String op = TrendsAveManager.get().getCarrier();
		String dl = TrendsAveManager.get().getDl();
		String lg = TrendsAveManager.get().getLg();
		String ml = TrendsAveManager.get().getMl();
		
		RequestParams params = new RequestParams();
		params.put("methods", "json");
		params.put("sid", sid);
		params.put("gd", gd);
		params.put("wh", wh);
		params.put("vd", vd);
		params.put("hp", hp);
		params.put("op", op);
		params.put("dl", dl);
		params.put("lg", lg);
		params.put("ml", ml);
		params.put("apt", apt);
		
		if(!blockReport) asyncSendReport(TA_AD_VIEW_REPORT_SERVER, params);
	}
	
	/**
	 * Runs httpPost2 on an AsyncTask and blocks in get() until it finishes. An interrupt or an
	 * execution error returns "".
	 */
	private static String httpPost(String url, String param) {
		String result = "";
		
		try {
			task = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... arg) {
					return httpPost2(arg[0], arg[1]);
				}
			};
			task.execute(url, param);
			result = task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Performs the encrypted post synchronously on the current thread and returns the decrypted
	 * body, or "" on failure, an empty body or a decode error.
	 */
	private static String httpPost2(String url, String param) {
		String encryptParam = "";
		String plainText = param;
		try {
			// If encryption throws, the "data" field is posted as an empty string.
			encryptParam = AES256Cipher.AES_Encode(plainText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// A one-element array, because the anonymous handler cannot assign to a local variable of
		// the enclosing method.
		final String[] result = {""};
		
		RequestParams requests = new RequestParams();
		requests.put("data", encryptParam);
		SyncHttpClient client = new SyncHttpClient();
		// SyncHttpClient runs the handler before post returns, so result[0] is already set when it
		// is read below.
		client.post(url, requests, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(!TextUtils.isEmpty(responseString)) {
					String decodeText = "";
					try {
						decodeText = AES256Cipher.AES_Decode(responseString);
					} catch (Exception e) {
						e.printStackTrace();
					}
					result[0] = decodeText;
				}
			}
		});
		return result[0];
	}
	
	/**
	 * A fire-and-forget post with no callback, used by the TA reports, the like call and event
	 * sign-up.
	 */
	private static String asyncHttpPost(final String url, String param) {
		return asyncHttpPost(url, param, null);
	}
	
	/**
	 * Every caller in this class ignores the returned string and gets the reply only through
	 * callback, which the client invokes once the response arrives.
	 */
	private static String asyncHttpPost(final String url, String param, final Handler.Callback callback) {
		if(TrendsAveManager.get().isDebug()) {
	        Log.d("", url);
	        Log.d("", param);
		}
		
		
		String encryptParam = "";
		String plainText = param;
		try {
			encryptParam = AES256Cipher.AES_Encode(plainText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final String[] result = {""};
		
		RequestParams requests = new RequestParams();
		requests.put("data", encryptParam);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, requests, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				String decodeText = "";
				try {
					decodeText = AES256Cipher.AES_Decode(responseString);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(TrendsAveManager.get().isDebug()) {
			        Log.e("", "decodeText : " + decodeText);
				}
				if(callback != null) {
					Message message = new Message();
					// arg1 0 marks a failed request.
					message.arg1 = 0;
					message.obj = decodeText;
					callback.handleMessage(message);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(!TextUtils.isEmpty(responseString)) {
					String decodeText = "";
					try {
						decodeText = AES256Cipher.AES_Decode(responseString);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(TrendsAveManager.get().isDebug()) {
				        Log.e("", "decodeText : " + decodeText);
					}
					result[0] = decodeText;
					
					if(callback != null) {
						Message message = new Message();
						// arg1 1 marks success, and obj holds the decrypted text ("" if decoding
						// threw).
						message.arg1 = 1;
						message.obj = decodeText;
						callback.handleMessage(message);
					}
				} else if(callback != null) {
					Message message = new Message();
					message.arg1 = 1;
					message.obj = "";
					callback.handleMessage(message);
				}
			}
		});
		return result[0];
	}
	
	/**
	 * Report requests are GETs with unencrypted parameters, and the response is only logged in
	 * debug mode.
	 */
	private static void asyncSendReport(final String url, RequestParams param) {
		if(TrendsAveManager.get().isDebug()) {
	        Log.d("", url);
	        Log.d("", param.toString());
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, param, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(TrendsAveManager.get().isDebug()) {
			        Log.e("", "decodeText : " + responseString);
				}
			}
		});
	}
	
	/**
	 * Blocking fetch of the TA main list; returns null when the JSON body can't be built or the
	 * reply doesn't parse.
	 */
	public static List<TrendsAveProduct> getTAList() throws ParseException, IOException {
		List<TrendsAveProduct> list = null;
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			String result = httpPost(TA_MAIN_LIST_REQUEST_SERVER, json.toString());
			list = parseTAList(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Expects an object holding a "data" array and marks liked products from the favorite
	 * database. Any failure returns null.
	 */
	public static List<TrendsAveProduct> parseTAList(String jsonString) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
		Gson gson = gsonBuilder.create();
		
		List<TrendsAveProduct> trendsAveProducts = null;
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(jsonString).getAsJsonObject().getAsJsonArray("data");
			trendsAveProducts = new ArrayList<TrendsAveProduct>();
			for (JsonElement element : array) {
				TrendsAveProduct product = gson.fromJson(element.toString(), TrendsAveProduct.class);
				if(TrendsAveManager.get().mFavoriteDBAdapter.fetchWhereFavoriteIdList(product.getGd())) {
					product.setLike(true);
				} else {
					product.setLike(false);
				}
				trendsAveProducts.add(product);
			}
		} catch (Exception e){
			e.printStackTrace();
			trendsAveProducts = null;
		}
		
		return trendsAveProducts;
	}
	
	/**
	 * Unlike sendClickreport, this has no empty-sid check and posts an encrypted JSON body to HOST
	 * with apt taken from app_gubun. It still sends nothing while blockReport is true.
	 */
	public static void sendTAClickreport(String sid, String gd, String adPosition, String ty) throws ParseException, IOException {
		String hp = TrendsAveManager.get().getPhoneNo();
		Date date = new Date();
		long cd = date.getTime() / 1000;
		String op = TrendsAveManager.get().getCarrier();
		String dl = TrendsAveManager.get().getDl();
		String lg = TrendsAveManager.get().getLg();
		String ml = TrendsAveManager.get().getMl();
		
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("sid", sid);
			json.put("gd", gd);
			json.put("wh", adPosition);
			json.put("cd", cd);
			json.put("hp", hp);
			json.put("op", op);
			json.put("dl", dl);
			json.put("lg", lg);
			json.put("ml", ml);
			json.put("ty", ty);
			json.put("apt", TrendsAveManager.app_gubun);
			
			if(!blockReport) asyncHttpPost(TA_MAIN_LIST_CLICK_REPORT_SERVER, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The view counterpart of sendTAClickreport, with "vd" as the epoch-second timestamp and no
	 * ty.
	 */
	public static void sendTAViewreport(String sid, String gd, String adPosition) throws ParseException, IOException {
		String hp = TrendsAveManager.get().getPhoneNo();
		Date date = new Date();
		long vd = date.getTime() / 1000;
		String op = TrendsAveManager.get().getCarrier();
		String dl = TrendsAveManager.get().getDl();
		String lg = TrendsAveManager.get().getLg();
		String ml = TrendsAveManager.get().getMl();
		
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("sid", sid);
			json.put("gd", gd);
			json.put("wh", adPosition);
			json.put("vd", vd);
			json.put("hp", hp);
			json.put("op", op);
			json.put("dl", dl);
			json.put("lg", lg);
			json.put("ml", ml);
			json.put("apt", TrendsAveManager.app_gubun);
			
			if(!blockReport) asyncHttpPost(TA_MAIN_LIST_VIEW_REPORT_SERVER, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the product's "at" value. "0" does nothing and reports nothing. "1" fetches
	 * the shop list and opens BrandsAveActivity. "3" opens gurl in a viewer. Any other value opens
	 * the detail screen for this single product. Each of the last three ends with a click report.
	 */
	public static void startImageDetailGalleryActivity(final Context ctx, final TrendsAveProduct item, String wh, String pt, String adPosition) throws ParseException, IOException {
		
		String at = item.getAt();
		String gd = item.getGd();
		String sid = item.getSid();
		String apt = item.getApt();
		String ty = "";
		String vid = "";
		
		if(TextUtils.equals(at, "0")) {
		} else {
			if(TextUtils.equals(at, "1")) { // 쇼핑몰
				ty = "1";
				// Runs when the shop list reply arrives. If parsing fails, nothing is opened.
				Handler.Callback callback = new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						String response = (String)msg.obj;
						TrendsAveShopList shopList = TrendsAveFunction.parseShopList(response);
						if(shopList == null) return false;
						// The shop list reply does not carry the ad ids, so they are copied from
						// the tapped product.
						shopList.setAds_id(item.getAds_id());
						shopList.setAdv_id(item.getAdv_id());
						
						Intent intent = new Intent(ctx, BrandsAveActivity.class);
						intent.putExtra(TrendsAveFunction.Extra.TRENDSAVE_DATA, shopList);
						// FLAG_ACTIVITY_NEW_TASK lets ctx be a non-Activity context, and CLEAR_TOP
						// reuses an existing BrandsAveActivity on the stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
						return false;
					}
				};
				try {
					// A pt of "1" or "3" sends a gd with the shop list request, and "3" sends gd2
					// instead of gd. Any other pt omits gd.
					if(TextUtils.equals(item.getPt(), "1") 
							|| TextUtils.equals(item.getPt(), "3")) {
						if(TextUtils.equals(item.getPt(), "3"))
							gd = item.getGd2();
						TrendsAveFunction.getTAShopList(sid, ty, vid, apt, gd, callback);
					} else {
						TrendsAveFunction.getTAShopList(sid, ty, vid, apt, callback);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} else if(TextUtils.equals(at, "3")) { // 외부링크
				
				// A null link returns here, so no click report is sent for it.
				if(item.getGurl() == null) return;
				Uri uri = Uri.parse(item.getGurl());
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				ctx.startActivity(it);
				
			} else { // 상품 상세보기
				ArrayList<TrendsAveProduct> taProducts = new ArrayList<TrendsAveProduct>();
				taProducts.add(item);
				Intent intent = new Intent(ctx, NewTrendsAveItemDetailActivity.class);
				intent.putParcelableArrayListExtra(TrendsAveFunction.Extra.TRENDSAVE_SHOP_LIST, taProducts);
				// Position 0, because the list holds only the tapped product.
				intent.putExtra(TrendsAveFunction.Extra.PRODUCT_POSITION, 0);
				ctx.startActivity(intent);
			}
			// Reports the product's own gd even when gd2 was sent above. pt travels as ty, and an
			// empty sid makes sendClickreport return without sending.
			TrendsAveFunction.sendClickreport(sid, item.getGd(), adPosition, pt, apt);
		}
	}
	
	/**
	 * Passes a null monopoly, which org.json's put drops from the body.
	 */
	public static void getTAControl(final Context ctx, Handler.Callback callback) throws ParseException, IOException{
		getTAControl(ctx, null, callback);
	}
	
	public static void getTAControl(final Context ctx, String monopoly, final Handler.Callback callback) throws ParseException, IOException{
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("hp", TrendsAveManager.get().getPhoneNo());
			json.put("apt", TrendsAveManager.app_gubun);
			json.put("monopoly", monopoly);
			
			// Both success and failure replies go to newParseTAControl, which ignores arg1, and
			// the caller's callback is invoked from there.
			asyncHttpPost(TA_CONTROL_SERVER, json.toString(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					String result = (String)msg.obj;
					newParseTAControl(ctx, result, callback);
					return false;
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Accepts either a bare control array, or an object whose "go" holds that array and whose "to"
	 * holds the tab items.
	 */
	public static void newParseTAControl(Context ctx, String jsonString, Handler.Callback callback){
		JsonParser parser = new JsonParser();
		if(TextUtils.isEmpty(jsonString)) {
			// An empty reply falls back to codes "0" for TA and EVENT, so the trends flag ends up
			// false.
			jsonString = "[{\"name\":\"TA\",\"code\":\"0\"},{\"name\":\"EVENT\",\"code\":\"0\"}]";
		}
		boolean isJsonArray = parser.parse(jsonString).isJsonArray();
		if(isJsonArray) {
			parseTAControl(jsonString, callback);
		} else {
			// Malformed text, or an object without "go" or "to", throws out of this method,
			// because nothing here catches.
			JsonElement go = parser.parse(jsonString).getAsJsonObject().get("go");
			parseTAControl(go.toString(), callback);
			
			// TabItem 관련 json
			JsonElement to = parser.parse(jsonString).getAsJsonObject().get("to");
			parseTATabItem(ctx, to.toString());
		}
	}
	
	/**
	 * Only entries named "TA" matter: code "1" sets the trends flag true and any other code sets
	 * it false, and the last "TA" entry wins. With no "TA" entry the flag is left unchanged.
	 */
	public static void parseTAControl(String jsonString, Handler.Callback callback){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
		Gson gson = gsonBuilder.create();
		
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(jsonString).getAsJsonArray();
			for (JsonElement element : array) {
				TAControl control  = gson.fromJson(element.toString(), TAControl.class);
				if(TextUtils.equals(control.getName(), "TA")) {
					if(TextUtils.equals(control.getCode(), "1")) {
						TrendsAveManager.get().setTrendsAve(true);
					} else {
						TrendsAveManager.get().setTrendsAve(false);
					}
				}
			}
			if(callback != null){
				Message message = new Message();
				// obj holds the Boolean flag and arg1 stays 0. If parsing throws, the callback is
				// never called.
				message.obj = TrendsAveManager.get().isTrendsAve();
				callback.handleMessage(message);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends name, email and phone number without a callback.
	 */
	public static void sendTAEventUserAdd(String nm, String em) throws ParseException, IOException {
		String hp = TrendsAveManager.get().getPhoneNo();
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("nm", nm);
			json.put("em", em);
			json.put("hp", hp);
			
			asyncHttpPost(TA_EVENT_USER_ADD_SERVER, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Blocking. The reply rebuilds mapGd_Ads_id.
	 */
	public static void getTAAdMapping() throws ParseException, IOException{
		
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			
			String result = httpPost(TA_AD_MAPPING_SERVER, json.toString());
			parseTAAdMapping(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void parseTAAdMapping(String jsonString){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
		Gson gson = gsonBuilder.create();
		// The map is replaced before parsing, so a failed parse leaves it empty or holding only
		// the entries read before the error. A repeated image group id keeps the last ads_id.
		mapGd_Ads_id = new ArrayMap<String, String>();
		
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(jsonString).getAsJsonArray();
			for (JsonElement element : array) {
				TAGd_Ads_idMapping ads_idMapping  = gson.fromJson(element.toString(), TAGd_Ads_idMapping.class);
				String gd = ads_idMapping.getImage_group_id();
				mapGd_Ads_id.put(gd, ads_idMapping.getAds_id());
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggles the local favorite from the item's current flag, deleting it when liked and
	 * inserting it otherwise. The item's own like flag is not changed here, so callers must update
	 * it.
	 */
	public static void FavoriteItem(TrendsAveProduct item){
		if(item.isLike()){
			TrendsAveManager.get().mFavoriteDBAdapter.deleteItem(item.getGd());
		} else {
			TrendsAveManager.get().mFavoriteDBAdapter.insertItem(item);
		}
		
		try {
			// !isLike is the new state, for example an unliked item sends wh 1.
			sendTALike(!item.isLike(), item.getGd());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void sendTALike(boolean isLike, String gd) throws ParseException, IOException {

		String hp = TrendsAveManager.get().getPhoneNo();
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			json.put("hp", hp);
			// wh is 1 for liked and 0 for unliked.
			json.put("wh", isLike ? 1 : 0);
			json.put("gd", gd);
			json.put("apt", TrendsAveManager.app_gubun);
			
			asyncHttpPost(TA_LIKE_SERVER, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply updates the new-item counts and tab badges in TrendsAveManager; the caller is not
	 * notified.
	 */
	public static void getTANewItemCount() throws ParseException, IOException {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("methods", "json");
			
			asyncHttpPost(TA_NEW_ITEM_COUNT_SERVER, json.toString(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					String result = (String)msg.obj;
					parseTANewItemCount(result);
					return false;
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void parseTANewItemCount(String jsonString){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
		Gson gson = gsonBuilder.create();
		
		try {
			int nc = 0;
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(jsonString).getAsJsonArray();
			List<TrendsAveNewItem> list = new ArrayList<TrendsAveNewItem>();
			for (JsonElement element : array) {
				TrendsAveNewItem item  = gson.fromJson(element.toString(), TrendsAveNewItem.class);
				list.add(item);
				// nc is the sum of every ct value, so counts 3, 0 and 2 give 5.
				nc += item.getCt();
			}
			
			List<TrendsAveTabItem> tabItems = TrendsAveManager.get().getTabItems();
			for(int i = 0; i < tabItems.size(); i++) {
				for(TrendsAveNewItem item : list) {
					if(TextUtils.equals(item.getAdv_id(), tabItems.get(i).getAdv_id())) {
						// A tab is marked new when its adv_id has a positive count. Nothing here
						// resets a mark to 0, so a mark stays until the tab items are rebuilt.
						if(item.getCt() > 0) {
							tabItems.get(i).setIsNew(1);
						}
					}
				}
			}
			TrendsAveManager.get().setTabItems(tabItems);
			
			TrendsAveManager.get().setNc(nc);
			TrendsAveManager.get().setItemCounts(list);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the stored tab JSON. The "" default makes the parse fail and return null.
	 */
	public static List<TrendsAveTabItem> getTabItems(Context ctx) {
		String tabString = MyPreference.getInstance(ctx).getValue("TO_RECEIVE_DATA", "");
		return parseTATabItem(ctx, tabString);
	}
	
	public static List<TrendsAveTabItem> parseTATabItem(Context ctx, String jsonString){
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(String.class, new StringDeserializer());
		Gson gson = gsonBuilder.create();
		
		// A non-empty string is stored before parsing, so even text that then fails to parse is
		// kept.
		if(!TextUtils.isEmpty(jsonString))
			TrendsAveManager.get().setTabString(ctx, jsonString);
		
		List<TrendsAveTabItem> tabItems = null; 
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(jsonString).getAsJsonArray();
			tabItems = new ArrayList<TrendsAveTabItem>();
			for (JsonElement element : array) {
				TrendsAveTabItem item = gson.fromJson(element.toString(), TrendsAveTabItem.class);
				// Marks a tab new from the counts stored by parseTANewItemCount. Together with
				// that method's own marking, a tab ends up marked whichever of the two runs last.
				for(TrendsAveNewItem newItem : TrendsAveManager.get().getItemCounts()) {
					if(TextUtils.equals(newItem.getAdv_id(), item.getAdv_id())) {
						if(newItem.getCt() > 0) {
							item.setIsNew(1);
						}
					}
				}
				tabItems.add(item);
			}
			TrendsAveManager.get().setTabItems(tabItems);
		} catch (Exception e){
			e.printStackTrace();
			tabItems = null;
		}
		
		return tabItems;
	}
	
	/**
	 * Asking PackageManager for the app's info succeeds only if the package is installed, and
	 * NameNotFoundException means it is not.
	 */
	public static boolean checkInstalledPackage(Context ctx, String packace) {
		boolean isInstallResult = false;
		try
		{
			ctx.getPackageManager().getApplicationInfo(packace, 0);
			isInstallResult = true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			isInstallResult = false;
		}
		return isInstallResult;
	}
	
	/**
	 * Gson target for one ad mapping element. The field names must match the JSON keys ads_id and
	 * image_group_id, and Gson uses the no-argument constructor.
	 */
	static class TAGd_Ads_idMapping {
		String ads_id;
		String image_group_id;
		
		public TAGd_Ads_idMapping(){}
		public TAGd_Ads_idMapping(String ads_id, String image_group_id){
			this.ads_id = ads_id;
			this.image_group_id = image_group_id;
		}
		public String getAds_id() {
			return ads_id;
		}
		public void setAds_id(String ads_id) {
			this.ads_id = ads_id;
		}
		public String getImage_group_id() {
			return image_group_id;
		}
		public void setImage_group_id(String image_group_id) {
			this.image_group_id = image_group_id;
		}
		@Override
		public String toString() {
			return "TAGd_Ads_idMapping [ads_id=" + ads_id + ", image_group_id=" + image_group_id + "]";
		}
		
	}
	
	/**
	 * Gson target for one control entry; only name and code are read from the JSON.
	 */
	static class TAControl {
		String name;
		String code;
		
		public TAControl(){}
		public TAControl(String name, String code){
			this.name = name;
			this.code = code;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		@Override
		public String toString() {
			return "TAControl [name=" + name + ", code=" + code + "]";
		}
	}
	
	/**
	 * Intent extra keys shared by this class and the activities it starts.
	 */
	public static class Extra {
	  public final static String PRODUCT_POSITION = "PRODUCT_POSITION";
	  public final static String TRENDSAVE_SHOP_LIST = "TRENDSAVE_SHOP_LIST";
	  public final static String TRENDSAVE_DATA = "TRENDSAVE_DATA";
	}
	
	/**
	 * Formats today in the default time zone as a four-digit year, a two-digit month and a
	 * two-digit day, joined by slashes.
	 */
	public static String getCurrentDate() {
		Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String mydate = sdf.format(today);
		return mydate;
	}
	
}
