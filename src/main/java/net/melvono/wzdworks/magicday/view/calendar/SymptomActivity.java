/*
 * Lets the user grade nine symptoms on a 0–3 scale in a dimmed, full-window screen and hands the
 * grades back to the activity that started it. onCreate reads the caller's int array from the
 * "symptom" extra into mArrSymptom, looks up the views, and paints every row through
 * updateSymptom. A click on a symptom button advances that slot with getNextDegree and repaints
 * only that row. The confirm button returns the array under the same "symptom" key with RESULT_OK.
 * The array position is the shared key throughout: it selects the row of mArrSymptomImage, the
 * case in updateSymptom and the text variant in getSymptomText.
 */
package net.melvono.wzdworks.magicday.view.calendar;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.BaseActivity;

/**
 * Keeps one mutable int per symptom in mArrSymptom and repaints the views from it. That array is
 * the only state this screen sends back to its caller.
 */
public class SymptomActivity extends BaseActivity {
    /**
     * Tappable images, one per symptom. Each one's background shows the image for its current
     * degree, and a click moves that degree one step.
     */
    private ImageButton mMensesAmountButton = null;
    private ImageButton mCrampsButton = null;
    private ImageButton mWaistPainButton = null;
    private ImageButton mBlackHeadButton = null;
    private ImageButton mChestTumefyButton = null;
    private ImageButton mAppetiteButton = null;
    private ImageButton mConstipationButton = null;
    private ImageButton mDiarrheaButton = null;
    private ImageButton mHeadacheButton = null;

    /**
     * Symptom labels whose only change here is their colour. The shade switches when the degree
     * moves between zero and non-zero.
     */
    private TextView mMensesAmountTextView = null;
    private TextView mCrampsTextView = null;
    private TextView mWaistPainTextView = null;
    private TextView mBlackHeadTextView = null;
    private TextView mChestTumefyTextView = null;
    private TextView mAppetiteTextView = null;
    private TextView mConstipationTextView = null;
    private TextView mDiarrheaTextView = null;
    private TextView mHeadacheTextView = null;

    /**
     * Degree captions, one per symptom, filled from getSymptomText and recoloured together with
     * the labels.
     */
    private TextView mMensesAmountDegreeTextView = null;
    private TextView mCrampsDegreeTextView = null;
    private TextView mWaistPainDegreeTextView = null;
    private TextView mBlackHeadDegreeTextView = null;
    private TextView mChestTumefyDegreeTextView = null;
    private TextView mAppetiteDegreeTextView = null;
    private TextView mConstipationDegreeTextView = null;
    private TextView mDiarrheaDegreeTextView = null;
    private TextView mHeadacheDegreeTextView = null;

    /**
     * Degree per symptom, in the order MensesAmount, Cramps, WaistPain, BlackHead, ChestTumefy,
     * Appetite, Constipation, Diarrhea, Headache (indices 0 to 8). Each value must stay in 0..3
     * because it is used as a column index into mArrSymptomImage. onCreate replaces this default
     * with the caller's array.
     */
    private int[] mArrSymptom = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Image table whose row is the symptom index used by mArrSymptom and whose column is the
     * degree, so each row needs exactly four entries for degrees 0..3. For example, a degree of 2
     * at index 1 draws R.drawable.cramps_2.
     */
    private int[][] mArrSymptomImage = {
            { R.drawable.mensesamount_0,
              R.drawable.mensesamount_1,
              R.drawable.mensesamount_2,
              R.drawable.mensesamount_3 },
            
            { R.drawable.cramps_0,
              R.drawable.cramps_1,
              R.drawable.cramps_2,
              R.drawable.cramps_3 },
            
            { R.drawable.waistpain_0,
              R.drawable.waistpain_1,
              R.drawable.waistpain_2,
              R.drawable.waistpain_3 },
            
            { R.drawable.blackhead_0,
              R.drawable.blackhead_1,
              R.drawable.blackhead_2,
              R.drawable.blackhead_3 },
            
            { R.drawable.chesttumefy_0,
              R.drawable.chesttumefy_1,
              R.drawable.chesttumefy_2,
              R.drawable.chesttumefy_3 },
            
            { R.drawable.appetite_0,
              R.drawable.appetite_1,
              R.drawable.appetite_2,
              R.drawable.appetite_3 },
            
            { R.drawable.constipation_0,
              R.drawable.constipation_1,
              R.drawable.constipation_2,
              R.drawable.constipation_3 },
            
            { R.drawable.diarrhea_0,
              R.drawable.diarrhea_1,
              R.drawable.diarrhea_2,
              R.drawable.diarrhea_3 },
            
            { R.drawable.headache_0,
              R.drawable.headache_1,
              R.drawable.headache_2,
              R.drawable.headache_3 }
    } ;

