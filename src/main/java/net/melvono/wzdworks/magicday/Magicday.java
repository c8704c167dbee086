/*
 * Runs the main calendar screen. It shows one month at a time in a two-page ViewSwitcher of
 * MagicdayView pages, and it predicts 50 dates, one cycle apart, from a saved start date and cycle
 * length. Settings live in a private SharedPreferences file: on first launch the user is sent to
 * Modify, and any later change to that file triggers goToToday and then calculateExpect to refresh
 * the page and the next-date label. The month buttons call goTo, which prepares the hidden page
 * and slides it in. The backup menu exports the database through DatabaseAssistant, or parses a
 * saved XML file and replaces the event table, the history table and the settings with its
 * contents.
 */
package net.melvono.wzdworks.magicday;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as the click handler for the month buttons, as the factory for the switcher's pages, as the
 * animation listener that sets mv's animating flag, and as the listener for the preferences file.
 */
public class Magicday extends Activity
    implements View.OnClickListener, ViewSwitcher.ViewFactory, Animation.AnimationListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Name of the private preferences file that this activity reads and that the restore path
   * writes; the PREFS_ keys below hold the start date's parts, the cycle and the period as ints.
   */
  public static final String MAGICPREFS = "magicdayPreferences";
  public static final String PREFS_MONTH = "pSelectedMonth";
  public static final String PREFS_DATE = "pSelectedDate";
  public static final String PREFS_YEAR = "pSelectedYear";
  public static final String PREFS_CYCLE = "pSelectedCycle"; // 생리주기
  public static final String PREFS_PERIOD = "pSelectedPeriod"; // 생리기간

  /**
   * Request code that onActivityResult checks; the first-run launch in onCreate passes the literal
   * 1, so its result is handled the same way.
   */
  private static final int SHOW_PREFERENCES = 1;
  
  // Layout
  ImageView ivTitle;
  ImageView ivDesc;

  /**
   * setFactory makes the switcher call makeView once for each of its two children, so mv holds the
   * last page built, which need not be the page on screen.
   */
  MagicdayView mv;

  private ViewSwitcher mSwitcher;
  private Animation mInAnimationPast;
  private Animation mOutAnimationPast;
  private Animation mInAnimationFuture;
  private Animation mOutAnimationFuture;
  private Time mTime;
  /**
   * Entry i holds the millis of start date plus i times the cycle in days, filled by
   * calculateExpect and scanned in order by calculateNextExpect.
   */
  private long[] mAryExpect = new long[50];

  // SharedPreferences
  SharedPreferences prefs;
  /**
   * Copies of the stored settings, refreshed by loadPreferences and onSharedPreferenceChanged;
   * month is zero-based, as Time.month and Calendar.MONTH expect, because it is passed to both
   * unchanged.
   */
  public int mSelectedCycle;
  public int mSelectedPeriod;
  public int mSelectedMonth;
  public int mSelectedYear;
  public int mSelectedDate;
  public boolean mSelectedUsePurpose;

  Button mNextMonth;
  Button mPrevMonth;
  
  /**
   * MagicdayView의 생성을 돕습니다.
   */
  public View makeView() {
    mv = new MagicdayView(this);
    // -1 for both sizes makes each page fill the switcher.
    mv.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    // mTime must already be set when the switcher calls this, which is why onCreate assigns it
    // before setFactory.
    mv.setSelectedTime(mTime);
    return mv;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.main);

    // The listener registered here is removed again in onDestroy.
    prefs = getSharedPreferences(MAGICPREFS, MODE_PRIVATE);
    prefs.registerOnSharedPreferenceChangeListener(this);

    // A missing year means no start date has been saved, so the labels show the prompt, the count
    // view is hidden, Modify is opened, and calculateExpect is skipped because there is nothing to
    // compute from.
    if (!prefs.contains(PREFS_YEAR)) {
      TextView nextExpect = (TextView) findViewById(R.id.TextViewRecent);
      TextView ddayTitle = (TextView) findViewById(R.id.TextViewDdayTitle);
      nextExpect.setText(getResources().getString(R.string.error_not_exist));
      ddayTitle.setText(getResources().getString(R.string.error_register));
      
      TextView dday = (TextView) findViewById(R.id.TextViewDday);
      dday.setVisibility(View.GONE);
      
      Intent intent = new Intent(this, Modify.class);
      startActivityForResult(intent, 1);
    }
    else {
      // Must run before calculateExpect, which reads the mSelected fields this fills.
      loadPreferences();
      calculateExpect();
    }

    ivTitle = (ImageView) findViewById(R.id.ImageViewTitle);
    ivDesc = (ImageView) findViewById(R.id.ImageViewDesc);

    mNextMonth = (Button)findViewById(R.id.ButtonNextMonth);
    mPrevMonth = (Button)findViewById(R.id.ButtonPrevMonth);
    mNextMonth.setOnClickListener(this);
    mPrevMonth.setOnClickListener(this);
    
    // Set here, before setFactory below, because makeView hands this Time to each new page.
    mTime = new Time();
    mTime.set(System.currentTimeMillis());
    mTime.normalize(true);

    ((TextView)findViewById(R.id.day0)).setText("Sun");
    ((TextView)findViewById(R.id.day1)).setText("Mon");
    ((TextView)findViewById(R.id.day2)).setText("Tue");
    ((TextView)findViewById(R.id.day3)).setText("Wed");
    ((TextView)findViewById(R.id.day4)).setText("Thu");
    ((TextView)findViewById(R.id.day5)).setText("Fri");
    ((TextView)findViewById(R.id.day6)).setText("Sat");

    TextView title = (TextView) findViewById(R.id.title);
    // view에 현재 날짜를 보여줍니다.
    title.setText(Utils.formatMonthYear(mTime));
    
    mSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
    // On this one SDK level the switcher gets padding given in density-independent units: at
    // density 1.5, 7 becomes 10 pixels and 11 becomes 16, as the int cast drops the fraction.
    if (Build.VERSION.SDK_INT == 4) {
      if (mScale == 0) {
        mScale = getResources().getDisplayMetrics().density;
      }
      mSwitcher.setPadding((int) (7 * mScale), 0, (int) (7 * mScale),
          (int) (11 * mScale));
    }
    mSwitcher.setFactory(this);
    mSwitcher.getCurrentView().requestFocus();

    mInAnimationPast = AnimationUtils
        .loadAnimation(this, R.anim.slide_down_in);
    mOutAnimationPast = AnimationUtils.loadAnimation(this,
        R.anim.slide_down_out);
    mInAnimationFuture = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
    mOutAnimationFuture = AnimationUtils.loadAnimation(this,
        R.anim.slide_up_out);
    // Only the incoming animations get the listener, so the start and end callbacks fire once per
    // month change, not twice.
    mInAnimationPast.setAnimationListener(this);
    mInAnimationFuture.setAnimationListener(this);
  }
  
  /**
   * Static, so the density read once is reused by later instances; 0 means it has not been read
   * yet.
   */
  private static float mScale = 0;
  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                        String key) {
    // Called once for each changed key, so a commit that writes several keys repeats this whole
    // refresh; missing keys fall back to today's date and a cycle of 28.
    Time today = new Time();
    today.setToNow();
    Time time = new Time();

    mSelectedDate = sharedPreferences.getInt(PREFS_DATE, today.monthDay);
    mSelectedMonth = sharedPreferences.getInt(PREFS_MONTH, today.month);
    mSelectedYear = sharedPreferences.getInt(PREFS_YEAR, today.year);
    mSelectedCycle = sharedPreferences.getInt(PREFS_CYCLE, 28);

    // 변경된 날짜 정보를 가져와 Time 형식으로 적용합니다.
    time.set(sharedPreferences.getInt(PREFS_DATE, today.monthDay),
             sharedPreferences.getInt(PREFS_MONTH, today.month),
             sharedPreferences.getInt(PREFS_YEAR, today.year));

    // 설정 값으로 변화된 날짜로 이동 (오늘)
    goToToday(time);

    // 예정일 계산 -> DDay 계산
    calculateExpect();

    // 바뀐 날짜값을 적용
    mv.setTime(time);
    // 화면 갱신
    mv.invalidate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Without this the preferences object would keep calling a destroyed activity.
    prefs.unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Reacts only to an OK result from Modify, whether it was opened from the menu or on first
    // run.
    if (requestCode == SHOW_PREFERENCES && resultCode == RESULT_OK) {
      Time time = new Time();
      Time today = new Time();
      today.setToNow();
      // 설정에서 변경된 DateTime 값을 얻습니다.
      time.set(prefs.getInt(PREFS_DATE, today.monthDay),
               prefs.getInt(PREFS_MONTH, today.month),
               prefs.getInt(PREFS_YEAR, today.year));
      // Time 형식 지정
      time.normalize(true);
      
      // 변경된 날짜로 이동
      goToToday(time);
      
      // History 테이블에 날짜 단위로 갖고 있음
      
      MagicdayDBAdapter mDb = new MagicdayDBAdapter(this);
      mDb.open();
      
      // The history table keeps one row per date, so the check stops a second row for the same
      // day.
      if (!mDb.hasHistory(time.year, time.month, time.monthDay))
        mDb.insertHistory(time.year, time.month, time.monthDay);
      
      mDb.close();
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every return to the foreground, so the toast appears each time while the page's
    // check fails.
    if (!mv.checkValidDate())
    {
      // The toast appears only when the selected year and day are nonzero; month 0 is January.
      if (mSelectedYear != 0 &&
          mSelectedMonth >= 0 &&
          mSelectedDate != 0)
      {
        showToast(getResources().getString(R.string.calendar_toast));
      }
    }
  }
  
  private void showToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }
  
  /**
   * At this point showNext has run, so the current view is the incoming page that goTo marked with
   * animationStarted. The flag is set on mv, and both month buttons read it from mv, so it works
   * as a single lock whichever page mv is.
   */
  public void onAnimationStart(Animation animation) {
    mv.setAnimate(true);
    MagicdayView view = (MagicdayView) mSwitcher.getCurrentView();
    view.animationFinished();
  }

  /**
   * Falls back to today's date, a cycle of 3 and a period of 2 for any key that is missing.
   */
  private void loadPreferences() {
    Time today = new Time();
    today.set(System.currentTimeMillis());
    
    mSelectedYear = prefs.getInt(PREFS_YEAR, today.year);
    mSelectedMonth = prefs.getInt(PREFS_MONTH, today.month);
    mSelectedDate = prefs.getInt(PREFS_DATE, today.monthDay);
    mSelectedCycle = prefs.getInt(PREFS_CYCLE, 3);
    mSelectedPeriod = prefs.getInt(PREFS_PERIOD, 2);
  }
  
  public void onAnimationRepeat(Animation animation) {
  }

  /**
   * Clears the flag so the month buttons work again.
   */
  public void onAnimationEnd(Animation animation) {
    mv.setAnimate(false);
  }



  // Menu

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu, menu);
    return true;
  }
  

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returning true tells the framework the item was handled.
    boolean bResult = false;

    switch (item.getItemId()) {
      case R.id.modify:
        {
          Intent intent = new Intent(this, Modify.class);
          startActivityForResult(intent, SHOW_PREFERENCES);
          bResult = true;
        }
        break;

      case R.id.about:
        {
          Intent mainIntent = new Intent(this, About.class);
          startActivity(mainIntent);
          bResult = true;
        }
        break;

      case R.id.setting:
        {
          Intent settingsActivity = new Intent(this, Preferences.class);
          startActivity(settingsActivity);
          bResult = true;
        }
        break;

      case R.id.backup:
        {
          // 메뉴 백업 클릭
          String sdcardState = Environment.getExternalStorageState();
          // Both export and restore work on files opened by path, so both need mounted external
          // storage; otherwise only a toast is shown.
          if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            //사용자에게 선택하게 한다.
            final Resources r = getResources();
            CharSequence[] items = { r.getString(R.string.backup_item1),
                r.getString(R.string.backup_item2) };

            AlertDialog.Builder builder = new AlertDialog.Builder(Magicday.this);
            builder.setTitle(r.getString(R.string.menu_backup)).setItems(
                items, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    // Export runs only after the user confirms the warning, and it uses the
                    // application context because the inner listener outlives the dialog.
                    case 0: // 수동 백업
                    {
                      AlertDialog.Builder alert = new AlertDialog.Builder(
                          Magicday.this);
                      alert.setTitle(
                          r.getString(android.R.string.dialog_alert_title))
                          .setMessage(
                              r.getString(R.string.backup_warning_msg2))
                          .setPositiveButton(
                              android.R.string.ok,
                              new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                    int which) {
                                  MagicdayDBAdapter mDb = new MagicdayDBAdapter(
                                      getApplicationContext());
                                  mDb.open();
                                  DatabaseAssistant databaseAssistant
                                    = new DatabaseAssistant(getApplicationContext(),
                                                            mDb.getDB(), false);
                                  databaseAssistant.exportData();
                                  mDb.close();
                                }
                              })
                          .setNegativeButton(
                              android.R.string.cancel,
                              new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                    int which) {
                                  dialog.dismiss();
                                }
                              }).create().show();
                      break;
                    }
                    case 1: // 백업 된 내용으로 복구
                    {
                      // The files are checked for existence so the list offers only backups that
                      // exist; mode records which list was built so the chosen index can be mapped
                      // back to a file.
                      File file = new File(
                          DatabaseAssistant.EXPORT_FILE_NAME);
                      File autoFile = new File(
                          DatabaseAssistant.EXPORT_AUTO_FILE_NAME);

                      boolean bFile = file.exists();
                      boolean bAuto = autoFile.exists();
                      CharSequence[] items;
                      final int mode;

                      if (bFile && bAuto) {
                        mode = 0;
                        items = new CharSequence[] {"\uc218\ub3d9 \ubc31\uc5c5 \ud30c\uc77c","\uc790\ub3d9 \ubc31\uc5c5 \ud30c\uc77c"};
                      }
                      else if (bFile) {
                        mode = 1;
                        items = new CharSequence[] {"\uc218\ub3d9 \ubc31\uc5c5 \ud30c\uc77c"};
                      }
                      else if (bAuto) {
                        mode = 2;
                        items = new CharSequence[] {"\uc790\ub3d9 \ubc31\uc5c5 \ud30c\uc77c"};
                      }
                      else {
                        showToast(r
                            .getString(R.string.backup_not_exist));
                        // With neither file present, only the toast is shown and no dialog opens.
                        break;
                      }
                      
                      new AlertDialog.Builder(Magicday.this)
                          .setTitle(
                              "\ubc31\uc5c5 \ud30c\uc77c \uc120\ud0dd")
                          .setItems(
                              items,
                              new DialogInterface.OnClickListener() {
                                public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                  // In mode 0 both files are listed and index 1 is the automatic
                                  // one; modes 1 and 2 list one file, so the index is ignored.
                                  // recovery's flag is true for the automatic file.
                                  switch (mode) {
                                  case 0:
                                  {
                                    recovery(
                                        (which == 1 ? true
                                                    : false));
                                    break;
                                  }
                                  case 1:
                                  {
                                    recovery(false);
                                    break;
                                  }
                                  case 2:
                                  {
                                    recovery(true);
                                    break;
                                  } 
                                  }
                                }
                              }).create().show();
                      break;
                    }
                    }
                  }

                }).create().show();

            bResult = true;
          } else {
            Toast.makeText(
                Magicday.this,
                getResources()
                    .getString(
                        R.string.error_not_mounted),
                Toast.LENGTH_SHORT).show();
          }
        }
        // Set in both branches, so the backup item always counts as handled, even when storage is
        // not mounted.
        bResult = true;
        break;

      default:
        break;
    }
    return bResult;
  }
  
  // 복구 여부 확인 다이얼로그 출력
  private void recovery(final boolean flag) {
    // The restore itself runs only on OK; the message appends the time stored in the chosen file,
    // which is empty when that file cannot be read.
    final Resources r = getResources();
    AlertDialog.Builder alert = new AlertDialog.Builder(Magicday.this);
    alert.setTitle(r.getString(android.R.string.dialog_alert_title))
        .setMessage(
            r.getString(R.string.backup_warning_msg) + "\n"
                + r.getString(R.string.backup_latest)
                + getBackupTime(flag))
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {
                recoveryDatabase(flag);
              }
            })
        .setNegativeButton(android.R.string.cancel,
            new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).create().show();
  }
  
  /** 백업 저장 정보를 읽어서 변환 */
  private String getBackupTime(boolean flag) {
    // Returns the date from the file's info tag, formatted for display; a later info tag
    // overwrites an earlier one, and a missing or malformed file leaves the empty string.
    String retString = "";
    InputStream is = null;
    try {
      File file = new File((flag ? DatabaseAssistant.EXPORT_AUTO_FILE_NAME :
                                   DatabaseAssistant.EXPORT_FILE_NAME));
      URL url = file.toURL();

      // 지정한 파일을 읽어서 InputStream 얻어옴
      is = url.openStream();
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.newPullParser();
      // Set before the parser in use is created, because factory features apply to parsers made
      // afterwards.
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();

      xpp.setInput(is, "UTF-8"); // Character Encoding이 UTF-8인 입력스트림 넣어줌
      int eventType = xpp.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
        case XmlPullParser.START_TAG:
          String sTag = xpp.getName();
          if (sTag.equals("info"))
          {
            Time today = new Time();
            // The first attribute of info is read as epoch millis.
            today.set(Long.parseLong(xpp.getAttributeValue(0)));
            retString = Utils.formatDateMonthYear(this, today);
          }
          break;
        }

        eventType = xpp.next();
      }

      return retString;

    } catch (MalformedURLException e) {
    } catch (IOException e) {
    } catch (XmlPullParserException e) {
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }

    return retString;
  }

  /**
   * Reads the chosen backup XML into lists first and touches the database only after the whole
   * file parsed, so a failed read leaves the stored rows as they were.
   */
  private void recoveryDatabase(boolean flag) {
    MagicdayDBAdapter db = new MagicdayDBAdapter(this);
    Data event = null;
    HistoryData history = null;
    ArrayList<Data> eventData = new ArrayList<Data>();
    ArrayList<HistoryData> historyData = new ArrayList<HistoryData>();
    
    // A read or parse error stops reading and drops the rows gathered so far, so nothing is
    // restored below.
    InputStream is = null;
    try {
      File file = new File((flag ? DatabaseAssistant.EXPORT_AUTO_FILE_NAME 
          : DatabaseAssistant.EXPORT_FILE_NAME));
      URL url = file.toURL();

      // 지정한 파일을 읽어서 InputStream 얻어옴
      is = url.openStream();
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.newPullParser();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();

      xpp.setInput(is, "UTF-8"); // Character Encoding이 UTF-8인 입력스트림 넣어줌
      int eventType = xpp.getEventType();
      String sTag = "";

      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
        case XmlPullParser.START_TAG:
            // Tags are matched by name; for col the first attribute names the column, and nextText
            // reads its text and moves to the closing tag, so the following next() continues after
            // it.
            sTag = xpp.getName();
            if (sTag.equals("table"))
            {
              xpp.getAttributeValue(0);
            }
            else if (sTag.equals("settings")) {
              // Writes the five settings in fixed attribute order: year, month, date, cycle,
              // period. commit saves them at once and fires onSharedPreferenceChanged, so settings
              // are replaced even if the database part later fails or is empty.
              SharedPreferences.Editor editor = getApplicationContext().
                  getSharedPreferences(MAGICPREFS, MODE_PRIVATE).edit();
              editor.putInt(PREFS_YEAR, Integer.parseInt(xpp.getAttributeValue(0)));
              editor.putInt(PREFS_MONTH, Integer.parseInt(xpp.getAttributeValue(1)));
              editor.putInt(PREFS_DATE, Integer.parseInt(xpp.getAttributeValue(2)));
              editor.putInt(PREFS_CYCLE, Integer.parseInt(xpp.getAttributeValue(3)));
              editor.putInt(PREFS_PERIOD, Integer.parseInt(xpp.getAttributeValue(4)));
              editor.commit();
            }
            else if (sTag.equals("row")) {
              // Nothing
            }
            else if (sTag.equals("col")) {
              // magicday_type starts a new event, so within a row the columns must come as type,
              // then date, then comment; the comment adds the finished event to the list.
              if (xpp.getAttributeValue(0).equals("magicday_type")) {
                event = new Data();
                event.setType(Integer.parseInt(xpp.nextText()));
              }
              else if (xpp.getAttributeValue(0).equals("magicday_date")) {
                event.setDate(Long.parseLong(xpp.nextText()));
              }
              else if (xpp.getAttributeValue(0).equals("magicday_comment")) {
                String comment = xpp.nextText();
                event.setComment((comment != null ? comment : ""));
                eventData.add(event);
              }
              else if (xpp.getAttributeValue(0).equals("history_year")) {
                // History rows follow the same pattern: year starts a record, month fills it, date
                // completes it and adds it.
                history = new HistoryData();
                history.set_year(Integer.parseInt(xpp.nextText()));
              }
              else if (xpp.getAttributeValue(0).equals("history_month")) {
                history.set_month(Integer.parseInt(xpp.nextText()));
              }
              else if (xpp.getAttributeValue(0).equals("history_date")){
                history.set_date(Integer.parseInt(xpp.nextText()));
                historyData.add(history);
              }
            }
          
          break;
        case XmlPullParser.TEXT:
          break;
        case XmlPullParser.END_TAG:
          sTag = xpp.getName(); // 테그 이름 얻어오기
          if (sTag.equals("row")) {
            // Nothing
          }
          break;
        }

        eventType = xpp.next();
      }

    } catch (MalformedURLException e) {
      eventData.clear();
      historyData.clear();
    } catch (IOException e) {
      eventData.clear();
      historyData.clear();
    } catch (XmlPullParserException e) {
      eventData.clear();
      historyData.clear();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }
    
    // Both lists empty, from an empty file or from a parse error that cleared them, means the
    // database is not touched.
    if (eventData.size() == 0 && historyData.size() == 0) {
      showToast(getResources().getString(R.string.backup_empty));
    }
    else {
      int i;
      // success
      db.open();
      // Every existing event and history row is removed before the parsed rows are inserted, so
      // the backup replaces the stored data rather than merging with it.
      db.removeEventData();
      db.removeHistoryData();

      // Insert Event Data
      for (i = 0; i < eventData.size(); i++) {
        db.insertData(eventData.get(i));
      }
      // Insert History Data
      for (i = 0; i < historyData.size(); i++) {
        db.insertHistory(historyData.get(i).get_year(),
                         historyData.get(i).get_month(),
                         historyData.get(i).get_date());
      }
      db.close();

      showToast(getResources().getString(R.string.backup_completed));
      Time today = new Time();
      today.setToNow();
      // Redraws with today's month so the restored data is shown.
      goTo(today, true);
    }
  }
  
  /**
   * Holds one parsed history row until it is inserted.
   */
  class HistoryData {
    
    private int _year;
    private int _month;
    private int _date;

    public int get_year() {
      return _year;
    }
    public void set_year(int _year) {
      this._year = _year;
    }
    public int get_month() {
      return _month;
    }
    public void set_month(int _month) {
      this._month = _month;
    }
    public int get_date() {
      return _date;
    }
    public void set_date(int _date) {
      this._date = _date;
    }
    
  }
  
  // end of menu


  public void onClick(View v) {
    switch (v.getId())
    {
    case R.id.ButtonPrevMonth:
      // Clicks are ignored while a slide is running, so a second page swap cannot start in the
      // middle of one.
      if (!mv.getIsAnimate()) {
        Time time = mv.getTime();
        // Day is set to 1 before the month changes: moving back from March 31 would otherwise give
        // February 31, which normalize turns into a day in March; with day 1 it gives February 1.
        // A month of -1 normalizes to December of the previous year.
        time.monthDay = 1;
        time.month -= 1;
        time.normalize(true);
        goTo(time, true);
      }
      break;
    case R.id.ButtonNextMonth:
      if (!mv.getIsAnimate()) {
        Time time = mv.getTime();
        time.monthDay = 1;
        time.month += 1;
        time.normalize(true);
        goTo(time, true);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Updates the page on screen in place with no slide: the title, mTime, a reread of the settings,
   * then the page's time and init.
   */
  public void goToToday(Time time) {
    TextView title = (TextView) findViewById(R.id.title);
    title.setText(Utils.formatMonthYear(time));
    
    mTime = time;
    loadPreferences();
    MagicdayView view = (MagicdayView) mSwitcher.getCurrentView();
    view.setTime(time);
    view.init(this);
  }

  /**
   * Sets the caller's Time to day 1, then compares it with the current page's month, also at day
   * 1, to choose the direction. An earlier month slides down; the same or a later month slides up;
   * animate false removes both animations.
   */
  public void goTo(Time time, boolean animate) {
    TextView title = (TextView) findViewById(R.id.title);
    time.monthDay = 1;
    title.setText(Utils.formatMonthYear(time));
    
    MagicdayView currentView = (MagicdayView) mSwitcher.getCurrentView();
    Time temp = currentView.getTime();
    temp.monthDay = 1;

    if (animate) {
      if (Time.compare(time, temp) < 0) {
        mSwitcher.setInAnimation(mInAnimationPast);
        mSwitcher.setOutAnimation(mOutAnimationPast);
      } else {
        mSwitcher.setInAnimation(mInAnimationFuture);
        mSwitcher.setOutAnimation(mOutAnimationFuture);
      }
    } else {
      mSwitcher.setInAnimation(null);
      mSwitcher.setOutAnimation(null);
    }

    // The hidden page is given the month and its data is loaded before showNext brings it on
    // screen.
    MagicdayView newView = (MagicdayView) mSwitcher.getNextView();
    newView.setSelectedTime(time);
    newView.loadInfo(this);
    newView.calcDateStep1();
    newView.animationStarted();

    mSwitcher.showNext();

    newView.requestFocus();

    mTime = time;
    mv.invalidate();
  }

  /**
   * Calendar is lenient, so day overflow rolls into later months: a start of January 10, 2024 with
   * cycle 28 gives day 66 for i = 2, which becomes March 6. getInstance starts at the current
   * moment and set keeps its hour, minute and second, so every entry carries the clock time at
   * which this runs.
   */
  private void calculateExpect() {
    int i = 0;

    for (i = 0; i < 50; i++)
    {
      Calendar tempTime = Calendar.getInstance();
      tempTime.set(mSelectedYear, mSelectedMonth, mSelectedDate + (mSelectedCycle * i));
      mAryExpect[i] = tempTime.getTimeInMillis();
    }

    calculateNextExpect();
  }

  // 다음 예정일 계산 -> Dday 표시
  private void calculateNextExpect() {
    // Picks the first entry not before the current moment. If none of the 50 qualifies, for
    // example when the start date is more than 49 × 28 = 1372 days back with a 28-day cycle, str
    // keeps its nulls and the register-again message is shown.
    TextView nextExpect = (TextView) findViewById(R.id.TextViewRecent);
    TextView ddayTitle = (TextView) findViewById(R.id.TextViewDdayTitle);
    TextView dday = (TextView) findViewById(R.id.TextViewDday);
    
    // 오늘 날짜 값 얻기
    Time today = new Time();
    today.setToNow();

    String[] str = new String[2];
    int i;

    for (i = 0; i < 50; i++)
    {
      if (mAryExpect[i] >= today.toMillis(true))
      {
        str = getDday(i);
        break;
      }
    }
    
    if (str[0] == null || str[1] == null)
    {
      nextExpect.setVisibility(View.GONE);
      ddayTitle.setVisibility(View.GONE);
      dday.setText(getResources().getString(R.string.error_register_again));
      dday.setVisibility(View.VISIBLE);
    }
    else {
      nextExpect.setVisibility(View.VISIBLE);
      nextExpect.setText(str[0]);
      
      ddayTitle.setText(getResources().getString(R.string.info_dday_title));
      
      // Matches the literal sentinel that getDday puts in str[1].
      if (str[1].equals("Today")) {
        ddayTitle.setVisibility(View.GONE);
        dday.setText(getResources().getString(R.string.info_today));
        dday.setVisibility(View.VISIBLE);
      }
      else {
        ddayTitle.setVisibility(View.VISIBLE);
        // Otherwise str[1] holds the day count, shown between a space and the suffix string.
        dday.setText(" " + str[1] + getResources().getString(R.string.info_dday));
        dday.setVisibility(View.VISIBLE);
      }
    }
  }

  private String[] getDday(int index)
  {
    // Expect date에서 오늘날짜로부터 며칠 남았는지 알려주는 기능 (DDAY)

    Time temp = new Time();
    // Hour, minute and second are zeroed on both Times so their difference is whole days.
    temp.set(mAryExpect[index]);
    temp.hour = 0;
    temp.minute = 0;
    temp.second = 0;
    
    Time today = new Time();
    today.setToNow();
    today.hour = 0;
    today.minute = 0;
    today.second = 0;
    
    long today_value = today.toMillis(true);
    long temp_value = temp.toMillis(true);

    // 86400000 is 24 × 60 × 60 × 1000 ms. The quotient is rounded, so a day that a clock change
    // makes 23 or 25 hours long still counts as one, and abs ignores the sign.
    int dday = (int) Math.abs(Math.round((temp_value - today_value) / 86400000.0)); // 시간 1/1000(ms) 하루 24(hour) * 60(min) * 60(sec) * 1000(ms)
    // str[0] is the label with the formatted date, and str[1] is the day count or the "Today"
    // sentinel.
    String[] str = new String[2];
    
    // dday : 오늘과 비교해서 몇 일 차이가 있는지 나온다.
    if (dday == 0) // Today
    {
      // When the expected day is today, the label shows the prediction after it instead, if any.
      temp.set(mAryExpect[Math.min(index + 1, mAryExpect.length - 1)]);
      temp.hour = 0;
      temp.minute = 0;
      temp.second = 0;
      temp_value = temp.toMillis(true);
      dday = (int)Math.abs(Math.round((temp_value - today_value) / 86400000.0));
      str[0] = getResources().getString(R.string.info_next) + " " + Utils.formatDateMonthYear(this, temp);
      str[1] = "Today";
    }
    else {
      str[0] = getResources().getString(R.string.info_next) + " " + Utils.formatDateMonthYear(this, temp);
      str[1] = new StringBuilder().append(dday).toString();
    }
      
    return str;
  }
}
