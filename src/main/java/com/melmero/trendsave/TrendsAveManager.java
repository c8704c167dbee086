package com.melmero.trendsave;

import android.content.Context;
import android.net.ParseException;
import android.os.Handler;
import androidx.collection.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melmero.trendsave.adapters.FavoriteDBAdapter;
import com.melmero.trendsave.model.Category;
import com.melmero.trendsave.model.TrendsAveNewItem;
import com.melmero.trendsave.model.TrendsAveProduct;
import com.melmero.trendsave.model.TrendsAveShopList;
import com.melmero.trendsave.model.TrendsAveTabItem;
import com.melmero.trendsave.model.TrendsAveViewReport;
import com.melmero.trendsave.util.JSONResourceReader;
import com.melmero.trendsave.util.MyPreference;
import com.melmero.trendsave.util.SweetCircularQueue;
import com.melmero.trendsave.util.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TrendsAveManager {
    public static final String APP_KEY_PROPERTY = "com.melmero.trendsave.AppType"; // 고객사 관리 코드 값 메니페스트에 넣을때 사용
    public static TrendsAveShopList trendsAveShopList;
    public static ArrayMap<Integer, List<TrendsAveViewReport>> trendsAveViewReports = new ArrayMap<>();
    public static String TA_PREFERENCES = "TA_PREFERENCES";
    public static String TA_IMPRESSION_COUNT_WITH_TAB = "TA_IMPRESSION_COUNT_WITH_TAB";
    public static String RECENT_ITEMS = "RECENT_ITEMS";
    static final String TO_RECEIVE_DATA = "TO_RECEIVE_DATA";
    public static Context ctx;
    static String carrier;
    static ArrayMap<TrackerName, Tracker> mTrackers = new ArrayMap<>();
    static String phoneNo;
    public static String analyticsTAFunctionUA;
    public static String app_gubun;
    String dl;
    String lg;
    String gd;
    String ml;
    String status;
    int nc;
    List<TrendsAveNewItem> itemCounts = new ArrayList<>();
    int impressionCnt;
    Map<String, Integer> impressionMap = new ArrayMap<>();
    List<TrendsAveTabItem> tabItems = new ArrayList<>();
    public int rowCount = 2;
    public static boolean isDebug = false;
    public static boolean isTrendsAve;
    public FavoriteDBAdapter mFavoriteDBAdapter; // Database
    static final String TAG = "TrendsAveManager";
    private List<Category> mGroupList; // 카테고리 그룹 정보
    private Map<String, List<Category.SubCategotry>> categoryMap; // 카테고리 map
    private Map<String, List<Category.SubCategotry>> engCategoryMap;// 카테고리 map
    private SweetCircularQueue<TrendsAveProduct> recentQueue; //최근 본 상품
    private static TrendsAveManager trendsAveManager;

    /**
     * Creates the shared instance on first call. Most of its state sits in static fields, so init
     * on this instance sets values for the whole process.
     */
    public static TrendsAveManager get() {
        if (trendsAveManager == null) {
            trendsAveManager = new TrendsAveManager();
        }
        return trendsAveManager;
    }

    /**
     * AndroidManifest.xml 파일에 애플리케이션 타입 저장된 값 추출
     *
     * @param ctx                context
     * @param _phoneNo           사용자 전화번호
     * @param _isDebug           디버깅 여부
     * @param previewPicCallBack 콜백
     */
    public void init(Context ctx, String _phoneNo, boolean _isDebug, Handler.Callback previewPicCallBack)
    {
        String apt = String.valueOf(Utils.getMetadata(ctx, APP_KEY_PROPERTY)); // APP_KEY_PROPERTY 트렌드에브 매니페스트에 넣을때 사용
        init(ctx, _phoneNo, "", apt, _isDebug, previewPicCallBack);
    }

    /**
     * @param ctx         - context
     * @param _phoneNo    - 폰번호
     * @param _app_gubun - APP_GUBUN 코드 값
     * @param _isDebug    - 디버깅용
     */
    public void init(Context ctx, String _phoneNo, String _app_gubun, boolean _isDebug) {
        init(ctx, _phoneNo, "", _app_gubun, _isDebug, null);
    }

    /**
     * @param ctx                context
     * @param _phoneNo           폰번호
     * @param _analytics         트렌드에브에서 사용할 Google Analytics ID 값 설정
     * @param _app_gubun         APP_GUBUN 코드 값 (비어 있으면 매니페스트 값 사용)
     * @param _isDebug           디버깅용
     * @param previewPicCallback 콜백
     */
    public void init(Context ctx, String _phoneNo, String _analytics, String _app_gubun, boolean _isDebug, Handler.Callback previewPicCallback)
    {
        // An empty or null app code falls back to the manifest value stored under
        // APP_KEY_PROPERTY.
        String appGubun = TextUtils.isEmpty(_app_gubun) ? String.valueOf(Utils.getMetadata(ctx, APP_KEY_PROPERTY)) : _app_gubun;
        // These assignments go to static fields, so they are visible to every caller of
        // TrendsAveManager.
        this.ctx = ctx;
        this.phoneNo = _phoneNo;
        this.analyticsTAFunctionUA = _analytics;
        this.app_gubun = appGubun;
        this.isDebug = _isDebug;

        // 새로운 아이템이 몇 개인지 가지고 오기
        try {
            // Fetches the new-item count. On any exception it tries once more, and if that also
            // fails, both traces are printed and init carries on.
            TrendsAveFunction.getTANewItemCount();
        } catch (Exception e) {
            try {
                TrendsAveFunction.getTANewItemCount();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        // 모바일 실행시, 이동통신사 확인
        setCarrier();
        if (isDebug) {
            //print log
            System.out.println("TrendsAveManager 생성 정보 : " + phoneNo + " // " + analyticsTAFunctionUA + " // " + " // " + app_gubun + " // " + isDebug);
        } else {
            //블락신고 안보이도록 하려면 false 로 설정
            TrendsAveFunction.blockReport = false;
        }
        // The database is opened before getTAControl runs, so the adapter is ready by the time
        // control data arrives.
        mFavoriteDBAdapter = new FavoriteDBAdapter(ctx);
        // 데이터 베이스 오픈
        mFavoriteDBAdapter.open();
        try {
            // 필수옵션인 탭 및 기타 정보 가져오기
            TrendsAveFunction.getTAControl(ctx, previewPicCallback);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 카테고리 아이템 데이터 가져오기
        getCategoryMap(ctx);

        // 최근 본 아이템 데이터 가져오기
        recentQueue = new SweetCircularQueue<>(3); //max size
        String recents = MyPreference.getInstance(ctx).getValue(RECENT_ITEMS, "");
        Gson gson = new Gson();
        List<TrendsAveProduct> list = gson.fromJson(recents, new TypeToken<List<TrendsAveProduct>>() {
        }.getType());
        recentQueue.addAll(list);
    }

    /**
     * GA이벤트 보내기 (Value 설정하지 않을경우 Value = 1)
     * This method is to send GA event
     *
     * @param category : GA category text
     * @param action   : GA action text
     * @param label    : GA label text
     * @param ctx      : content value
     */
    public void gAnalyticsFunctionEvent(String category, String action, String label, Context ctx) {
        long value = 1;
        gAnalyticsFunctionEvent(category, action, label, value, ctx);
    }

    /**
     * This method is to send GA event
     *
     * @param category : GA category text
     * @param action   : GA action text
     * @param label    : GA label text
     * @param value    : GA value
     * @param ctx      :content value
     */
    public void gAnalyticsFunctionEvent(String category, String action, String label, long value, Context ctx) {
        // Only category and action go through replaceRegularExp. The label is sent unchanged.
        final String cate = replaceRegularExp(category);
        final String act = replaceRegularExp(action);
        if (isDebug) {
            Log.e(TAG, "category : " + cate);
            Log.e(TAG, "action : " + act);
            Log.e(TAG, "label : " + label);
            Log.e(TAG, "value : " + value);
        }
        Tracker t = getTracker(
                TrendsAveManager.TrackerName.APP_TRACKER);
        // With no analytics id, getTracker returns null and the event is dropped without error.
        if (t != null) {
            HitBuilders.EventBuilder ev = new HitBuilders.EventBuilder();
            t.send(ev.setCategory(cate).setAction(act).setLabel(label).setValue(value).build());
            // Pushes queued hits right away instead of waiting for the periodic dispatch.
            GoogleAnalytics.getInstance(ctx).dispatchLocalHits();
        }
    }

    /**
     * (), * 문자를 [], x 로 바꿈
     *
     * @param arg
     * @return
     */
    public static String replaceRegularExp(String arg) {
        // For example, "a(b)*2" becomes "a[b]x2". arg must not be null.
        return arg.replace("(", "[").replace(")", "]").replace("*", "x");
    }

    /**
     * This method is to send GA event SendTiming
     *
     * @param category                 : GA category text
     * @param name
     * @param label                    : GA label text
     * @param intervalInMilliseconds
     * @param ctx                      :content value
     */
    public void gAnalyticsFunctionSendTiming(String category, String name, String label, long intervalInMilliseconds, Context ctx) {
        Tracker t = getTracker(
                TrendsAveManager.TrackerName.APP_TRACKER);
        // As with events, the timing hit is skipped when no analytics id is set.
        if (t != null) {
            HitBuilders.TimingBuilder tb = new HitBuilders.TimingBuilder();
            t.send(tb.setCategory(category)
                    .setValue(intervalInMilliseconds)
                    .setVariable(name)
                    .setLabel(label).build());
            GoogleAnalytics.getInstance(ctx)
                    .dispatchLocalHits();
        }
    }

    /**
     * This method is to send GA event SendView
     *
     * @param appScreen : GA screen name
     * @param ctx       : content value;
     */
    public void gAnalyticsFunctionSendView(String appScreen, Context ctx) {
        Tracker t = getTracker(
                TrendsAveManager.TrackerName.APP_TRACKER);
        if (t != null) {
            // The screen name stays set on the shared tracker, so later hits from this tracker
            // also carry it.
            t.setScreenName(appScreen);
            HitBuilders.AppViewBuilder ap = new HitBuilders.AppViewBuilder();
            t.send(ap.build());
            GoogleAnalytics.getInstance(ctx).dispatchLocalHits();
        }
    }


    /**
     * 데이터베이스 종료
     */
    public void closeDBFunction() {
        // Requires init to have created the adapter first.
        mFavoriteDBAdapter.close();
    }

    /**
     * 이동통신사 코드, 확인되지 않으면 null 일 수 있음
     *
     * @return
     */
    public String getCarrier() {
        return carrier;
    }

    /**
     * @return phoneNo
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * @param phoneNo 비어 있으면 변경하지 않음
     */
    public void setPhoneNo(String phoneNo) {
        // A null or empty number keeps the current value.
        if (!TextUtils.isEmpty(phoneNo)) {
            this.phoneNo = phoneNo;
        }
    }

    /**
     * 운송장 번호
     *
     * @return dl 운송장 번호
     */
    public String getDl() {
        return dl;
    }

    /**
     * 운송장 번호 변경하는 메소드
     *
     * @param dl 운송장번호
     */
    public void setParcelInvoice(String dl) {
        this.dl = dl;
    }

    /**
     * 택배사
     *
     * @return 택배사 코드
     */
    public String getLg() {
        return lg;
    }

    /**
     * 택배사 변경하는 메소드
     *
     * @param Lg - 택배사
     */
    public void setParcelCompany(String Lg) {
        this.lg = Lg;
    }

    /**
     * 쇼핑몰 이름
     *
     * @return
     */
    public String getMl() {
        return ml;
    }

    /**
     * 쇼핑몰 이름 변경하는 메소드
     *
     * @param Ml - 쇼핑몰 이름
     */
    public void setParcelShoppingCompany(String Ml) {
        this.ml = Ml;
    }

    /**
     * This method is to get product id
     */
    public String getGd() {
        return gd;
    }

    /**
     * This method is to set product id
     *
     * @param productId : Product's id
     */
    public void setGd(String productId) {
        this.gd = productId;
    }

    /**
     * This method is to set telephon carrier
     */
    public void setCarrier() {
        TelephonyManager systemService = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperatorName = systemService.getNetworkOperatorName();

        // Only these three operator names map to the codes "1", "2" and "3". Any other name leaves
        // carrier unchanged, so it stays null if it was never set.
        if (TextUtils.equals(networkOperatorName, "SKTelecom")) {
            //SKT
            this.carrier = "1";
        } else if (TextUtils.equals(networkOperatorName, "olleh")) {
            //KT
            this.carrier = "2";
        } else if (TextUtils.equals(networkOperatorName, "LG U+")) {
            //LG
            this.carrier = "3";
        }
    }

    /**
     * This method is to get status
     */
    public String getStatus() {
        return status;
    }

    /**
     * This method is to set status
     */
    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * @return 신상품의 개수
     */
    public int getNewItemCount() {
        return nc;
    }

    /**
     * This method is to set new item count
     *
     * @param newItemCount : New item count
     */
    public void setNc(int newItemCount) {
        this.nc = newItemCount;
    }


    /**
     * This method is to get item counts
     *
     * @return
     */
    public List<TrendsAveNewItem> getItemCounts() {
        return itemCounts;
    }

    /**
     * This method is to set item counts
     *
     * @param itemCounts : New item count
     */
    public void setItemCounts(List<TrendsAveNewItem> itemCounts) {
        this.itemCounts = itemCounts;
    }

    /**
     * This method is to get Tab Items
     *
     * @return
     */
    public List<TrendsAveTabItem> getTabItems() {
        return tabItems;
    }

    /**
     * This method is to set Tab Items
     *
     * @param tabItems : Tab Item List
     */
    public void setTabItems(List<TrendsAveTabItem> tabItems) {
        this.tabItems = tabItems;
    }


    /**
     * impression count map 비우기
     */
    public void clearImpressionCnt() {
        getImpressionCnt().clear();
    }

    /**
     * 탭별 impression count Map 가져옴
     *
     * @return
     */
    public Map<String, Integer> getImpressionCnt() {
        return impressionMap;
    }

    /**
     * This method is to get impressionCount
     *
     * @return impression count
     */
    public String getImpressionCount() {
        // Serialises the per-tab counts as a JSON object, for example {"Best":3}.
        Type type = new TypeToken<ArrayMap<String, Integer>>() {
        }.getType();
        return new Gson().toJson(impressionMap, type);
    }


    /**
     * This method is to set impression count
     *
     * @param impressionCnt : A number of Impression
     */
    public void setImpressionCnt(int impressionCnt) {
        this.impressionCnt = impressionCnt;
    }


    /**
     * This method is to add impression count to selected tab
     *
     * @param position : tab position
     */
    public void addImpressionCnt(int position) {
        // position must be a valid index into tabItems. Counts are keyed by the tab's getTt value,
        // so tabs sharing that value share one counter. The first call stores 1, the next one
        // stores 2.
        final String key = getTabItems().get(position).getTt();
        if (!getImpressionCnt().containsKey(key)) {
            getImpressionCnt().put(key, 1);
        } else {
            getImpressionCnt().put(key, (getImpressionCnt().get(key)) + 1);
        }
    }

    /**
     * 해당 탭의 impression count 추가
     *
     * @param position : tab position
     * @param size     : impression size of productlist
     */
    public void addImpressionCnt(int position, int size) {
        // Adds size to the tab's running total. An existing 4 plus a size of 10 gives 14.
        final String key = getTabItems().get(position).getTt();
        if (!getImpressionCnt().containsKey(key)) {
            getImpressionCnt().put(key, size);
        } else {
            getImpressionCnt().put(key, (getImpressionCnt().get(key)) + size);
        }
    }


    /**
     * 받은 String 값 저장
     *
     * @param ctx    content
     * @param result
     */
    public void setTabString(Context ctx, String result) {
        MyPreference.getInstance(ctx).put(TO_RECEIVE_DATA, result);
    }

    /**
     * @return
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * This method is to set debug
     */
    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    /**
     * @return
     */
    public boolean isTrendsAve() {
        return isTrendsAve;
    }

    /**
     * This method is to set if is trends ave or not
     */
    public void setTrendsAve(boolean trendsAve) {
        this.isTrendsAve = trendsAve;
    }

    /*
     * Category 정보 가져오기
     */
    public List<Category> getGroupList() {
        return mGroupList;
    }

    /*
     * Category 정보 (K,V) 가져오기 한글
     */
    public Map<String, List<Category.SubCategotry>> getCategoryMap() {
        return categoryMap;
    }

    /*
     * Category 정보 (K,V) 가져오기 영어
     */
    public Map<String, List<Category.SubCategotry>> getEngCategoryMap() {
        return engCategoryMap;
    }

    /*
     * 상품 한줄당 개수
    */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * 상품 한줄당 개수 설정
     *
     * @param rowCount 행 개수
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /*
     * 최근 본 아이템 큐 가져오기
    */
    public SweetCircularQueue<TrendsAveProduct> getRecentQueue(Context _ctx) {
        // Every call rebinds the shared ctx to the context passed in. The queue is restored from
        // preferences only the first time it is needed.
        this.ctx = _ctx;
        if (recentQueue == null) {
            recentQueue = new SweetCircularQueue<>(3); //max size
            String recents = MyPreference.getInstance(ctx).getValue(RECENT_ITEMS, "");
            Gson gson = new Gson();
            List<TrendsAveProduct> list = gson.fromJson(recents, new TypeToken<List<TrendsAveProduct>>() {
            }.getType());
            recentQueue.addAll(list);
        }
        return recentQueue;
    }

    /**
     * This method is to get recent items
     *
     * @param ctx : content
     * @return : an array List of TrendsAveProducts which has recent items
     */
    public ArrayList<TrendsAveProduct> getRecentItems(Context ctx) {
        this.ctx = ctx;
        // Returns a new ArrayList, so changes to the returned list do not touch the queue.
        return new ArrayList<TrendsAveProduct>(getRecentQueue(ctx).subList(0, getRecentQueue(ctx).size()));
    }

    /**
     * This method is to add recent items
     *
     * @param ctx     : content
     * @param product : selected product item
     */
    public void addRecentItems(Context ctx, TrendsAveProduct product) {
        this.ctx = ctx;
        boolean isExist = false;
        // Duplicates are detected by getGd. A product that is already present is neither added
        // again nor moved.
        for (int i = 0; i < getRecentItems(ctx).size(); i++) {
            TrendsAveProduct course = getRecentItems(ctx).get(i);
            if (TextUtils.equals(course.getGd(), product.getGd())) {
                isExist = true;
            }
        }
        if (!isExist) {
            getRecentQueue(ctx).add(product);
        }
        // The list is saved after every call, even when nothing was added.
        MyPreference.getInstance(ctx).put(RECENT_ITEMS, new Gson().toJson(getRecentItems(ctx)));
    }

    /**
     * Gets the {@link Tracker} for the given id, or null when no analytics id is set.
     *
     * @return tracker
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        // Returns null until a non-empty analytics id has been set through init.
        if (TextUtils.isEmpty(analyticsTAFunctionUA)) {
            return null;
        }
        // One tracker is cached per TrackerName. Once created, it keeps the id it was built with,
        // even if analyticsTAFunctionUA changes later.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
            Tracker t = analytics.newTracker(analyticsTAFunctionUA);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * 카테고리 json 파일 매핑하는 메소드
     * @param ctx context
     */
    public void getCategoryMap(Context ctx) {
        // Reads the bundled raw category file. Its top-level JSON value must be an array of
        // category objects.
        JSONResourceReader ReadCategoryFile = new JSONResourceReader(ctx.getResources(), R.raw.category);
        String categoryTypes = ReadCategoryFile.getJSONString();
        mGroupList = new ArrayList<>();
        // Each call rebuilds all three collections from scratch. The TreeMaps keep keys in sorted
        // order.
        categoryMap = new TreeMap<String, List<Category.SubCategotry>>();
        engCategoryMap = new TreeMap<String, List<Category.SubCategotry>>();
        Gson gson = new Gson();
        JsonElement element = new JsonParser().parse(categoryTypes);
        JsonArray array = element.getAsJsonArray();
        for (JsonElement js : array) {
            Category mItem = gson.fromJson(js, Category.class);
            mGroupList.add(mItem);
            // If two categories share a name, the later one replaces the earlier one in the map,
            // while mGroupList keeps both entries.
            categoryMap.put(mItem.getName(), mItem.getList());
            engCategoryMap.put(mItem.getName_eng(), mItem.getList());
        }
    }

    /**
     * GA Tracker
     */
    public enum TrackerName {
        APP_TRACKER,
    }
}