    /**
     * Order matters here. setContentView must run before any findViewById call, and every view
     * must be looked up before the final loop calls updateSymptom, which uses all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_symptom);

        // Stretches the window to the full screen in both directions. The next line gives it
        // colour 0, which is fully transparent, so only the layout's own drawing shows.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();

        // OR-ing the flag keeps the flags already on the window while adding dimming of whatever
        // lies behind it. A dimAmount of 0.9 makes that dim nearly opaque, on a scale where 0 is
        // no dim and 1 is full black. The change takes effect when the attributes are passed back
        // through setAttributes.
        lpWindow.flags = lpWindow.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.9f;

        getWindow().setAttributes(lpWindow);

        Button confirmButton = (Button)findViewById(R.id.confirmButton);
        // The confirm button shares the symptom buttons' listener, which tells the buttons apart
        // by view id. The listener field is assigned by its initializer before onCreate runs, so a
        // non-null listener is registered here.
        confirmButton.setOnClickListener(mClickListenenr);

        mMensesAmountButton     = (ImageButton)findViewById(R.id.mensesAmountButton);
        mCrampsButton           = (ImageButton)findViewById(R.id.crampsButton);
        mWaistPainButton        = (ImageButton)findViewById(R.id.waistPainButton);
        mBlackHeadButton        = (ImageButton)findViewById(R.id.blackHeadButton);
        mChestTumefyButton      = (ImageButton)findViewById(R.id.chestTumefyButton);
        mAppetiteButton         = (ImageButton)findViewById(R.id.appetiteButton);
        mConstipationButton     = (ImageButton)findViewById(R.id.constipationButton);
        mDiarrheaButton         = (ImageButton)findViewById(R.id.diarrheaButton);
        mHeadacheButton         = (ImageButton)findViewById(R.id.headacheButton);
        
        // Registration order has no effect, because each click is routed by its view id in the
        // listener's switch.
        mChestTumefyButton.setOnClickListener(mClickListenenr);
        mMensesAmountButton.setOnClickListener(mClickListenenr);
        mBlackHeadButton.setOnClickListener(mClickListenenr);
        mWaistPainButton.setOnClickListener(mClickListenenr);
        mCrampsButton.setOnClickListener(mClickListenenr);
        mConstipationButton.setOnClickListener(mClickListenenr);
        mDiarrheaButton.setOnClickListener(mClickListenenr);
        mAppetiteButton.setOnClickListener(mClickListenenr);
        mHeadacheButton.setOnClickListener(mClickListenenr);

        mMensesAmountTextView   = (TextView)findViewById(R.id.mensesAmountTextView);
        mCrampsTextView         = (TextView)findViewById(R.id.crampsTextView);
        mWaistPainTextView      = (TextView)findViewById(R.id.waistPainTextView);
        mBlackHeadTextView      = (TextView)findViewById(R.id.blackHeadTextView);
        mChestTumefyTextView    = (TextView)findViewById(R.id.chestTumefyTextView);
        mAppetiteTextView       = (TextView)findViewById(R.id.appetiteTextView);
        mConstipationTextView   = (TextView)findViewById(R.id.constipationTextView);
        mDiarrheaTextView       = (TextView)findViewById(R.id.diarrheaTextView);
        mHeadacheTextView       = (TextView)findViewById(R.id.headacheTextView);

        mMensesAmountDegreeTextView   = (TextView)findViewById(R.id.mensesAmountDegreeTextView);
        mCrampsDegreeTextView         = (TextView)findViewById(R.id.crampsDegreeTextView);
        mWaistPainDegreeTextView      = (TextView)findViewById(R.id.waistPainDegreeTextView);
        mBlackHeadDegreeTextView      = (TextView)findViewById(R.id.blackHeadDegreeTextView);
        mChestTumefyDegreeTextView    = (TextView)findViewById(R.id.chestTumefyDegreeTextView);
        mAppetiteDegreeTextView       = (TextView)findViewById(R.id.appetiteDegreeTextView);
        mConstipationDegreeTextView   = (TextView)findViewById(R.id.constipationDegreeTextView);
        mDiarrheaDegreeTextView       = (TextView)findViewById(R.id.diarrheaDegreeTextView);
        mHeadacheDegreeTextView       = (TextView)findViewById(R.id.headacheDegreeTextView);

        // The caller is expected to put an int array with nine entries, each 0..3, under
        // "symptom". The loop below takes its length from that array, and updateSymptom ignores
        // any index above 8.
        Intent intent = getIntent();
        
        if(intent != null) {
            mArrSymptom = intent.getIntArrayExtra("symptom");
        }
        
        // Paints every row once, so the images, captions and colours match the loaded degrees
        // before the first click.
        for(int nIdx = 0; nIdx < mArrSymptom.length; nIdx++) {
            updateSymptom(nIdx);
        }
    }

    /**
     * One listener serves all ten buttons. Each symptom case advances only its own slot and
     * repaints only that row, so the other rows keep their state.
     */
    private View.OnClickListener mClickListenenr = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.chestTumefyButton:
                {
                    // The index in each case must match the row order of mArrSymptomImage and the
                    // case number in updateSymptom; that is why the cases do not run in order
                    // (chestTumefy uses 4, mensesAmount uses 0). Example: a degree of 3 becomes 0
                    // on the next click, clearing the symptom.
                    mArrSymptom[4] = getNextDegree(mArrSymptom[4]);
                    updateSymptom(4);    
                }
                break;
                
