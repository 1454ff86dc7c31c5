/*
 * Shows a horizontally scrolling strip of date buttons inside one RadioGroup, so checking one
 * button unchecks the others. init inflates one button per DateInfoVO, labels it from prefix and
 * shortDate, and reports the curDate of a tapped button to the listener. After building the strip,
 * init checks the first button and reports its date at once. A listener set before init therefore
 * also receives the initial selection.
 */
package com.obdebex.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdebex.R;
import com.obdebex.apputil.DimenTool;
import com.obdebex.ui.vo.appoint.DateInfoVO;

import java.util.List;

public class HorizontalRadioListview extends HorizontalScrollView {
    /**
     * Receives the curDate string of the chosen entry.
     */
    public interface RadioCheckListner{
        public void onChekClick(String dateStr);
    }

    private Context context;
    private RadioCheckListner radioCheckListner;

    public void setRadioCheckListner(RadioCheckListner radioCheckListner) {
        this.radioCheckListner = radioCheckListner;
    }

    public HorizontalRadioListview(Context context){
        this(context,null);
    }


    public HorizontalRadioListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Defaults to the single-line label form.
     */
    public void init(List<DateInfoVO> dateList){
        init(dateList,true);
    }

    /**
     * dateList must not be empty, because the first button is checked and the first entry is
     * reported after the loop. A HorizontalScrollView holds only one direct child, so init can run
     * only once per view.
     */
    public void init(List<DateInfoVO> dateList,boolean isWeek){
    	RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        // Each button is 80dp wide, converted to pixels; buttons beyond the screen width are
        // reached by scrolling.
        int len = DimenTool.dip2px(context,80);
        int i = 0;
        RadioButton firstCheckView = null;
        for(final DateInfoVO vo:dateList){
            final RadioButton view = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radio_date_select_tyle,null);
        	// Two-line form: prefix, which must be non-null here, is drawn at 18dp on the first
        	// line, above shortDate.
        	if(!isWeek) {
        		SpannableString text = new SpannableString(vo.prefix + "\n" + vo.shortDate);
        		text.setSpan(new AbsoluteSizeSpan(18, true), 0, vo.prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		view.setText(text);
        	}else {
        		// Single-line form, where a null prefix counts as empty.
        		String string = (vo.prefix==null?"":vo.prefix)+ vo.shortDate;
        		view.setText(string);
        	}
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(radioCheckListner!=null)
                        radioCheckListner.onChekClick(vo.curDate);
                }
            });
            radioGroup.addView(view, new LinearLayout.LayoutParams(len, LinearLayout.LayoutParams.MATCH_PARENT));
            // True only on the first pass, so only the first button is kept.
            if(i++==0){
                firstCheckView = view;
            }
        }
        this.addView(radioGroup,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // setChecked does not trigger the button's OnClickListener, so the listener is called
        // explicitly below.
        firstCheckView.setChecked(true);
        if(radioCheckListner != null){
            radioCheckListner.onChekClick(dateList.get(0).curDate);
        }
    }

}
