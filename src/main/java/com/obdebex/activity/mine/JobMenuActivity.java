/*
 * Lets the user choose which shortcut menu entries are enabled, listing enabled entries in one
 * list and disabled ones in another. Each entry's state is a boolean in a private preference file
 * picked by the menu field. refreshList rebuilds both lists from those booleans, and a tap on an
 * entry's button writes the opposite state and calls refreshList again. init must open the
 * preference file before the first refreshList, because refreshList and the button handlers both
 * read it; on an empty file refreshList also writes first-run defaults.
 */
package com.obdebex.activity.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdebex.R;
import com.obdebex.apputil.AppConst;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class JobMenuActivity extends BaseActivity {

    /**
     * Passed to the two adapters in init; refreshList clears and refills these same list objects
     * and then notifies the adapters.
     */
    private List<ToolbarInfoVO> openList = new ArrayList<ToolbarInfoVO>();
    private List<ToolbarInfoVO> closeList = new ArrayList<ToolbarInfoVO>();

    private MyAdapter openAdapter, closeAdapter;
    private NoScrollListView openListView, closeListView;

    /**
     * Selects which preference file and which branch of refreshList are used; it is only
     * initialised here and not reassigned in this class, so the work branch is the one taken.
     */
    private String menu = "work"; // 工作(work)、审核(check)、辅助(assist)

    private SharedPreferences sharedPreferencesWork, sharedPreferencesCheck,
            sharedPreferencesAssist;

    /**
     * Each constant pairs a preference key, an icon drawable and a display label; the key is what
     * setInfoVO stores as ToolbarInfoVO.key and what the row button writes.
     */
    public enum MenuItem {
        news("news", R.drawable.beautician_job_study_icon, "摇钱树"),
        sign("sign", R.drawable.beautician_job_signin, "签到"),
        appoint("appoint", R.drawable.beautician_job_book_icon, "预约"),
        lost("lost", R.drawable.beautician_job_lost_icon, "失客预警"),
        nurse("nurse", R.drawable.beautician_job_nurse_icon, "护理记录"),
        daily("daily", R.drawable.beautician_job_daily_icon, "日报"),
        report("report", R.drawable.beautician_job_approval_icon, "呈报审批"),
        careful("careful", R.drawable.beautician_job_careful_icon, "客户生日"),
        kpi("kpi", R.drawable.beautician_job_kpi_icon, "快乐积分"),
        invite("invite", R.drawable.beautician_job_invite_icon, "邀约回访"),
        stock("stock", R.drawable.beautician_job_stock_icon, "库存");

        private final String id;
        private final int image;
        private final String name;

        MenuItem(String id, int image, String name) {
            this.id = id;
            this.image = image;
            this.name = name;
        }

        public int getImage() {
            return this.image;
        }

        public String getName() {
            return this.name;
        }

        public String getId() {
            return this.id;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_today;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        this.getIntent();

        ((TextView) this.findViewById(R.id.head_title)).setText("设置菜单");

        this.findViewById(R.id.navBack).setOnClickListener(this);

        openListView = (NoScrollListView) this
                .findViewById(R.id.id_setting_today_opened_listView);
        closeListView = (NoScrollListView) this
                .findViewById(R.id.id_setting_today_closed_listView);

        openAdapter = new MyAdapter(this, openList, true);
        closeAdapter = new MyAdapter(this, closeList, false);

        openListView.setAdapter(openAdapter);
        closeListView.setAdapter(closeAdapter);

        // Only the file for the current menu is opened and the other two fields stay null, so
        // refreshList and the button handler must branch on the same menu value.
        if (menu.equals("work")) {
            sharedPreferencesWork = AppContext.getContext()
                    .getSharedPreferences("menuForWork", Context.MODE_PRIVATE);
        } else if (menu.equals("check")) {
            sharedPreferencesCheck = AppContext.getContext()
                    .getSharedPreferences("menuForCheck", Context.MODE_PRIVATE);
        } else {
            sharedPreferencesAssist = AppContext.getContext()
                    .getSharedPreferences("menuForAssist",
                            Context.MODE_PRIVATE);
        }

        refreshList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
        }
    }

    /**
     * One row: iamgeId is the icon drawable, name the label, and key the preference key whose
     * boolean decides the row's list.
     */
    private class ToolbarInfoVO {
        public int iamgeId;
        public String name;
        public String key;

    }

    private class MyAdapter extends SimpleBaseAdapter<ToolbarInfoVO> {

        /**
         * True for the adapter of enabled entries; it sets the button label and the value written
         * on tap.
         */
        private boolean isOpen = true;

        public MyAdapter(Context context, List<ToolbarInfoVO> datas,
                         boolean isOpen) {
            super(context, datas);

            this.isOpen = isOpen;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_setting_today;
        }

        @Override
        public View getItemView(final int position, View convertView,
                                ViewHolder holder) {
            final ToolbarInfoVO vo = getItem(position);

            ImageView iconView = holder
                    .getView(R.id.item_setting_today_iamge);
            TextView nameView = holder.getView(R.id.item_setting_today_name);
            Button button = holder.getView(R.id.item_setting_today_button);

            iconView.setImageResource(vo.iamgeId);
            nameView.setText(vo.name);

            if (isOpen) {
                button.setText("关闭");
            } else {
                button.setText("开启");
            }

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Writes the opposite of the row's current list: a row in the enabled list
                    // stores false, so the following refreshList moves it to the disabled list,
                    // and the reverse for disabled rows. commit writes synchronously, so the new
                    // value is in place before refreshList reads it.
                    if (menu.equals("work")) {
                        sharedPreferencesWork.edit()
                                .putBoolean(vo.key, !isOpen).commit();
                    } else if (menu.equals("check")) {
                        sharedPreferencesCheck.edit()
                                .putBoolean(vo.key, !isOpen).commit();
                    } else {
                        sharedPreferencesAssist.edit()
                                .putBoolean(vo.key, !isOpen).commit();
                    }

                    refreshList();
                }
            });


            return convertView;
        }

    }

    /**
     * Rebuilds both lists from scratch on each call; clearing first keeps a toggled entry from
     * appearing twice.
     */
    private void refreshList() {
        openList.clear();
        closeList.clear();

        if (menu.equals("work")) {
            // An empty preference file counts as first run: six entries (news, sign, appoint,
            // careful, invite, daily) are stored as true before their rows are built, and the rest
            // have no key, so the false default puts them in the disabled list. After this the
            // file is no longer empty, and later calls take the else branch.
            if (sharedPreferencesWork == null
                    || sharedPreferencesWork.getAll() == null
                    || sharedPreferencesWork.getAll().size() <= 0) {
                sharedPreferencesWork
                        .edit()
                        .putBoolean(MenuItem.news.getId(), true)
                        .commit();
                // setInfoVO runs after each commit so it reads the value just stored; in the
                // reverse order these entries would land in the disabled list on first run.
                setInfoVO(MenuItem.news.getId(), MenuItem.news.getImage(),
                        MenuItem.news.getName(), sharedPreferencesWork);

                sharedPreferencesWork
                        .edit()
                        .putBoolean(MenuItem.sign.getId(), true)
                        .commit();
                setInfoVO(MenuItem.sign.getId(), MenuItem.sign.getImage(),
                        MenuItem.sign.getName(), sharedPreferencesWork);

                sharedPreferencesWork
                        .edit()
                        .putBoolean(MenuItem.appoint.getId(),
                                true).commit();
                setInfoVO(MenuItem.appoint.getId(), MenuItem.appoint.getImage(),
                        MenuItem.appoint.getName(), sharedPreferencesWork);
                //如果不是美容师类型(美容师没有失客回访)
                if (!AppUtil.isBeauty()) {
                    // Example for a non-beautician user on first run: the enabled list holds news,
                    // sign, appoint, careful, invite and daily; the disabled list holds lost,
                    // nurse, report and kpi, plus stock when the role check below passes.
                    setInfoVO(MenuItem.lost.getId(), MenuItem.lost.getImage(),
                            MenuItem.lost.getName(), sharedPreferencesWork);
                }
                setInfoVO(MenuItem.nurse.getId(), MenuItem.nurse.getImage(),
                        MenuItem.nurse.getName(), sharedPreferencesWork);
                sharedPreferencesWork
                        .edit()
                        .putBoolean(MenuItem.careful.getId(),
                                true).commit();
                setInfoVO(MenuItem.careful.getId(),
                        MenuItem.careful.getImage(), MenuItem.careful.getName(),
                        sharedPreferencesWork);
                sharedPreferencesWork
                        .edit()
                        .putBoolean(MenuItem.invite.getId(),
                                true).commit();
                setInfoVO(MenuItem.invite.getId(),
                        MenuItem.invite.getImage(), MenuItem.invite.getName(),
                        sharedPreferencesWork);
                sharedPreferencesWork
                        .edit()
                        .putBoolean(MenuItem.daily.getId(),
                                true).commit();
                setInfoVO(MenuItem.daily.getId(), MenuItem.daily.getImage(),
                        MenuItem.daily.getName(), sharedPreferencesWork);
                setInfoVO(MenuItem.report.getId(), MenuItem.report.getImage(),
                        MenuItem.report.getName(), sharedPreferencesWork);

                setInfoVO(MenuItem.kpi.getId(), MenuItem.kpi.getImage(),
                        MenuItem.kpi.getName(), sharedPreferencesWork);

                //指定角色可以看到库存信息
                if (AppUtil.isManager()
                        || AppContext.getContext().getUserType()
                        .equals(AppConst.UserType.Master.getId())
                        || AppContext.getContext().getUserType()
                        .equals(AppConst.UserType.Finance.getId())
                        || AppContext.getContext().getUserType()
                        .equals(AppConst.UserType.Reception.getId())) {
                    // For users who fail the role check, stock is in neither list and cannot be
                    // toggled here.
                    setInfoVO(MenuItem.stock.getId(), MenuItem.stock.getImage(),
                            MenuItem.stock.getName(), sharedPreferencesWork);
                }
            } else {
                // Later runs build the same entries but read every state from the file, and daily
                // now comes before careful and invite, so the order within each list differs from
                // the first-run order.
                setInfoVO(MenuItem.news.getId(), MenuItem.news.getImage(),
                        MenuItem.news.getName(), sharedPreferencesWork);
                setInfoVO(MenuItem.sign.getId(), MenuItem.sign.getImage(),
                        MenuItem.sign.getName(), sharedPreferencesWork);
                setInfoVO(MenuItem.appoint.getId(), MenuItem.appoint.getImage(),
                        MenuItem.appoint.getName(), sharedPreferencesWork);
                //如果不是美容师类型(美容师没有失客回访)
                if (!AppUtil.isBeauty()) {

                    setInfoVO(MenuItem.lost.getId(), MenuItem.lost.getImage(),
                            MenuItem.lost.getName(), sharedPreferencesWork);
                }
                setInfoVO(MenuItem.nurse.getId(), MenuItem.nurse.getImage(),
                        MenuItem.nurse.getName(), sharedPreferencesWork);
                setInfoVO(MenuItem.daily.getId(), MenuItem.daily.getImage(),
                        MenuItem.daily.getName(), sharedPreferencesWork);
                setInfoVO(MenuItem.careful.getId(), MenuItem.careful.getImage(),
                        MenuItem.careful.getName(), sharedPreferencesWork);
                setInfoVO(MenuItem.invite.getId(),
                        MenuItem.invite.getImage(), MenuItem.invite.getName(),
                        sharedPreferencesWork);
                setInfoVO(MenuItem.report.getId(), MenuItem.report.getImage(),
                        MenuItem.report.getName(), sharedPreferencesWork);
                setInfoVO(MenuItem.kpi.getId(), MenuItem.kpi.getImage(),
                        MenuItem.kpi.getName(), sharedPreferencesWork);
                // On later runs, stock is listed for managers and the Master, Finance and
                // Reception user types, as on first run.
                if (AppUtil.isManager()
                        || AppContext.getContext().getUserType()
                        .equals(AppConst.UserType.Master.getId())
                        || AppContext.getContext().getUserType()
                        .equals(AppConst.UserType.Finance.getId())
                        || AppContext.getContext().getUserType()
                        .equals(AppConst.UserType.Reception.getId())) {
                    setInfoVO(MenuItem.stock.getId(), MenuItem.stock.getImage(),
                            MenuItem.stock.getName(), sharedPreferencesWork);
                }
            }
        } else if (menu.equals("check")) {

        } else {

        }

        // Each section heading is hidden when its list is empty, for example the disabled heading
        // once every entry has been enabled.
        if (openList.size() == 0) {
            this.findViewById(R.id.id_setting_today_opened_text).setVisibility(
                    View.GONE);
        } else {
            this.findViewById(R.id.id_setting_today_opened_text).setVisibility(
                    View.VISIBLE);
        }

        if (closeList.size() == 0) {
            this.findViewById(R.id.id_setting_today_closed_text)
                    .setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.id_setting_today_closed_text)
                    .setVisibility(View.VISIBLE);
        }

        // Both adapters are notified because a toggle moves an entry from one list to the other.
        openAdapter.notifyDataSetChanged();
        closeAdapter.notifyDataSetChanged();
    }

    /**
     * @param key
     * @param iamgeId
     * @param name
     * @param sharedPreferences
     * @todo 设置图标与名称对应关系
     */
    private void setInfoVO(String key, int iamgeId, String name,
                           SharedPreferences sharedPreferences) {
        ToolbarInfoVO vo = new ToolbarInfoVO();
        vo.iamgeId = iamgeId;
        vo.name = name;
        vo.key = key;
        // The stored boolean alone decides the list, so an entry is added to exactly one of the
        // two.
        if (getShareBoolean(sharedPreferences, vo.key)) {
            openList.add(vo);
        } else {
            closeList.add(vo);
        }
    }

    /**
     * @param sharedPreferences
     * @param key
     * @return
     * @todo 获取shareBoolean
     */
    public boolean getShareBoolean(SharedPreferences sharedPreferences,
                                   String key) {
        // A key not yet in the file reads as false, which is how entries with no stored state end
        // up in the disabled list.
        return sharedPreferences.getBoolean(key, false);
    }

}
