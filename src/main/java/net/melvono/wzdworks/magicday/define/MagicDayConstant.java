package net.melvono.wzdworks.magicday.define;

import android.content.Context;

/**
 * Holds fixed endpoints plus mutable static state shared across screens. The non-final fields live
 * for the process and start again from these initial values when the process restarts.
 */
public class MagicDayConstant {

	public static final String SERVER_URL =  "http://203.0.113.10";

	public static final String API_ADS =  "http://content.partner.example/open_api/ktcs/magicday";

	public static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";

	public static final String MAGIC_DAY = "magicday";

	public static final String DEVICES = "http://203.0.113.10/api/devices.json";

	// 마법공장 컨텐츠 url
	public static final String COUPON = "http://content.partner.example/open_api/ktcs/magicday_coupon.json";
	public static final String END_BANNER = "http://content.partner.example/open_api/ktcs/magicday_end.json";

	public static final String PUSH_IMAGE_URL = "";

	public static final boolean USE_GOOGLE_ANALYTICS = true; // 추게기능 사용하지 않을 경우 false

	/* 마법 충전하기 */
	public static final boolean MAGIC_CHARGED = false;

	// Log tag
	public static final String TAG = "MagicDay";

	/**
	 * Context
	 */
	public static Context sContext = null;
	/**
	 * Both start as null. The package-replaced restore in OncePackageReceiver reads sContext, so
	 * it must be assigned before that runs.
	 */
	public static Context sMainTapContext = null;

	/**
	 * 알람 타입 ( 생리, 배난기, 임신확률)
	 */
	public static int sAlarmType = -1;

	/**
	 * Main tab index
	 */
	// 1. Today Main
	public static final int FRAGMENT_TODAY = 0;
	// 2. Calendar Main
	public static final int FRAGMENT_CALENDAR = 1;
	// 3. Magazine Main
	public static final int FRAGMENT_MAGAZINE = 2;
	// 4. Setting Main
	public static final int FRAGMENT_SETTING = 3;

	public static boolean sIsShowPopup = false;

	public static boolean sDoingSyncData = false;

	public static boolean sIsShowLockView = false;

	public static boolean sIsChinaVersion = false;

	/**
	 * 차트 데이터 질의를 위한 배열
	 */
	public static long[] _expect = new long[50]; // 월경 예정 가능성
	/**
	 * Each chart array has a fixed 50 slots, so valid indexes are 0 to 49.
	 */
	public static long[] _ovulation = new long[50]; // 배란기 가능성
	public static long[] _pregnancy = new long[50]; // 임신 가능성

	/**
	 * 달력 관련 변수
	 */
	// 달력 클릭시 정보 생기기 때문에 날짜 기록용 변수 선언
	public static int sSelectedYear = 0;
	/**
	 * These three fields start at 0 and are written together when a calendar date is recorded.
	 */
	public static int sSelectedMonth = 0;
	public static int sSelectedDay = 0;

	/**
	 * Deep Links
	 */
	public static String sOpenObjectId = "";

	/**
	 * Control
	 */
	// 현재 선택된 페이지
	public static int sCurrentFragmentIndex = 0;
}
