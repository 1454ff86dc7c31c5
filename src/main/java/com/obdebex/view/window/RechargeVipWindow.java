/*
 * Shows a full-screen popup that lists the membership cards an upgrade can go to, and reports the
 * chosen card when the user confirms. The list is requested as soon as the window is built, with a
 * wait dialog shown until the response or the failure arrives. A tap on a row selects it as the
 * only checked card, and a tap on the already checked card clears the selection. updateVo holds
 * the current choice. The confirm button passes that card's id, name and points to the listener,
 * or empty strings and 0 when nothing is chosen, then closes the window.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.vo.recharge.RechargeUpdateInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级会员卡选择窗口
 */
public class RechargeVipWindow extends PopupWindow implements View.OnClickListener {

    private View mView;
    private ListView mListView;
    private MyAdapter mAdapter;
    private List<RechargeUpdateInfoVO> mList = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * The card currently chosen, or null when nothing is chosen. Row clicks set it, and the
     * confirm button reads it.
     */
    private RechargeUpdateInfoVO updateVo = null;
    private Context context;

    public RechargeVipWindow(Context context) {
        super(context);

        this.context = context;
        mView = LayoutInflater.from(context).inflate(R.layout.window_bill_list, null);

        init();
    }

    private void init() {

        ((TextView) mView.findViewById(R.id.head_title)).setText("升级会员卡");

        mView.findViewById(R.id.navBack).setOnClickListener(this);

        TextView moreText = (TextView) mView.findViewById(R.id.head_more);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText("确定");
        moreText.setOnClickListener(this);

        mListView = (ListView) mView.findViewById(R.id.window_bill_listView);
        mAdapter = new MyAdapter(context, mList);
        mListView.setAdapter(mAdapter);

        // The query starts inside the constructor, so the response can arrive before or after the
        // caller shows the window.
        queryUpdateListTask();

        setContentView(mView);
        setFocusable(true);
        // The window fills the parent in both directions.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置动画，放入样式
        setAnimationStyle(R.style.FilterWindowAnim);

        // 设置背景，实现点击其他地方使其消失
        setBackgroundDrawable(new ColorDrawable(0x50000000));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back closes the window without calling the listener.
            case R.id.navBack:
                dismiss();
                break;

            case R.id.head_more://确定
                if (updateVo == null) {
                    // "Nothing chosen" is reported as empty strings and zero points, not as null.
                    itemClickListener.onClick("", "", 0);
                } else {
                    itemClickListener.onClick(updateVo.cardid, updateVo.name, updateVo.points);
                }

                dismiss();
                break;
        }
    }

    private class MyAdapter extends SimpleBaseAdapter<RechargeUpdateInfoVO> {

        public MyAdapter(Context context, List<RechargeUpdateInfoVO> list) {
            super(context, list);
        }

        @Override
        public int getItemResource() {
            return R.layout.item_recharge_vip;
        }

        @Override
        public View getItemView(int position, View convertView, final ViewHolder holder) {
            final RechargeUpdateInfoVO vo = getItem(position);

            CheckedTextView textView = (CheckedTextView) holder.getView(R.id.item_recharge_vip_name);
            textView.setText(vo.name);
            textView.setChecked(vo.isCheck);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every flag is cleared before one is set, so at most one card is checked at a
                    // time. Tapping the checked card again leaves none checked and resets
                    // updateVo.
                    if (vo.isCheck) {
                        for (RechargeUpdateInfoVO vo2 : mList) {
                            vo2.isCheck = false;
                        }
                        updateVo = null;
                    } else {
                        for (RechargeUpdateInfoVO vo2 : mList) {
                            vo2.isCheck = false;
                        }

                        vo.isCheck = true;
                        updateVo = vo;
                    }
                    // Redraws every row so each CheckedTextView shows the new flags.
                    mAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }


    /**
     * 可升级的会员卡列表
     */
    private void queryUpdateListTask() {
        String token = AppContext.getContext().getToken();

        // The dialog cannot be closed by an outside tap. Both the success and the failure paths
        // dismiss it, so it never stays up after the request ends.
        final WaitDialog dialog = DialogHelper.getWaitDialog(context, "正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HttpClientBase.postAsyn(context, token, BeauticianCommand.QUERY_UPDATE_CARD_LIST, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String response) {
                dialog.dismiss();

                TypeToken<List<RechargeUpdateInfoVO>> typeToken = new TypeToken<List<RechargeUpdateInfoVO>>() {
                };
                Gson gson = new Gson();
                List<RechargeUpdateInfoVO> list = gson.fromJson(response, typeToken.getType());

                mList.addAll(list);

                // If a card was chosen before this response arrived, the matching entry is
                // re-checked by cardid, and the loop stops at the first match. This compares
                // updateVo.cardid with equals, so the chosen card needs a non-null cardid.
                if (updateVo != null) {
                    for (RechargeUpdateInfoVO vo2 : mList) {
                        if (updateVo.cardid.equals(vo2.cardid)) {
                            vo2.isCheck = true;
                            break;
                        }
                    }
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String error) {
                dialog.dismiss();
            }
        });
    }


    public interface ItemClickListener {
        void onClick(String cardId, String name, int points);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
