/*
 * Shows price lists as PriceListFragment pages in a ViewPager, with the page set chosen by the
 * "activity" intent extra: a single item page when opened from AddAppointActivity or
 * UseCardActivity, otherwise three pages for items, products and cards. Every tab switch, by swipe
 * or tab click, runs through changeTab, which calls openwindow to rebuild the category drop-down
 * for that page's type and to toggle the add buttons for master, manager or init users. Picking a
 * category stores it in the static classId1/classType1 and posts a ClassifyEvent over EventBus.
 * Fragments hand their checked items back through setCheckMap, and the confirm button turns them
 * into a result intent.
 */
package com.obdebex.activity.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdebex.R;
import com.obdebex.apputil.AppUtil;
import com.obdebex.apputil.SimpleBaseAdapter;
import com.obdebex.apputil.toast.AppContext;
import com.obdebex.apputil.toast.AppToast;
import com.obdebex.constant.beautician.BeauticianCommand;
import com.obdebex.fragment.price.PriceListFragment;
import com.obdebex.ui.activity.base.BaseActivity;
import com.obdebex.utils.network.HttpClientBase;
import com.obdebex.view.dialog.DialogHelper;
import com.obdebex.view.dialog.WaitDialog;
import com.obdebex.view.window.ItemListWindow;
import com.obdebex.vo.baseinfo.BaseKeyValueInfoVO;
import com.obdebex.vo.price.ClassifyEvent;
import com.obdebex.vo.usecard.CardDetailInfoVO;
import com.obdebex.vo.usecard.CardServiceInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PriceListFragment.FragmentInteraction so that the hosted fragments can push their
 * current selection into checkedMap.
 */
public class PriceListActivity extends BaseActivity implements PriceListFragment.FragmentInteraction {

    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Indexed by tab position 0 to 2; it supplies the tab labels, the category window title and,
     * in three-page mode, each fragment's title argument.
     */
    private String[] title = new String[]{"项目", "产品", "卡项"};
    /**
     * Page order equals insertion order from addFragment, and the list must be filled before the
     * adapter is created in init.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Filled by setTab in call order, so index i in texts and lines is the tab for page i.
     */
    private List<TextView> texts = new ArrayList<>();
    private List<View> lines = new ArrayList<>();
    //商品分类窗口
    private ItemListWindow mWindow;
    /**
     * Public static, so the last chosen category is kept across instances and can be read without
     * a reference to this activity.
     */
    public static String classId1 = "";
    public static String classType1 = "";
    /**
     * The type of the tab last opened by openwindow; it is passed to the ItemListWindow built
     * there.
     */
    private int type1;
    private String title1;
    private Button confimBtn;
    /**
     * Keyed by item id; each value is parsed in onClick as "name:time", with time as a decimal
     * number.
     */
    private HashMap<String, String> checkedMap;

    @Override
    public void setCheckMap(HashMap<String, String> checkedMap) {
        // A null map is ignored, so the previous selection stays in place.
        if (null != checkedMap) {
            this.checkedMap = checkedMap;
        }

    }

