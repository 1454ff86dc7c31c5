/*
 * Draws a vertical column of text labels, 60 pixels per label, and turns touches on it into label
 * selections. onDraw sizes the view from the label count and paints each label centred, in bold
 * when it is the selected one. dispatchTouchEvent maps each touch's y position to a label index,
 * stores it in selectIndex, tells the listener and redraws, so the highlight follows the finger
 * and clears on release or when the touch leaves the labels.
 */
package com.obdebex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class AssortView extends AppCompatButton {

    /**
     * Labels in display order. With an empty list nothing is drawn, and every touch maps to index
     * 0, which counts as outside the labels.
     */
    private List<String> assort =new ArrayList<>();
    private Paint paint=new Paint();
    private OnTouchAssortListener onTouch;
    private int selectIndex=-1;

    public AssortView(Context context) {
        super(context);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchAssortListener(OnTouchAssortListener onTouchAssortListener){
        this.onTouch = onTouchAssortListener;
    }

    public void setAssort(List<String> assort) {
        this.assort = assort;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets a fixed 60-pixel row, so 5 labels make the view 300 pixels tall, and
        // singleHeight works out to 60 for any non-empty list.
        int height = assort.size()*60;
        this.setHeight(height);
        int width = this.getWidth();
        int singleHeight = 0;

        if(assort.size()!=0){
            singleHeight = height/assort.size();
        }

        for(int i=0;i<assort.size();i++){
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(Color.parseColor("#39ADFF"));
            paint.setTextSize(60);
            if(i==selectIndex){
                paint.setColor(Color.parseColor("#39ADFF"));
                paint.setFakeBoldText(true);
                paint.setTextSize(60);
            }
            float x = width/2 - paint.measureText(assort.get(i))/2;
            // y is the text baseline at the bottom of the label's row: row 0 ends at 60 and row 1
            // at 120.
            float y = singleHeight*i+singleHeight;
            canvas.drawText(assort.get(i),x,y,paint);
            // Resetting clears the bold flag so that it applies only to the selected label; the
            // next pass sets every attribute again.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Scales y to an index: with a height of 600 and 10 labels, y = 125 gives (int) 2.08 = 2.
        int selectIndex = (int) (event.getY()/getHeight()*assort.size());
        if(selectIndex<0||selectIndex>=assort.size()){
            this.selectIndex = -1;
            if(onTouch!=null){
                onTouch.onTouchAssortUP();
            }
        }else{
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    this.selectIndex = selectIndex;
                    if(onTouch!=null){
                        onTouch.onTouchAssortListener(assort.get(this.selectIndex));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(onTouch!=null){
                        onTouch.onTouchAssortUP();
                    }
                    this.selectIndex = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Reports only when the finger crosses into a different label, not on every
                    // move event.
                    if(this.selectIndex!=selectIndex){
                        this.selectIndex = selectIndex;
                        if(onTouch!=null){
                            onTouch.onTouchAssortListener(assort.get(this.selectIndex));
                        }
                    }
                    break;
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    public interface OnTouchAssortListener{
        void onTouchAssortListener(String str);
        void onTouchAssortUP();

    }
}