                case R.id.mensesAmountButton:
                {
                    mArrSymptom[0] = getNextDegree(mArrSymptom[0]);
                    updateSymptom(0);    
                }
                break;
                
                case R.id.blackHeadButton:
                {
                    mArrSymptom[3] = getNextDegree(mArrSymptom[3]);
                    updateSymptom(3);    
                }
                break;
                
                case R.id.waistPainButton:
                {
                    mArrSymptom[2] = getNextDegree(mArrSymptom[2]);
                    updateSymptom(2);    
                }
                break;
                
                case R.id.crampsButton:
                {
                    mArrSymptom[1] = getNextDegree(mArrSymptom[1]);
                    updateSymptom(1);    
                }
                break;
                
                case R.id.constipationButton:
                {
                    mArrSymptom[6] = getNextDegree(mArrSymptom[6]);
                    updateSymptom(6);    
                }
                break;
                
                case R.id.diarrheaButton:
                {
                    mArrSymptom[7] = getNextDegree(mArrSymptom[7]);
                    updateSymptom(7);    
                }
                break;
                
                case R.id.appetiteButton:
                {
                    mArrSymptom[5] = getNextDegree(mArrSymptom[5]);
                    updateSymptom(5);    
                }
                break;
                
                case R.id.headacheButton:
                {
                    mArrSymptom[8] = getNextDegree(mArrSymptom[8]);
                    updateSymptom(8);    
                }
                break;

                case R.id.confirmButton:
                {
                    // Only this path sets a result in this class. It sends the whole current array
                    // back under the same "symptom" key that onCreate read, marks it RESULT_OK and
                    // closes the screen.
                    Intent intent = new Intent();
                    intent.putExtra("symptom", mArrSymptom);

                    setResult(RESULT_OK, intent);
                    
                    finish();
                }
                break;

