/*
 * Binds customer records, grouped under index headings, to an expandable list. Each CustomGroup
 * becomes a heading showing its pinyin, and each CustomInfoVO becomes a row with name, card text,
 * sales-status icon, avatar and a hidden detail panel. Rows are reused through holders stored as
 * view tags, so every bind resets the colors, icons and listeners an earlier row may have left.
 * Tapping a row's arrow toggles its panel, collapses all others in every group and rebinds through
 * notifyDataSetChanged. Row clicks and long clicks go to the listener given to
 * setItemClickListener, and the panel's buttons open booking, dial after a permission request, or
 * open a message screen.
 */
package com.obdebex.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.AppointActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.StringUtil;
import com.obdebex.view.crop.RoundedCornersTransformation;
import com.obdebex.vo.custom.CustomGroup;
import com.obdebex.vo.custom.CustomInfoVO;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends BaseExpandableListAdapter {
    public Context context;
    public List<CustomGroup> list;
    public List<String> firstList;
    /**
     * When true, the row arrow toggles the detail panel and shows the "more" icon; when false, the
     * arrow has no click listener and shows a right arrow.
     */
    private boolean hadDetail;
    /**
     * When true, names of records whose transstatus is 1 are drawn in pink instead of black.
     */
    private boolean isInit;

    /**
     * Static, so one value is shared by every instance: 0 loads avatars through Picasso's caches,
     * and 1 makes the next child bind skip the memory and network caches and then resets it to 0,
     * so only one row reloads each time it is set.
     */
    public static int flag = 0;// 头像加载控制 0，使用缓存 1，不使用缓存重新加载

    private final int ROTATE_ANIM_DURATION = 100;
    /**
     * One up and one down animation object is shared by all rows; the bind logic compares a row's
     * current animation with mRotateUpAnim to tell whether its arrow is turned.
     */
    public Animation mRotateUpAnim;
    public Animation mRotateDownAnim;

    /**
     * Rebuilds firstList from scratch with each group's pinyin in list order; a null list leaves
     * it empty rather than null.
     */
    public void sort() {

        firstList = new ArrayList<String>();

        if (list == null)
            return;

        for (CustomGroup cg : list) {
            firstList.add(cg.pinyin);
        }

    }

    /**
     * Sums the child counts of all groups; list must not be null here.
     */
    public int getAllChildrenCount() {
        int size = 0;
        for (CustomGroup cg : list) {
            size += cg.list.size();
        }
        return size;
    }

    /**
     * Calls sort first, so the returned list always matches the current groups.
     */
    public List<String> getAssort() {
        sort();
        return firstList;
    }

    /**
     * Seven avatar backgrounds; getColorNum takes its result modulo 7, so the index always fits
     * this array.
     */
    private int[] colors = new int[]{
            R.drawable.background_corners_head0,
            R.drawable.background_corners_head1,
            R.drawable.background_corners_head2,
            R.drawable.background_corners_head3,
            R.drawable.background_corners_head4,
            R.drawable.background_corners_head5,
            R.drawable.background_corners_head6};

    public CustomListAdapter(Context context, List<CustomGroup> list, boolean hadDetail, boolean isInit) {
        this.context = context;
        this.list = list;
        this.hadDetail = hadDetail;
        this.isInit = isInit;

        // Turns the arrow from 0 to 90 degrees about its center over ROTATE_ANIM_DURATION ms;
        // setFillAfter keeps the final angle after the animation ends, so an open row's arrow
        // stays turned.
        mRotateUpAnim = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(90.0F, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * 获取指定组中的指定子元素ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within a group, so two groups can report the same child id;
        // hasStableIds returns false.
        return childPosition;
    }

    /**
     * 获取子元素的个数.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).list.size();
    }

    /**
     * 获取指定组中的指定子元素数据.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).list.get(childPosition);
    }

    /**
     * Caches a child row's subviews in the row's tag so rebinding a recycled view skips
     * findViewById.
     */
    public class RowViewHolder {
        public ImageView headImage;
        public TextView headText;
        public TextView nameText;
        public TextView cardText;
        public TextView mobileText;
        public ImageView detailImage;
        public View detailView;
        public View layoutView;
        public View bookView;
        public View mobileView;
        public View messageView;
    }

    public class HeadViewHolder {
        public TextView charText;
    }


    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 获取标题View
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        HeadViewHolder holder;
        // A null convertView means no recycled header is available; otherwise the holder saved at
        // the earlier inflate is reused.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.custom_group_item, null);

            holder = new HeadViewHolder();
            holder.charText = (TextView) convertView.findViewById(R.id.id_custom_group_text);
            convertView.setTag(holder);
        } else {
            holder = (HeadViewHolder) convertView.getTag();
        }
        CustomGroup group = (CustomGroup) getGroup(groupPosition);
        holder.charText.setText(group.pinyin);

        return convertView;
    }

    /**
     * 获取子元素View
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        RowViewHolder holder;

        // Subviews are looked up, and role-based visibility is set, only when a row is first
        // inflated; the holder then travels with the recycled view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.custom_child_item, null);
            holder = new RowViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.id_custom_child_head);
            holder.headText = (TextView) convertView.findViewById(R.id.id_custom_child_head_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_custom_child_name);
            holder.cardText = (TextView) convertView.findViewById(R.id.id_custom_child_card);
            holder.detailImage = (ImageView) convertView.findViewById(R.id.id_custom_child_detail);
            holder.detailView = convertView.findViewById(R.id.id_custom_child_detail_layout);
            holder.layoutView = convertView.findViewById(R.id.id_custom_child_layout);

            holder.bookView = convertView.findViewById(R.id.id_custom_child_detail_book);

            holder.mobileView = convertView.findViewById(R.id.id_custom_child_detail_mobile);
            // The call button is hidden for these roles unless showing phones is allowed; since
            // this runs only at inflate time, the hidden state stays with the view through
            // recycling.
            if ((AppUtil.isBeauty() || AppUtil.isConsultant()) && !AppUtil.isShowPhone()) {
                convertView.findViewById(R.id.id_custom_child_detail_mobile).setVisibility(View.GONE);
            }

            holder.mobileText = (TextView) convertView.findViewById(R.id.id_custom_child_detail_mobile_text);

            holder.messageView = convertView.findViewById(R.id.id_custom_child_detail_message);

            convertView.setTag(holder);
        } else {
            holder = (RowViewHolder) convertView.getTag();
        }
        final CustomInfoVO infoVO = (CustomInfoVO) getChild(groupPosition, childPosition);
        holder.nameText.setText(infoVO.custinfo1);

        holder.cardText.setText(infoVO.custinfo2);

        // Both branches set a color because a recycled view keeps whatever color its previous row
        // had.
        if (isInit && infoVO.transstatus == 1) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.boss_text_pink));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text_black));
        }

        // Each of the six listed status codes maps to its own icon right of the name; any other
        // code, null or empty string clears the compound drawables so a recycled row shows none.
        if (infoVO.salesstatus != null && !infoVO.salesstatus.equals("")){
            Drawable salesStatus = null;
            int picture = 0;
            if (infoVO.salesstatus.equals("LQGLZT02")) {
                picture = R.drawable.salesstatus02;
            } else if (infoVO.salesstatus.equals("LQGLZT03")) {
                picture = R.drawable.salesstatus03;
            } else if (infoVO.salesstatus.equals("LQGLZT04")) {
                picture = R.drawable.salesstatus04;
            } else if (infoVO.salesstatus.equals("LQGLZT05")) {
                picture = R.drawable.salesstatus05;
            } else if (infoVO.salesstatus.equals("LQGLZT06")) {
                picture = R.drawable.salesstatus06;
            } else if (infoVO.salesstatus.equals("LQGLZT07")) {
                picture = R.drawable.salesstatus07;
            }
            if (picture != 0) {
                salesStatus = context.getResources().getDrawable(picture);
                // setCompoundDrawables uses the bounds already on the drawable, so they are set to
                // its intrinsic size first.
                salesStatus.setBounds(0, 0, salesStatus.getIntrinsicWidth(), salesStatus.getIntrinsicHeight());
                holder.nameText.setCompoundDrawables(null, null, salesStatus, null);
                holder.nameText.setCompoundDrawablePadding(10);
            } else {
                holder.nameText.setCompoundDrawables(null, null, null, null);
            }
        } else {
            holder.nameText.setCompoundDrawables(null, null, null, null);
        }

        // Names longer than two characters show the characters at index 1 and 2 in the avatar
        // placeholder, e.g. a four-character name gives its second and third characters; shorter
        // names are shown whole.
        String headStr = infoVO.name;
        if (infoVO.name.length() > 2) {
            headStr = infoVO.name.substring(1, 3);
        }

        holder.headText.setText(headStr);
        // Colors cycle across the flattened list rather than restarting in each group.
        holder.headText.setBackgroundResource(colors[getColorNum(groupPosition, childPosition)]);


        // The avatar URL is built from the customer id and headimg.
        if (flag == 0) {
            String filename = String.valueOf(infoVO.custid);
            Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(filename, infoVO.headimg)).transform(new RoundedCornersTransformation(20, 0)).into(holder.headImage);
        } else if (flag == 1) {
            String filename = String.valueOf(infoVO.custid);
            Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(filename,infoVO.headimg))
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .transform(new RoundedCornersTransformation(20, 0)).into(holder.headImage);
            // Reset right after the uncached load, so later binds use the cache again.
            flag = 0;
        }

        // An open row replays the up rotation so its arrow shows turned after rebinding; a closed
        // row plays the down rotation only if its arrow was last turned up, otherwise it clears
        // any animation so a recycled view starts unturned.
        if (infoVO.showDetail) {// 展开的
            holder.detailView.setVisibility(View.VISIBLE);
            holder.detailImage.clearAnimation();
            holder.detailImage.startAnimation(mRotateUpAnim);
        } else {
            holder.detailView.setVisibility(View.GONE);
            if (holder.detailImage.getAnimation() == mRotateUpAnim) {
                holder.detailImage.startAnimation(mRotateDownAnim);
            } else {
                holder.detailImage.clearAnimation();
            }
        }
        if (hadDetail) {
            holder.detailImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening a row first clears showDetail on every record in every group, so at
                    // most one panel is open through this path; closing clears only this one.
                    if (infoVO.showDetail) {
                        infoVO.showDetail = false;

                    } else {
                        // 闭合全部，只打开一个
                        for (CustomGroup cg : list) {// 第几个
                            for (CustomInfoVO cv : cg.list) {// 详细数据，客户数据
                                cv.showDetail = false;
                            }
                        }
                        infoVO.showDetail = true;

                    }

                    // Keeps the rebind from reloading avatars without cache, then rebinds all
                    // visible rows so panels and arrows match the new flags.
                    flag = 0;// 刷新不重新加载
                    notifyDataSetChanged();
                }
            });

            holder.detailImage.setImageResource(R.drawable.beautician_client_more);
        } else {
            holder.detailImage.setOnClickListener(null);

            holder.detailImage.setImageResource(R.drawable.result_right);
        }

        // setItemClickListener must have been called before the user taps, since itemClickListener
        // is used without a null check.
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick(String.valueOf(infoVO.custid), infoVO.name, infoVO.mobile);
            }
        });

        holder.layoutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onLongClick(String.valueOf(infoVO.custid));
                return true;
            }
        });

        // 安排预约
        holder.bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppointActivity receives the name, the custid in its own type and the mobile.
                Intent intent = new Intent(context, AppointActivity.class);
                intent.putExtra("name", infoVO.name);
                intent.putExtra("custid", infoVO.custid);
                intent.putExtra("mobile", infoVO.mobile);
                context.startActivity(intent);
            }
        });

        // 拨打电话
        Drawable drawableLeft;
        // 没有电话号码
        if (StringUtil.isBlank(infoVO.mobile)) {
            drawableLeft = context.getResources().getDrawable(R.drawable.custom_detail_mobile_no);
            // 电话颜色
            holder.mobileText.setTextColor(context.getResources().getColor(R.color.darkgray));
        } else {
            drawableLeft = context.getResources().getDrawable(R.drawable.custom_detail_mobile);
            // 电话颜色
            holder.mobileText.setTextColor(context.getResources().getColor(R.color.dominanthue));
        }
        // Bounds are set to the minimum size so setCompoundDrawables has a size to draw; the icon
        // and text color show whether a number exists.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        holder.mobileText.setCompoundDrawables(drawableLeft, null, null, null);

        // The button is disabled when there is no number, and the click handler checks again and
        // shows a notice dialog instead of dialing.
        holder.mobileView.setEnabled(!StringUtil.isBlank(infoVO.mobile));
        holder.mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isBlank(infoVO.mobile)) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("没有客户的联系号码！")
                            .setPositiveButton("知道了", null)
                            .create().show();

                    return;
                }
                // All four permissions are requested through Acp; only onGranted dials, using
                // ACTION_CALL on a tel: URI to place the call directly.
                Acp.getInstance(context).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.SEND_SMS,
                                        Manifest.permission.CALL_PHONE).build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + infoVO.mobile));
                                // NEW_TASK lets the call start from a context that is not an
                                // Activity.
                                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(call);
                            }

                            // A refusal of any permission does nothing.
                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });
            }
        });

        // 发送短信
        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the booking screen, custid is sent as a String here.
                Intent intent = new Intent(context, BirthdayMessageActivity.class);
                intent.putExtra("title", "回访");
                intent.putExtra("custid", String.valueOf(infoVO.custid));
                intent.putExtra("mobile", infoVO.mobile);
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns false, so rows respond only through their own click listeners.
        return false;
    }

    /**
     * Returns the row's index in the flattened list modulo 7. For example, with groups of 3 and 2
     * children, group 1 child 1 gives (3 + 1) % 7 = 4; group 0 skips the loop since nothing
     * precedes it.
     */
    private int getColorNum(int groupPosition, int childPosition) {
        if (groupPosition == 0)
            return childPosition % 7;

        int num = 0;
        for (int i = 0; i < groupPosition; i++) {
            num += getChildrenCount(i);
        }
        return (num + childPosition) % 7;
    }

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onClick(String custId, String name, String mobile);

        void onLongClick(String custId);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }
}
