/*
 * Builds a yes/no confirmation dialog that, besides its title and message, shows the average
 * menstrual cycle and period length read from PeriodManager, each followed by a singular or plural
 * day unit. Only the four-argument constructor loads the layout, fills the text and wires the
 * buttons; the one-argument constructor leaves the dialog empty. onCreate then makes the window
 * background transparent, full width and strongly dimmed behind. A tap on either button is
 * forwarded to the MaDialogYesNoCallback and then closes the dialog.
 */
package net.melvono.wzdworks.magicday.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.manager.PeriodManager;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;

public class AverageConfirmDialog  extends Dialog implements View.OnClickListener {

    /**
     * Set only by the four-argument constructor; onClick calls it for both buttons.
     */
    private MaDialogYesNoCallback mClickListener = null;

    private TextView mMensesCycleTextView = null;
    private TextView mMensesTermTextView = null;

    /**
     * 생성자
     *
     * @param context
     */
    public AverageConfirmDialog(Context context) {
        // Creates the dialog with no layout, text or button listeners.
        super(context);
    }

    /**
     * 생성자
     *
     * @param context
     * @param title
     * @param text
     * @param listener
     */
    public AverageConfirmDialog(Context context, String title, String text,
            MaDialogYesNoCallback listener) {

        super(context);

        // 다이얼로그 초기화
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_average_confirm);

        // Width and height are set here and again in onCreate, which runs later when the dialog is
        // first shown.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // 초기화
        final TextView titleTextView = (TextView) this.findViewById(R.id.titleTextView);
        final TextView messageTextView = (TextView) this.findViewById(R.id.messageTextView);
        final TextView yesButtonTextView = (TextView) this.findViewById(R.id.yesButton);
        final TextView noButtonTextView = (TextView) this.findViewById(R.id.noButton);

        // 다이얼로그 속성 설정
        titleTextView.setText(title);
        messageTextView.setText(text);

        yesButtonTextView.setOnClickListener(this);
        noButtonTextView.setOnClickListener(this);

        mClickListener = listener;


        mMensesCycleTextView = (TextView)findViewById(R.id.mensesAverageCycleTextView);
        mMensesTermTextView = (TextView)findViewById(R.id.mensesAverageTermTextView);

        int cycle = PeriodManager.getMensesCycleAverage(OnceConstant.sContext);
        String cycleUnit;
        // Unit choice: exactly 1 takes the singular day unit, and any other value, including 0,
        // takes the plural. For example, a cycle of 28 gives "28" followed directly by the plural
        // unit text, since "%d%s" puts no space between them.
        if(cycle == 1){
            cycleUnit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
        }else{
            cycleUnit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
        }
        mMensesCycleTextView.setText(String.format("%d%s", cycle, cycleUnit));

        // Same unit rule as the cycle: a term of 5 uses the plural unit, a term of 1 the singular.
        int term = PeriodManager.getMensesTermAverage(OnceConstant.sContext);
        String termUnit;
        if(term == 1){
            termUnit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_day_unit);
        }else{
            termUnit = MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.input_days_unit);
        }

        mMensesTermTextView.setText(String.format("%d%s", term, termUnit));

    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = this.getWindow();

        // 배경을 투명하게 설정
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // 백그라운드 어둡게 처리
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // FLAG_DIM_BEHIND must be set for dimAmount to take effect. 0.9 on the 0-to-1 scale leaves
        // the screen behind nearly black.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.9f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {

        // Yes and No map to the callback. Any other id falls to default, and the dialog is still
        // dismissed below.
        switch(v.getId()) {
        case R.id.yesButton:
            mClickListener.onSelectYes();
            break;

        case R.id.noButton:
            mClickListener.onSelectNo();
            break;

        default:
            break;
        }

        // Dismissing after the callback means the listener runs while the dialog is still showing,
        // and both buttons always close it.
        this.dismiss();

    }
}