    private String msg;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);

        findViewById(R.id.classify).setOnClickListener(this);//分类按钮监听

        // The caller name in the "activity" extra selects the mode; only the AddAppointActivity
        // mode shows the confirm button.
        if (getIntent().getStringExtra("activity").equals("AddAppointActivity")) {
            confimBtn = (Button) findViewById(R.id.id_choose_confirm);
            confimBtn.setVisibility(View.VISIBLE);
            confimBtn.setOnClickListener(this);
            findViewById(R.id.itemLayout).setVisibility(View.GONE);
            findViewById(R.id.project).setVisibility(View.VISIBLE);
            // In this mode the fragment's title argument carries the caller name rather than a tab
            // title.
            addFragment(BeauticianCommand.ITEM_TYPE, BeauticianCommand.ITEM_PRICE,  getIntent().getStringExtra("activity"),null,null,null);
        } else if (getIntent().getStringExtra("activity").equals("UseCardActivity")) {
            findViewById(R.id.itemLayout).setVisibility(View.GONE);
            findViewById(R.id.project).setVisibility(View.VISIBLE);
             // Forwards the card service, card detail and transtime extras unchanged into the
             // single fragment's arguments.
             addFragment(BeauticianCommand.ITEM_TYPE,BeauticianCommand.ITEM_PRICE, getIntent().getStringExtra("activity"), (CardServiceInfoVO) getIntent().getSerializableExtra("serviceinfo"), (CardDetailInfoVO) getIntent().getSerializableExtra("cardvo"), getIntent().getStringExtra("transtime"));
        }else {
            addFragment(BeauticianCommand.ITEM_TYPE, BeauticianCommand.ITEM_PRICE, title[0], null, null, null);
            addFragment(BeauticianCommand.PRODUCT_TYPE, BeauticianCommand.PRODUCT_PRICE, title[1], null, null, null);
            addFragment(BeauticianCommand.CARD_TYPE, BeauticianCommand.CARD_PRICE, title[2], null, null, null);
            // The add-item button is shown only to these roles; the other roles see no add
            // buttons.
            if (AppUtil.isMaster() || AppUtil.isManager()  || AppUtil.isInit()) {
                findViewById(R.id.id_price_toolbar).setVisibility(View.VISIBLE);
                // 商品类别增加按钮窗口
                findViewById(R.id.id_price_additem).setVisibility(View.VISIBLE);
                findViewById(R.id.id_price_additem).setOnClickListener(this);
            }
        }


        mViewPager = (ViewPager) findViewById(R.id.id_price_viewPager);
        // A limit of 2 keeps all three pages attached, so switching tabs does not recreate the
        // fragments.
        mViewPager.setOffscreenPageLimit(2);
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes take the same path as tab clicks, so the category window and add buttons
                // follow the visible page.
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // All three tab views are wired in every mode, so texts and lines always hold three
        // entries even when fragmentList holds one.
        setTab(findViewById(R.id.id_price_tab_item0), 0);
        setTab(findViewById(R.id.id_price_tab_item1), 1);
        setTab(findViewById(R.id.id_price_tab_item2), 2);


        // Highlights the first tab and, through openwindow, builds the category window before the
        // classify button can be used.
        changeTab(0);

        //调用商品类别窗口
       openwindow(0);

    }

    /**
     * 添加fragment
     *
     * @param type
     * @param listType
     * @param title
     */
    private void addFragment(int type, int listType, String title, CardServiceInfoVO infoVO, CardDetailInfoVO cardDetailInfoVO, String pickerTime) {
        // Null card objects and a null time are stored as null. The bundle set through
        // setArguments stays with the fragment.
        Bundle args = new Bundle();
        Fragment fragment = new PriceListFragment();
        args.putInt("type", type);
        args.putInt("listtype", listType);
        args.putString("title", title);
        args.putSerializable("serviceinfo", infoVO);
        args.putSerializable("cardvo", cardDetailInfoVO);
        args.putString("transtime", pickerTime);
        fragment.setArguments(args);
        fragmentList.add(fragment);
    }


    /**
     * 添加tab
     *
     * @param view
     * @param num  第几个
     */
    private void setTab(View view, final int num) {

        // The listener captures num, so each tab view switches to its own fixed page.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(num);
            }
        });

        // Each tab view must contain both id_tab_text and id_tab_line, or the lookups return null.
        TextView text = (TextView) view.findViewById(R.id.id_tab_text);
        text.setText(title[num]);
        View line = view.findViewById(R.id.id_tab_line);
        texts.add(text);
        lines.add(line);
    }

    private void openwindow(int index) {
        // The index fixes type1 and shows only the add button that matches the page (item, product
        // or card).
        if (index == 0) {
            /**项目**/
            type1 = BeauticianCommand.ITEM_TYPE;
            // In the two chooser modes the toolbar is left unchanged for the item page.
            if (getIntent().getStringExtra("activity").equals("AddAppointActivity") || getIntent().getStringExtra("activity").equals("UseCardActivity"))  {

            }else {
                if (AppUtil.isMaster() || AppUtil.isManager()  || AppUtil.isInit()) {
                    findViewById(R.id.id_price_toolbar).setVisibility(View.VISIBLE);

                    findViewById(R.id.id_price_additem).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_price_additem).setOnClickListener(this);
                    findViewById(R.id.id_price_addprod).setVisibility(View.GONE);
                    findViewById(R.id.id_price_addcard).setVisibility(View.GONE);

                }
            }
        } else if (index == 1) {
            /**产品**/
            type1 = BeauticianCommand.PRODUCT_TYPE;
            if (AppUtil.isMaster() || AppUtil.isManager()  || AppUtil.isInit()) {
                findViewById(R.id.id_price_toolbar).setVisibility(View.VISIBLE);
                findViewById(R.id.id_price_addprod).setVisibility(View.VISIBLE);
                findViewById(R.id.id_price_addprod).setOnClickListener(this);
                findViewById(R.id.id_price_additem).setVisibility(View.GONE);
                findViewById(R.id.id_price_addcard).setVisibility(View.GONE);
            }
        } else if (index == 2) {
            /**卡项**/
            type1 = BeauticianCommand.CARD_TYPE;
            if (AppUtil.isMaster() || AppUtil.isManager()  || AppUtil.isInit()) {
                findViewById(R.id.id_price_toolbar).setVisibility(View.GONE);
                findViewById(R.id.id_price_toolbar).setVisibility(View.VISIBLE);
                findViewById(R.id.id_price_addcard).setVisibility(View.VISIBLE);
                findViewById(R.id.id_price_addcard).setOnClickListener(this);
                findViewById(R.id.id_price_additem).setVisibility(View.GONE);
                findViewById(R.id.id_price_addprod).setVisibility(View.GONE);

            }
        }


        //调用商品类别窗口
        title1 = title[index];
        // A new window is built on every tab change, so the classify button always shows
        // categories for the current tab's type.
        mWindow = new ItemListWindow(PriceListActivity.this, title1, type1, -1, -1);
        mWindow.setItemClickListener(new ItemListWindow.ItemClickListener() {
            @Override
            public void onClick(String classType, String classId, String className) {
                // The choice is saved in the static fields first, then sent with status 1 to all
                // EventBus subscribers of ClassifyEvent.
                classType1 = classType;
                classId1 = classId;
                /**------给PriceListFragment传消息-----**/
                ClassifyEvent event = new ClassifyEvent();
                event.setStatus(1);
                event.setClassId(classId1);
                event.setClassType(classType1);
                EventBus.getDefault().post(event);

            }
        });
        //窗口中的listview数据
        mWindow.execAsynQueryTypeTask();
    }

    /**
     * Resets every tab's text colour and hides every underline, then marks only the selected tab
     * and moves the pager to it.
     */
    private void changeTab(int index) {
        openwindow(index);
        for (TextView text : texts) {
            text.setTextColor(getResources().getColor(R.color.common_bk_color));
        }
        for (View line : lines) {
            line.setVisibility(View.INVISIBLE);
        }

        texts.get(index).setTextColor(getResources().getColor(R.color.common_bk_color));
        lines.get(index).setVisibility(View.VISIBLE);
        lines.get(index).setBackgroundResource(R.color.common_bk_color);
        mViewPager.setCurrentItem(index);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_price_list;
    }


    private void queryCardTypeTask() {
        // The dialog cannot be dismissed by an outside touch; both callbacks dismiss it once the
        // request finishes.
        final WaitDialog loading = DialogHelper.getWaitDialog(this, "正在处理...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();

        String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CARD_TYPE, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                loading.dismiss();
                TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>() {
                };
                Gson gson = new Gson();
                // Gson reads the response as a JSON array of BaseKeyValueInfoVO, whose name is
                // displayed and whose id is passed on.
                final List<BaseKeyValueInfoVO> list = gson.fromJson(result, typeToken.getType());
                cardTypeChooseItem(list);

            }

            @Override
            public void doFail(String result) {
                loading.dismiss();
                AppToast.show("查询卡类别失败" + result);
            }
        });
    }

    /**
     * Lists the card type names; the tapped index which picks the id and name sent to
     * CardInfoActivity.
     */
    private void cardTypeChooseItem(final List<BaseKeyValueInfoVO> cardTypeList) {
        final AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(PriceListActivity.this, cardTypeList) {
            @Override
            public View getItemView(final int position, View v, final ViewHolder holder) {
                final BaseKeyValueInfoVO cardType = getItem(position);
                // text1 is the TextView inside android.R.layout.simple_list_item_1, which
                // getItemResource supplies.
                TextView tv = (TextView) holder.getView(android.R.id.text1);
                tv.setText(cardType.name);
                return v;
            }

            @Override
            public int getItemResource() {
                return android.R.layout.simple_list_item_1;
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PriceListActivity.this, CardInfoActivity.class);
                intent.putExtra("cardtype", cardTypeList.get(which).id);
                intent.putExtra("cardtypename", cardTypeList.get(which).name);
                startActivity(intent);
            }
        });
        listDialog.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            //商品类别
            case R.id.classify:
                // Shows the window built by the most recent openwindow call, anchored below the
                // back button.
                mWindow.showAsDropDown(findViewById(R.id.navBack));
                break;
            case R.id.id_price_additem:
                startActivity(new Intent(this, ItemInfoActivity.class));
                break;
            case R.id.id_price_addprod:
                startActivity(new Intent(this, ProdInfoActivity.class));
                break;
            case R.id.id_price_addcard:
                queryCardTypeTask();
                break;
            // Example: a map {"12":"Facial:1.5","7":"Massage:0.5"} gives item_name
            // "Facial,Massage", item_time 2.0 and item_id "12,7", in HashMap iteration order; more
            // than five entries only shows a toast and keeps the screen open.
            case R.id.id_choose_confirm:
                List<String> arrayList = new ArrayList<>();
                String item_name = "";
                double item_time = 0;
                String item_id = "";
                if (null != checkedMap) {
                    if (checkedMap.size() > 5) {
                        AppToast.show("选择项目最多不能超过5个");
                        return;
                    }
                    for (Map.Entry<String, String> entry : checkedMap.entrySet()) {
                        String[] splitString = entry.getValue().split(":");
                        item_name += splitString[0] + ",";
                        Double time = Double.valueOf(splitString[1]);
                        item_time += time;
                        item_id += entry.getKey() + ",";
                    }
                }
                // Drops the trailing comma. With nothing checked, both strings stay empty and
                // item_time is sent as "0.0".
                if (!item_name.equals("")) {
                    item_name = item_name.substring(0, item_name.length() - 1);
                }
                if (!item_id.equals("")) {
                    item_id = item_id.substring(0, item_id.length() - 1);
                }
                Intent intent = new Intent();
                intent.putExtra("item_name", item_name);
                intent.putExtra("item_time", String.valueOf(item_time));
                intent.putExtra("item_id", item_id);
                // The caller receives result code 830 together with the joined names, ids and the
                // summed time.
                setResult(830, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child's result code 606 with data is passed back unchanged to this activity's caller,
        // which then closes; any other code, or 606 with no data, is ignored.
        if (resultCode == 606) {
            if (data != null) {
                setResult(606, data);
                finish();
            } else {
                return;
            }
        }
    }
}