                default:
                break;
            }
        }
    };

    /**
     * Repaints one symptom row from mArrSymptom[nKind]. It sets the button background from
     * mArrSymptomImage, the caption from getSymptomText, and two text colours that depend on
     * whether the degree is zero. Kinds outside 0..8 fall through to the default case and change
     * nothing.
     */
    private void updateSymptom(int nKind) {
        switch (nKind) {
        // 생리량
        case 0: {
            // Example: when mArrSymptom[0] is 1, the background becomes R.drawable.mensesamount_1.
            mMensesAmountButton.setBackgroundResource(mArrSymptomImage[0][mArrSymptom[0]]);
            mMensesAmountDegreeTextView.setText(getSymptomText(0, mArrSymptom[0]));
            // At degree 0, the label and the caption both use color_d4cfc8. At any other degree,
            // the label uses color_545454 and the caption uses color_bab7b4. The colours therefore
            // change only when the degree crosses zero, not between 1, 2 and 3.
            mMensesAmountTextView.setTextColor(mArrSymptom[0] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_545454));
            mMensesAmountDegreeTextView.setTextColor(mArrSymptom[0] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_bab7b4));
        }

            break;

        // 생리통
        case 1: {
            mCrampsButton.setBackgroundResource(mArrSymptomImage[1][mArrSymptom[1]]);
            mCrampsDegreeTextView.setText(getSymptomText(1, mArrSymptom[1]));
            mCrampsTextView.setTextColor(mArrSymptom[1] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_545454));
            mCrampsDegreeTextView.setTextColor(mArrSymptom[1] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_bab7b4));
        }
            break;

        // 허리통증
        case 2: {
            mWaistPainButton.setBackgroundResource(mArrSymptomImage[2][mArrSymptom[2]]);
            mWaistPainDegreeTextView.setText(getSymptomText(2, mArrSymptom[2]));
            mWaistPainTextView.setTextColor(mArrSymptom[2] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_545454));
            mWaistPainDegreeTextView.setTextColor(mArrSymptom[2] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_bab7b4));
        }
            break;

        // 블랙헤드
        case 3: {
            mBlackHeadButton.setBackgroundResource(mArrSymptomImage[3][mArrSymptom[3]]);
            mBlackHeadDegreeTextView.setText(getSymptomText(3, mArrSymptom[3]));
            mBlackHeadTextView.setTextColor(mArrSymptom[3] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_545454));
            mBlackHeadDegreeTextView.setTextColor(mArrSymptom[3] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_bab7b4));
        }
            break;

        // 가슴팅팅
        case 4: {
            mChestTumefyButton.setBackgroundResource(mArrSymptomImage[4][mArrSymptom[4]]);
            mChestTumefyDegreeTextView.setText(getSymptomText(4, mArrSymptom[4]));
            mChestTumefyTextView.setTextColor(mArrSymptom[4] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_545454));
            mChestTumefyDegreeTextView.setTextColor(mArrSymptom[4] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_bab7b4));
        }
            break;

        // 식욕
        case 5: {
            mAppetiteButton.setBackgroundResource(mArrSymptomImage[5][mArrSymptom[5]]);
            mAppetiteDegreeTextView.setText(getSymptomText(5, mArrSymptom[5]));
            mAppetiteTextView.setTextColor(mArrSymptom[5] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_545454));
            mAppetiteDegreeTextView.setTextColor(mArrSymptom[5] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_bab7b4));
        }
            break;

        // 변비
        case 6: {
            mConstipationButton.setBackgroundResource(mArrSymptomImage[6][mArrSymptom[6]]);
            mConstipationDegreeTextView.setText(getSymptomText(6, mArrSymptom[6]));
            mConstipationTextView.setTextColor(mArrSymptom[6] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_545454));
            mConstipationDegreeTextView.setTextColor(mArrSymptom[6] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_bab7b4));
        }
            break;

        // 설사
        case 7: {
            mDiarrheaButton.setBackgroundResource(mArrSymptomImage[7][mArrSymptom[7]]);
            mDiarrheaDegreeTextView.setText(getSymptomText(7, mArrSymptom[7]));
            mDiarrheaTextView.setTextColor(mArrSymptom[7] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_545454));
            mDiarrheaDegreeTextView.setTextColor(mArrSymptom[7] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_bab7b4));
        }
            break;

        // 두통
        case 8: {
            mHeadacheButton.setBackgroundResource(mArrSymptomImage[8][mArrSymptom[8]]);
            mHeadacheDegreeTextView.setText(getSymptomText(8, mArrSymptom[8]));
            mHeadacheTextView.setTextColor(mArrSymptom[8] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_545454));
            mHeadacheDegreeTextView.setTextColor(mArrSymptom[8] == 0 ? getResources().getColor(R.color.color_d4cfc8) : getResources().getColor(R.color.color_bab7b4));
        }
            break;

        default:
            break;
        }
    }

    /**
     * Picks the caption wording for a symptom. Kinds 0 and 5 go through getDegreeText1 and the
     * other seven kinds through getDegreeText; a kind outside 0..8 returns the empty string set at
     * the start.
     */
    private String getSymptomText(int nKind, int nDegree) {
        String strText = "";
        
        switch (nKind) {
        // 생리량
        case 0: {
            // Example: a degree of 2 for kind 0 gives the calendar_degree_middle1 string, while
            // the same degree for kind 1 gives calendar_degree_middle.
            strText = getDegreeText1(nDegree);
        }
            break;

        // 생리통
        case 1: {
            strText = getDegreeText(nDegree);
        }
            break;

        // 허리통증
        case 2: {
            strText = getDegreeText(nDegree);
        }
            break;

        // 블랙헤드
        case 3: {
            strText = getDegreeText(nDegree);
        }
            break;

        // 가슴팅팅
        case 4: {
            strText = getDegreeText(nDegree);
        }
            break;

        // 식욕
        case 5: {
            strText = getDegreeText1(nDegree);
        }
            break;

        // 변비
        case 6: {
            strText = getDegreeText(nDegree);
        }
            break;

        // 설사
        case 7: {
            strText = getDegreeText(nDegree);
        }
            break;

        // 두통
        case 8: {
            strText = getDegreeText(nDegree);
        }
            break;

        default:
            break;
        }

        return strText;
    }

    /**
     * Maps degrees 1, 2 and 3 to the bottom, middle and top strings. The strings are loaded
     * through MaResourceUtil with OnceConstant.sContext, not with this activity's own context.
     */
    private String getDegreeText(int nDegree) {
        String strText = "";
        
        switch (nDegree) {
        case 1:
            strText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_bottom);
            break;
        case 2:
            strText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_middle);
            break;
        case 3:
            strText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_top);
            break;

        // Degree 0, and any value outside 1..3, is shown as a dash.
        default:
            strText = "-";
            break;
        }
        
        return strText;
    }

    /**
     * Works like getDegreeText but uses the strings with the 1 suffix, and only kinds 0 and 5 call
     * it. Any value other than 1..3 likewise gives a dash.
     */
    private String getDegreeText1(int nDegree) {
        String strText = "";
        
        switch (nDegree) {
        case 1:
            strText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_bottom1);
            break;
        case 2:
            strText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_middle1);
            break;
        case 3:
            strText = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.calendar_degree_top1);
            break;

        default:
            strText = "-";
            break;
        }
        
        return strText;
    }

    /**
     * Cycles the degree 0 → 1 → 2 → 3 → 0. Any value other than 0, 1 or 2, including negatives and
     * values above 3, becomes 0, so the result always lies in 0..3 and stays a valid column for
     * mArrSymptomImage.
     */
    private int getNextDegree(int nCurrnentDegree) {
        return nCurrnentDegree == 0 ? 1 : nCurrnentDegree == 1 ? 2 : nCurrnentDegree == 2 ? 3 : 0;
    }
}
