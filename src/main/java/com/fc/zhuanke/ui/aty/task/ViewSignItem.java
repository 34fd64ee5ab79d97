/*
 * One row of a sign-in list that shows the day label and, depending on the item's state, its
 * colour and either an in-progress mark or the fee.
 */
package com.fc.zhuanke.ui.aty.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zhuanke.zhuankeAPP.vivo2.R;

import com.fc.zhuanke.model.tagSignTaskDetailInfo;

public class ViewSignItem extends RelativeLayout {
    private TextView dayIndexText,rmbText,doingText;
    private LinearLayout goldLayout;
    private ImageView divider;
    private int grayColor,blackColor;

    public ViewSignItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.signlist_item, this);
        initViews();
    }

    /**
     * This constructor inflates nothing and leaves the child fields unset. Only the Context
     * constructor produces a row that setData can fill.
     */
    public ViewSignItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews(){
        dayIndexText=findViewById(R.id.dayIndex);
        goldLayout=findViewById(R.id.gold);
        rmbText=findViewById(R.id.rmb);
        doingText=findViewById(R.id.doing);
        divider=findViewById(R.id.divider);

        grayColor= getResources().getColor(R.color.gray_12);
        blackColor= getResources().getColor(R.color.black);
    }

    public void setData(tagSignTaskDetailInfo.tagSignItem item, boolean hideDivider) {
        dayIndexText.setText("第" + item.SignDay+"天签到");
        // true hides the divider, and false leaves its current visibility unchanged.
        if(hideDivider) {
            divider.setVisibility(GONE);
        }
        // States -1 and 2 show a grey label only, 1 shows a black label with the doing text, and 0
        // shows a grey label with the fee. Any other value leaves colours and visibility as they
        // were.
        switch (item.State){
            case -1:
            case 2:
                dayIndexText.setTextColor(grayColor);
                goldLayout.setVisibility(GONE);
                doingText.setVisibility(GONE);
                break;
            case 1://doing
                dayIndexText.setTextColor(blackColor);
                goldLayout.setVisibility(GONE);
                doingText.setVisibility(VISIBLE);
                break;
            case 0://show the sign-in fee
                dayIndexText.setTextColor(grayColor);
                goldLayout.setVisibility(VISIBLE);
                rmbText.setText(item.SignFee);
                doingText.setVisibility(GONE);
                break;
        }
    }
}
