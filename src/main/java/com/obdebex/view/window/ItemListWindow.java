/*
 * Shows a popup with a two-level, expandable list of categories loaded from the server, and
 * reports the row the user picks. execAsynQueryTypeTask fills mList, puts an "all" group in front
 * and, in each group that has children, an "all" child in front. It then marks the first entry as
 * checked and reports it at once. Clicks on leaf groups and on children go to the listener, move
 * the check mark through setIsCheck and close the window. groupCheckPosition and
 * childCheckPosition track the single checked row, with -1 as the child meaning the group itself.
 * The listener must be set before the query succeeds, because the success path calls it.
 */
package com.obdebex.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.vo.price.ItemTypeChildVO;
import com.obdebex.vo.price.ItemTypeGroupVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemListWindow extends PopupWindow {

    /**
     * Key strings sent to the listener as classType. They tell the caller whether the id is a
     * group class, a child class or a card type.
     */
    public static final String GROUP_CLASS_TYPE = "classid";
    public static final String CHILD_CLASS_TYPE = "childclassid";
    public static final String CARD_CLASS_TYPE = "type";

    private View mView;
    private ExpandableListView mListView;
    private MyAdapter mAdapter;
    private List<ItemTypeGroupVO> mList = new ArrayList<>();
    private Context context;
    private String typeName;
    private int type;
    /**
     * The two check positions point into mList at the one checked row. A childCheckPosition of -1
     * means the group row itself is checked, not one of its children.
     */
    private int groupCheckPosition = 0;
    private int childCheckPosition = 0;
    private ItemClickListener itemClickListener;

    public ItemListWindow(Context context, String typeName, int type, int width, int height) {
        super(context);

        this.context = context;
        this.typeName = typeName;
        this.type = type;

        // The full-window background view closes the popup when tapped, so taps outside the list
        // dismiss it.
        mView = LayoutInflater.from(context).inflate(R.layout.window_price_item, null);

        mView.findViewById(R.id.window_background).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        mListView = (ExpandableListView) mView.findViewById(R.id.window_listView);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

        setContentView(mView);
        setFocusable(true);
        setWidth(width);
        setHeight(height);

        // 设置动画，放入样式
        setAnimationStyle(R.style.WindowAnim);

        // 设置背景，实现点击其他地方使其消失
        setBackgroundDrawable(new ColorDrawable(0x50000000));
    }


    /**
     * Moves the check mark. It first clears the flag at the stored positions, then sets the flag
     * at the new ones, then redraws. For example, going from (2, -1) to (1, 3) clears group 2's
     * own flag and sets the flag on child 3 of group 1. The stored positions must still index
     * valid entries in mList, so the list must not shrink between calls.
     */
    public void setIsCheck(int groupPosition, int childPosition) {

        if (childCheckPosition == -1) {
            mList.get(groupCheckPosition).isCheck = false;
        } else {
            mList.get(groupCheckPosition).list.get(childCheckPosition).isCheck = false;
        }

        if (childPosition == -1) {
            mList.get(groupPosition).isCheck = true;
        } else {
            mList.get(groupPosition).list.get(childPosition).isCheck = true;
        }

        this.groupCheckPosition = groupPosition;
        this.childCheckPosition = childPosition;

        mAdapter.notifyDataSetChanged();
    }


    public class MyAdapter extends BaseExpandableListAdapter {

        public int getGroupCount() {
            return mList.size();
        }

        /**
         * A group whose list is null counts as having no children, so getGroupView draws it as a
         * selectable leaf instead of an expandable header.
         */
        public int getChildrenCount(int groupPosition) {
            if (mList.get(groupPosition).list == null) {
                return 0;
            }
            return mList.get(groupPosition).list.size();
        }


        public ItemTypeGroupVO getGroup(int groupPosition) {
            return mList.get(groupPosition);
        }

        public ItemTypeChildVO getChild(int groupPosition, int childPosition) {
            if (mList.get(groupPosition).list == null) {
                return null;
            }
            return mList.get(groupPosition).list.get(childPosition);
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Ids are only the position inside the group, so children in different groups share ids.
         * This is why hasStableIds returns false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Group rows and child rows inflate the same row layout and cache their views in a Holder
         * kept as the view's tag.
         */
        public View getGroupView(final int groupPosition, final boolean isExpanded, View contentView, ViewGroup arg2) {
            Holder viewHolder = null;
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.item_price_item, null);
                viewHolder = new Holder();
                viewHolder.nameText = (TextView) contentView.findViewById(R.id.id_price_item_name);
                viewHolder.checkImage = (ImageView) contentView.findViewById(R.id.id_price_item_check);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) contentView.getTag();
            }

            final ItemTypeGroupVO vo = getGroup(groupPosition);
            viewHolder.nameText.setText(vo.name);

            final Holder viewHolder2 = viewHolder;
            // A group with no children acts as a final choice and shows a tick only when it is
            // checked. A group with children always shows an arrow and only expands or collapses.
            if (getChildrenCount(groupPosition) == 0) {
                viewHolder2.checkImage.setImageResource(R.drawable.ti);
                if (vo.isCheck) {
                    viewHolder2.checkImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder2.checkImage.setVisibility(View.GONE);
                }

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Card-type windows report the group's type field under CARD_CLASS_TYPE.
                        // All other windows report its classid under GROUP_CLASS_TYPE.
                        if (type == BeauticianCommand.CARD_TYPE) {
                            itemClickListener.onClick(CARD_CLASS_TYPE, vo.type, vo.name);
                        } else {
                            itemClickListener.onClick(GROUP_CLASS_TYPE, vo.classid, vo.name);
                        }
                        // Shows the tick before the redraw for immediate feedback. setIsCheck then
                        // clears the old row and redraws the list.
                        viewHolder2.checkImage.setVisibility(View.VISIBLE);
                        setIsCheck(groupPosition, -1);
                        dismiss();
                    }
                });
            } else {
                viewHolder2.checkImage.setImageResource(R.drawable.ic_switch_week_arrow_down_normal);
                viewHolder2.checkImage.setVisibility(View.VISIBLE);

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isExpanded is captured when the row is bound. The redraw after each
                        // expand or collapse rebinds the row, so the next tap sees the new state.
                        if (isExpanded) {
                            mListView.collapseGroup(groupPosition);
                        } else {
                            mListView.expandGroup(groupPosition);
                        }
                    }
                });
            }

            return contentView;
        }


        public View getChildView(final int groupPosition, final int childPosition, boolean arg2, View contentView, ViewGroup arg4) {
            Holder viewHolder = null;
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.item_price_item, null);
                viewHolder = new Holder();
                viewHolder.nameText = (TextView) contentView.findViewById(R.id.id_price_item_name);
                viewHolder.checkImage = (ImageView) contentView.findViewById(R.id.id_price_item_check);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) contentView.getTag();
            }

            final Holder viewHolder2 = viewHolder;
            final ItemTypeChildVO vo = getChild(groupPosition, childPosition);
            viewHolder2.nameText.setText(vo.name);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder2.nameText.getLayoutParams();
            // The row layout is shared with groups, so child rows are indented here. The 48 is a
            // raw LayoutParams margin in pixels.
            params.leftMargin = 48;
            viewHolder2.nameText.setLayoutParams(params);
            if (vo.isCheck) {
                viewHolder2.checkImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder2.checkImage.setVisibility(View.GONE);
            }

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After loading, index 0 of every non-empty child list is the synthetic "all"
                    // entry, which carries its parent's classid. A tap on it is therefore reported
                    // as a group-level choice.
                    if (childPosition == 0) {
                        itemClickListener.onClick(GROUP_CLASS_TYPE, vo.classid, vo.name);
                    } else {
                        itemClickListener.onClick(CHILD_CLASS_TYPE, vo.classid, vo.name);
                    }
                    viewHolder2.checkImage.setVisibility(View.VISIBLE);
                    setIsCheck(groupPosition, childPosition);
                    dismiss();
                }
            });

            return contentView;
        }

        /**
         * Taps are handled by the click listener set on each row view, not through the list's
         * child selection.
         */
        public boolean isChildSelectable(int arg0, int arg1) {
            return false;
        }

        public class Holder {
            ImageView checkImage;
            TextView nameText;
        }
    }

    /**
     * 查询分类
     */
    public void execAsynQueryTypeTask() {
        // Sends the query with no extra headers.
        execAsynQueryTypeTask(null);
    }

    /**
     * 查询分类
     */
    public void execAsynQueryTypeTask(Map<String, Object> headersMap) {
        // The window's type value doubles as the request command, so the same popup can load
        // different category sets.
        String token = AppContext.getContext().getToken();

        HttpClientBase.postAsyn(context, token, type, headersMap, new HttpClientBase.ResultCallback() {

            @Override
            public void doSuccess(String response) {
                TypeToken<List<ItemTypeGroupVO>> typeToken = new TypeToken<List<ItemTypeGroupVO>>() {
                };
                Gson gson = new Gson();
                List<ItemTypeGroupVO> list = gson.fromJson(response, typeToken.getType());

                // Items are appended, so calling the query a second time would duplicate entries
                // and add a second "all" group.
                mList.addAll(list);

                //增加“全部”选项
                ItemTypeGroupVO itemTypeGroupVO = new ItemTypeGroupVO();
                // The synthetic "all" group has an empty classid and no child list, so it renders
                // as a leaf.
                itemTypeGroupVO.name = "全部" + typeName;
                itemTypeGroupVO.classid = "";

                mList.add(0, itemTypeGroupVO);

                for (ItemTypeGroupVO child : mList) {
                    // The "all" child is added only where a group already has children. Groups
                    // with a null or empty list stay leaves.
                    if (child.list != null && child.list.size() > 0) {
                        ItemTypeChildVO vo = new ItemTypeChildVO();
                        vo.name = "全部" + child.name;
                        vo.classid = child.classid;

                        child.list.add(0, vo);
                    }
                }

                // Picks the first entry as the initial selection and reports it, so the caller can
                // load data before the user taps anything. The stored positions are set to match,
                // which setIsCheck needs on its first call.
                final ItemTypeGroupVO vo = mList.get(0);
                if (vo.list == null) {
                    vo.isCheck = true;
                    groupCheckPosition = 0;
                    childCheckPosition = -1;

                    if (type == BeauticianCommand.CARD_TYPE) {
                        itemClickListener.onClick(CARD_CLASS_TYPE, vo.type, vo.name);
                    } else {
                        itemClickListener.onClick(GROUP_CLASS_TYPE, vo.classid, vo.name);
                    }
                } else {
                    vo.list.get(0).isCheck = true;
                    groupCheckPosition = 0;
                    childCheckPosition = 0;

                    // When the first group has children, its leading "all" child is checked. The
                    // report pairs that child's classid with the group's name.
                    itemClickListener.onClick(CHILD_CLASS_TYPE, vo.list.get(0).classid, vo.name);
                }

                mAdapter.notifyDataSetChanged();
            }

            // On failure nothing happens: the list stays as it was and the listener is not called.
            @Override
            public void doFail(String error) {
            }
        });
    }

    public interface ItemClickListener {
        void onClick(String classType, String classId, String name);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
