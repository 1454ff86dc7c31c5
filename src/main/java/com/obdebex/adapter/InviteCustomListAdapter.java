/*
 * Shows the same grouped customer list as a picker. Headings carry each group's pinyin, and rows
 * show name, card text, sales-status icon and avatar, with views recycled through holders kept in
 * tags. A tap on a row either returns that customer to the calling Activity or opens the message
 * screen, chosen by req. sort and getAssort give the heading strings in group order, and
 * getColorNum cycles avatar backgrounds across the flattened list.
 */
package com.obdebex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obdebex.R;
import com.obdebex.activity.today.SelectCustomActivity;
import com.obdebex.activity.today.birthday.BirthdayMessageActivity;
import com.obdebex.apputil.AppUtil;
import com.obdebex.view.crop.RoundedCornersTransformation;
import com.obdebex.vo.custom.CustomGroup;
import com.obdebex.vo.custom.CustomInfoVO;

import java.util.ArrayList;
import java.util.List;

public class InviteCustomListAdapter extends BaseExpandableListAdapter {
    public Context context;
    public List<CustomGroup> list;
    /**
     * Chooses the row tap action: 1 returns the chosen customer; any other value, including the 0
     * left by the two-argument constructor, opens the message screen.
     */
    private int req;

    public List<String> firstList;

    /**
     * Rebuilds firstList with each group's pinyin in order; a null list gives an empty list.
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
     * Total child rows over all groups; list must not be null.
     */
    public int getAllChildrenCount() {
        int size = 0;
        for (CustomGroup cg : list) {
            size += cg.list.size();
        }
        return size;
    }

    public List<String> getAssort() {
        sort();
        return firstList;
    }

    /**
     * Seven backgrounds, indexed by getColorNum modulo 7.
     */
    private int[] colors = new int[]{
            R.drawable.background_corners_head0,
            R.drawable.background_corners_head1,
            R.drawable.background_corners_head2,
            R.drawable.background_corners_head3,
            R.drawable.background_corners_head4,
            R.drawable.background_corners_head5,
            R.drawable.background_corners_head6};

    public InviteCustomListAdapter(Context context, List<CustomGroup> list) {
        this.context = context;
        this.list = list;
    }

    public InviteCustomListAdapter(Context context, List<CustomGroup> list, int req) {
        this.context = context;
        this.list = list;
        this.req = req;
    }

    /**
     * 获取指定组中的指定子元素ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups because they are positions within a group; hasStableIds is
        // false.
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
     * Holds the row subviews found at inflate time so recycled rows skip lookups.
     */
    public class RowViewHolder {
        public ImageView headImage;
        public TextView headText;
        public TextView nameText;
        public TextView cardText;
        public View layoutView;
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

        if (convertView == null) {
            // This layout has no detail panel, so only five subviews are cached.
            convertView = View.inflate(context, R.layout.invite_custom_child_item, null);
            holder = new RowViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.id_custom_child_head);
            holder.headText = (TextView) convertView.findViewById(R.id.id_custom_child_head_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.id_custom_child_name);
            holder.cardText = (TextView) convertView.findViewById(R.id.id_custom_child_card);
            holder.layoutView = convertView.findViewById(R.id.id_custom_child_layout);

            convertView.setTag(holder);
        } else {
            holder = (RowViewHolder) convertView.getTag();
        }
        final CustomInfoVO infoVO = (CustomInfoVO) getChild(groupPosition, childPosition);
        holder.nameText.setText(infoVO.custinfo1);

        holder.cardText.setText(infoVO.custinfo2);

        // Each of the six listed codes shows its icon right of the name; other values clear it,
        // which also resets a recycled row.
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
                // setCompoundDrawables draws with the bounds already set, so they are sized to the
                // drawable first.
                salesStatus.setBounds(0, 0, salesStatus.getIntrinsicWidth(), salesStatus.getIntrinsicHeight());
                holder.nameText.setCompoundDrawables(null, null, salesStatus, null);
                holder.nameText.setCompoundDrawablePadding(10);
            } else {
                holder.nameText.setCompoundDrawables(null, null, null, null);
            }
        } else {
            holder.nameText.setCompoundDrawables(null, null, null, null);
        }

        // Names over two characters show indexes 1 and 2, e.g. a three-character name gives its
        // last two; shorter names are shown whole.
        String headStr = infoVO.name;
        if (infoVO.name.length() > 2) {
            headStr = infoVO.name.substring(1, 3);
        }

        holder.headText.setText(headStr);
        // Color index follows flattened row order; see getColorNum.
        holder.headText.setBackgroundResource(colors[getColorNum(groupPosition, childPosition)]);

        // Loads through Picasso's normal caching on every bind, with no cache bypass.
        Picasso.with(context).load(AppUtil.getCustomHeadImgUrl(String.valueOf(infoVO.custid),infoVO.headimg)).transform(new RoundedCornersTransformation(20, 0))
                .into(holder.headImage);

        // The listener is set on the whole row and replaced on each bind, so a recycled view
        // always acts for its current record.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts context to Activity, so with req 1 the adapter must be built with an
                // Activity; the result carries name, custid and tel under result code 790, then
                // the picker closes.
                if (req == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("name",infoVO.name);
                    intent.putExtra("custid", infoVO.custid);
                    intent.putExtra("tel", infoVO.mobile);
                    ((Activity) context).setResult(790, intent);
                    ((Activity) context).finish();
                } else {
                    // Passes the send time held statically in SelectCustomActivity along with the
                    // customer data.
                    Intent intent = new Intent(context, BirthdayMessageActivity.class);
                    intent.putExtra("sendtime", SelectCustomActivity.SENDTIME);
                    intent.putExtra("custid", String.valueOf(infoVO.custid));
                    intent.putExtra("title", "邀约回访");
                    intent.putExtra("mobile", infoVO.mobile);
                    context.startActivity(intent);
                }

            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Flattened index modulo 7: with groups of 4 and 5 children, group 1 child 3 gives (4 + 3) % 7
     * = 0.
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
        void onClick(String custId, String name);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Child and group ids are positions, so stable ids are not claimed.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }
}
