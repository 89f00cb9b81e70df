/*
 * Lets the user pick a country or region, saves it as the server domain and area code, and then
 * moves on according to which screen opened this one. onCreate reads the entrance extras and
 * builds CountryModel rows from CountryUtils' bean list: every country in sort order, with hot
 * countries pinned on top under a "." section. It hands these rows to ListAdapter, whose
 * constructor also fills the shared alphaIndexer and sections used by the side letter bar. Tapping
 * a row records current_country_model, and the confirm button opens a dialog whose OK saves the
 * choice and calls onAgreement, which calls jumpInterface only when the matching agreement flag is
 * already stored. A separate window-level TextView shows the touched letter and is hidden 700 ms
 * later through the handler.
 */
package com.aliyun.iot.ilop.startpage.list.main.countryselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.openaccount.ui.model.GetCountryNameSort;
import com.aliyun.iot.LinkAlertChinaMainlandAgreementDialog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.bean.CountryBean;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.startpage.R;
import com.aliyun.iot.ilop.startpage.list.main.view.MyLetterListView;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkAlertOverseasAgreementDialog;
import com.aliyun.iot.utils.CountryUtils;
import com.aliyun.iot.utils.LoginUtils;
import com.aliyun.iot.utils.SpUtil;
import com.aliyun.iot.utils.StatusBarUtil;
import com.aliyun.iot.utils.view.OATitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 国家或地区选择页面
 */
public class CountryListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "CountryListActivity";
    /**
     * Raw country beans from CountryUtils; getCountryNames reads them on every rebuild, for the
     * full list and for the hot-country lookup.
     */
    public List<CountryBean> mCountryDTOS;

    public BaseAdapter adapter;
    public OverlayThread overlayThread;
    public ListView mCountryList;
    public MyLetterListView letterListView;
    /**
     * Maps a section key (a first letter, or "." for hot countries) to the list position of its
     * first row; each new ListAdapter replaces it.
     */
    public HashMap<String, Integer> alphaIndexer;
    /**
     * Sized to the row count. Only positions where a new section starts hold a key and the rest
     * stay null, so it is read only at positions taken from alphaIndexer.
     */
    public String[] sections;
    /**
     * Built during field initialisation on the UI thread, so the overlay hide callback runs on the
     * main looper.
     */
    public Handler handler = new Handler();
    public WindowManager windowManager;
    public TextView overlay;
    public OATitleBar country_title;
    public Button btn_select_country;
    public GetCountryNameSort countryNameSort = new GetCountryNameSort();
    public static final String ENTRANCE_APP = "app";
    public static final String ENTRANCE_LOGIN = "login";
    public static final int  ACCESS_COARSE_LOCATION1 = 0x01;
    /**
     * Rows shown in the list: hot entries first, then every country in sort order; rebuilt in
     * onCreate and again in each onResume.
     */
    public ArrayList<CountryModel> mCountryNames;
    public String mEntrance = ENTRANCE_LOGIN;   //选择来源（当前为从登录方式选择处进入）
    public LinkAlertDialog mLinkAlertDialog;
    /**
     * The row last tapped; it stays null until a tap, and in that case onClick falls back to the
     * stored domain code.
     */
    public CountryModel current_country_model;

    /**
     * Intent extra key naming the calling screen; jumpInterface compares its value
     * case-insensitively with the four screen names below.
     */
    public final String COUNTRY_ENTRANCE_ACTIVITY = "countryList_entrance_activity";
    public final String OALOGIN = "OALogin";
    public final String WELCOME_OALOGIN = "Welcome_OALogin";
    public final String WELCOME_REGISTER = "Welcom_Register";
    public final String WELCOME_AUTOLOGIN = "Welcom_AutoLogin";
    /**
     * Result code 0x503 (1283) goes back to an OALogin caller, and 0x504 (1284) goes back to the
     * auto-login caller.
     */
    public final int RESULTCODE = 0x503;
    public final int RESULTCODE_AUTO = 0x504;

    public String mEntranceActivity = "";

    public LinkAlertChinaMainlandAgreementDialog linkAlertChinaMainlandAgreementDialog;
    public LinkAlertOverseasAgreementDialog linkAlertOverseasAgreementDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_list);
        try {
            // Either extra may be absent. Only the entrance gets a default here, so
            // mEntranceActivity can stay null, and a null value matches no branch in
            // jumpInterface.
            mEntrance = getIntent().getStringExtra("entrance");
            mEntranceActivity = getIntent().getStringExtra(COUNTRY_ENTRANCE_ACTIVITY);
            if (mEntrance == null) {
                mEntrance = ENTRANCE_LOGIN;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mEntrance = ENTRANCE_LOGIN;
            mEntranceActivity = OALOGIN;
        }

        country_title = findViewById(R.id.country_title);
        btn_select_country = findViewById(R.id.btn_select_country);
        mCountryList = (ListView) findViewById(R.id.country_list);
        letterListView = (MyLetterListView) findViewById(R.id.countryLetterListView);
        country_title.setType(0);
        StatusBarUtil.setTranslucentStatus(this);
        country_title.setTitle(getString(R.string.country_region));
        // Customized builds show the disabled state as a half-transparent fixed-size button
        // instead of a disabled drawable: 118 x 52 dp, converted to pixels for this screen's
        // density. A row tap or a stored country later sets alpha to 1.
        if (Customize.getInstance().isCustomized()) {
            btn_select_country.setBackgroundResource(R.drawable.country_button_back);
            ViewGroup.LayoutParams layoutParams = btn_select_country.getLayoutParams();
            layoutParams.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                118,
                AApplication.getInstance().getResources().getDisplayMetrics());
            layoutParams.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                52,
                AApplication.getInstance().getResources().getDisplayMetrics());
            btn_select_country.setLayoutParams(layoutParams);
            btn_select_country.setAlpha(0.5f);
            btn_select_country.setPadding(0, 0, 0, 0);
        } else {
            btn_select_country.setBackgroundResource(R.drawable.button_card_shadow_unenable);
        }
        // getCountryNames enables the button when a stored country is found, and so does the row
        // tap handler.
        btn_select_country.setVisibility(View.VISIBLE);
        btn_select_country.setOnClickListener(this);
        country_title.setDesc(getResources().getString(R.string.please_note_country1));
        country_title.setTitleSize(getResources().getDimension(R.dimen.login_select_country_title_size));
        country_title.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryListActivity.this.finish();
            }
        });
        country_title.getmTitle().setTextColor(getResources().getColor(R.color.color_custom_account_login_title));
        country_title.getmDesc().setTextColor(getResources().getColor(R.color.color_custom_account_login_title));
        // setImageTintList exists only from API 21 on, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            country_title.getmBtnBack().setImageTintList(ColorStateList.valueOf(
                AApplication.getInstance().getResources().getColor(R.color.color_custom_account_back_arrow_tint)));
        }
        // Order matters here. The beans must be loaded before getCountryNames, which reads
        // mCountryDTOS and btn_select_country, and the overlay must exist before the letter
        // listener can fire.
        mCountryDTOS = CountryUtils.GetCountryBeanList(this);
        mCountryNames = getCountryNames();
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        alphaIndexer = new HashMap<>();
        overlayThread = new OverlayThread();
        initOverlay();
        // onResume runs right after onCreate, so the rows and adapter are built a second time
        // before the screen is first shown.
        setAdapter(mCountryNames);
        mCountryList.setOnItemClickListener(new CityListOnItemClick());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_select_country) {
            String domainCode = CountryUtils.getDomainAbbreviationCountryCode();
            // With no tapped row, preselect the row whose domain abbreviation equals the stored
            // one. The loop does not break, so the last match wins: the full-list copy rather than
            // the pinned hot copy. If nothing matches, an empty CountryModel is passed on.
            if (current_country_model == null && !TextUtils.isEmpty(domainCode)) {
                current_country_model = new CountryModel();
                for (CountryModel countryModel: mCountryNames) {
                    if (countryModel.getDomainAbbreviation().equals(domainCode)) {
                        current_country_model = countryModel;
                    }
                }
            }
            showSwitchServer(current_country_model);
        }
    }

    /**
     * Shows a confirm dialog that cannot be cancelled by back or by touching outside. OK stores
     * the domain and area code first and then lets onAgreement decide whether to leave; Cancel
     * only closes the dialog and keeps the selection.
     */
    private void showSwitchServer(final CountryModel countryCode) {
        String msg = getString(R.string.please_note_country1);
        mLinkAlertDialog = new LinkAlertDialog.Builder(CountryListActivity.this)
            .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
            .setMessage(msg).setCancelable(false).setCanceledOnTouchOutside(false)
            .setNegativeButton(getString(R.string.component_cancel),
                ContextCompat.getColor(CountryListActivity.this, R.color.color_custom_action),
                new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        mLinkAlertDialog.dismiss();
                    }
                })
            .setPositiveButton(getString(R.string.component_ok),
                ContextCompat.getColor(CountryListActivity.this, R.color.color_custom_action),
                new LinkAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(LinkAlertDialog dialog) {
                        mLinkAlertDialog.dismiss();
                        //更改服务器地址
                        CountryUtils.setDomainAbbreviationCountryCode(countryCode.getDomainAbbreviation());
                        CountryUtils.setSelectedCountryCode(countryCode.getAreaCode());
                        onAgreement(countryCode);
                        // Runs after onAgreement even if that already called finish(), because
                        // finish() does not return early.
                        if (WELCOME_OALOGIN.equalsIgnoreCase(mEntranceActivity)) {
                            SpUtil.putBoolean(getApplicationContext(), "commit_no_first_login_agreement", true);
                        }
                    }
                }).create();
        mLinkAlertDialog.show();
    }

    /**
     * Saves the choice, then routes by caller, and each branch finishes: OALogin gets RESULTCODE,
     * Welcome_OALogin opens the login screen, the register entrance opens registration, and
     * auto-login gets RESULTCODE_AUTO. Any other caller value, null included, saves the choice but
     * leaves the screen open.
     */
    private void jumpInterface(CountryModel countryCode) {
        CountryUtils.saveSelectCountryCode(this,
            countryCode.getAreaCode(), countryCode.getDomainAbbreviation());
        if (OALOGIN.equalsIgnoreCase(mEntranceActivity)) {
            setResult(RESULTCODE);
            finish();
        } else if (WELCOME_OALOGIN.equalsIgnoreCase(mEntranceActivity)) {
            //退出当前页面，进入登陆界面
            LoginUtils.OpenLoginActivity(new WeakReference<>(CountryListActivity.this),
                "COUNTRY_LIST", null, getApplicationContext());
            finish();
        } else if (WELCOME_REGISTER.equalsIgnoreCase(mEntranceActivity)) {
            /**国家通过后则进入注册页面*/
            LoginUtils.gotoRegister(new WeakReference<>(CountryListActivity.this));
            finish();
        } else if (WELCOME_AUTOLOGIN.equalsIgnoreCase(mEntranceActivity)) {
            setResult(RESULTCODE_AUTO);
            finish();
        }
    }

    /**对应地区的协议已同意时才跳转
     * @param countyCode 选中的国家或地区*/
    private void onAgreement(final CountryModel countyCode) {
        // Area code "86" is checked against the mainland agreement flag, and other codes such as
        // "1" against the overseas flag. With the flag unset nothing else happens, and since the
        // dialog is already dismissed the user stays on the list.
        if ("86".endsWith(countyCode.getAreaCode())) {
            boolean isAgreementChinaMainland = SpUtil.getBoolean(getApplicationContext(), "commit_china_mainland_agreement", false);
            if (!isAgreementChinaMainland) {
                /**业务没有通过，继续留在当前界面**/
            } else {
                jumpInterface(countyCode);
            }
            /**不是国内UI*/
        } else {
            boolean isAgreementOverseas = SpUtil.getBoolean(getApplicationContext(), "commit_overseas_agreement", false);
            if (isAgreementOverseas) {
                jumpInterface(countyCode);
            } else {
                /**业务没有通过，继续留在当前界面**/
            }
        }

    }

    /**
     * Builds the floating letter badge as its own window: TYPE_APPLICATION, translucent, and
     * neither focusable nor touchable, so it never takes input from the list. It starts invisible,
     * the app entrance gives it a blue text colour, and onDestroy removes it again.
     */
    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        if (ENTRANCE_APP.equalsIgnoreCase(mEntrance)) {
            overlay.setTextColor(getResources().getColor(R.color.color_FF0079FF));
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this
            .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * Called as the finger moves over the side letter bar; letters with no section in the current
     * list are ignored. Example: with sections starting at 0 (".") and 2 ("A"), touching "A"
     * scrolls to row 2 and shows sections[2]. Each touch cancels the pending hide and schedules a
     * new one 700 ms out, so the badge stays up while dragging.
     */
    public class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        private LetterListViewListener() {}

        @Override
        public void onTouchingLetterChanged(String s) {
            //该字母首次出现的位置
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                mCountryList.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                // 延迟700毫秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 700);
            }
        }
    }

    /**
     * Posted through handler, so it runs on the main thread rather than on a thread of its own; it
     * hides the badge with GONE.
     */
    public class OverlayThread implements Runnable {
        private OverlayThread() {}

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the confirm button and records the tapped row. Check marks are redrawn only for the
     * login entrance. Every row with the same area code is marked, so a hot country and its
     * full-list copy are both checked.
     */
    public class CityListOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0) {
                btn_select_country.setEnabled(true);
                if (Customize.getInstance().isCustomized()) {
                    btn_select_country.setAlpha(1f);
                } else {
                    btn_select_country.setBackgroundResource(R.drawable.button_card_shadow_enable);
                }

                current_country_model = (CountryModel) mCountryList.getAdapter().getItem(position);
                if (ENTRANCE_LOGIN.equals(mEntrance)) {
                    for (int i = 0; i < mCountryNames.size(); i++) {
                        CountryModel model = mCountryNames.get(i);
                        if (model.getAreaCode().equals(current_country_model.getAreaCode())) {
                            model.setSelected(true);
                        } else model.setSelected(false);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Its constructor replaces the activity's alphaIndexer and sections, so the adapter built last
     * decides where the letter bar jumps.
     */
    public class ListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<CountryModel> list;

        public ListAdapter(Context context, List<CountryModel> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            alphaIndexer = new HashMap<>();
            sections = new String[list.size()];

            // Records a section wherever a row's key differs from the previous row's. Example:
            // keys [".", ".", "A", "A", "B"] give alphaIndexer {.=0, A=2, B=4} and sections [".",
            // null, "A", null, "B"]. The list is expected to be grouped by key; a key that appears
            // again later is overwritten with its later start.
            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = list.get(i).getNameSort();
                // 上一个汉语拼音首字母，如果不存在为“ ”
                String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = list.get(i).getNameSort();
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder, so every property is set on each bind: colours,
         * text, check mark, header and divider. Leaving one out would show stale state from
         * another row.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.code = (ImageView) convertView.findViewById(R.id.code);
                holder.view_item_top_line = convertView.findViewById(R.id.view_item_top_line);
                holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.alpha.setBackgroundColor(getResources().getColor(R.color.color_1AF5F5F5));
            holder.alpha.setTextColor(getResources().getColor(R.color.color_custom_account_country_item_name));
            holder.name.setTextColor(getResources().getColor(R.color.color_custom_account_country_item_name));
            holder.code.setBackgroundResource(R.drawable.page_start_country_selected);
            holder.name.setText(list.get(position).getCountryName());
            if (list.get(position).isSelected()) {
                holder.code.setVisibility(View.VISIBLE);
            } else {
                holder.code.setVisibility(View.GONE);
            }
            // Same boundary rule as the constructor. The first row of a section shows the header,
            // with "." shown as the hot-countries label, and hides the top divider; the other rows
            // hide the header and show the divider.
            String currentStr = list.get(position).getNameSort();
            String previewStr = (position - 1) >= 0 ? list.get(position - 1).getNameSort() : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                if (".".equals(currentStr)) {
                    holder.alpha.setText(getString(R.string.account_hot_country));
                } else {
                    holder.alpha.setText(currentStr);
                }
                holder.view_item_top_line.setVisibility(View.GONE);
            } else {
                holder.alpha.setVisibility(View.GONE);
                holder.view_item_top_line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }


        /**
         * Cached child views of one row, kept as the row view's tag.
         */
        public class ViewHolder {
            public RelativeLayout rl_item;
            public TextView alpha;
            public View view_item_top_line;
            public TextView name;
            public ImageView code;

            private ViewHolder() {}
        }

    }

    /**
     * Builds one row per bean and checks any row whose domain abbreviation equals the stored one,
     * enabling the confirm button for it. It then sorts by the comparator field chosen per locale
     * and pins hot countries on top. With no stored domain, no row is checked and the button is
     * left as it is.
     */
    private ArrayList<CountryModel> getCountryNames() {
        ArrayList<CountryModel> countryNames = new ArrayList<>();
        String selected_domain_abbreviation = CountryUtils.getDomainAbbreviationCountryCode();

        for (CountryBean countryDTO : mCountryDTOS) {
            CountryModel model = setCountryModel(countryDTO, null);
            if (!TextUtils.isEmpty(selected_domain_abbreviation)
                && selected_domain_abbreviation.equals(countryDTO.getDomain_abbreviation())) {
                model.setSelected(true);
                btn_select_country.setEnabled(true);
                if (Customize.getInstance().isCustomized()) {
                    btn_select_country.setAlpha(1f);
                } else {
                    btn_select_country.setBackgroundResource(R.drawable.button_card_shadow_enable);
                }
            } else {
                model.setSelected(false);
            }
            countryNames.add(model);
        }
        // String.compareTo orders by UTF-16 code units, so it is case-sensitive: "Zambia" sorts
        // before "albania".
        Collections.sort(countryNames, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel Dto_1, CountryModel Dto_2) {
                return Dto_1.getComparatorFiled().compareTo(Dto_2.getComparatorFiled());
            }
        });
        // Sorting happens before the hot rows are inserted, so they stay at the front in the order
        // CountryUtils returns them.
        return getHotAndAllCountry(countryNames, mCountryDTOS);
    }

    /**
     * 拿到有热门国家的 列表
     */
    private ArrayList<CountryModel> getHotAndAllCountry(ArrayList<CountryModel> allCountryDTOs, List<CountryBean> countryDTOS) {
        // The cast requires CountryUtils to return an ArrayList.
        ArrayList<CountryBean> hotCountryDTOs = (ArrayList<CountryBean>) CountryUtils.getHotCountryListFromCode(countryDTOS);
        String selected_domain_abbreviation = CountryUtils.getDomainAbbreviationCountryCode();

        for (int i = 0; i < hotCountryDTOs.size(); i++) {
            // Hot rows are new copies keyed "." so they form a single section, and inserting at
            // index i keeps their order at the top. They carry their own selected flag, separate
            // from their full-list copies.
            CountryModel model = setCountryModel(hotCountryDTOs.get(i), ".");
            allCountryDTOs.add(i, model);
            if (!TextUtils.isEmpty(selected_domain_abbreviation)
                && selected_domain_abbreviation.equals(hotCountryDTOs.get(i).getDomain_abbreviation())) {
                model.setSelected(true);
                btn_select_country.setEnabled(true);
                if (Customize.getInstance().isCustomized()) {
                    btn_select_country.setAlpha(1f);
                } else {
                    btn_select_country.setBackgroundResource(R.drawable.button_card_shadow_enable);
                }
            } else {
                model.setSelected(false);
            }
        }
        return allCountryDTOs;
    }

    /**
     * A null list leaves the current adapter and the index maps unchanged.
     */
    private void setAdapter(List<CountryModel> list) {
        if (list != null) {
            adapter = new ListAdapter(this, list);
            mCountryList.setAdapter(adapter);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        ILog.d(TAG, "onResume");
        // Rebuilt on every resume so the check marks follow the stored domain code. Marks set by
        // taps are dropped, but current_country_model still holds the tapped row.
        mCountryNames = getCountryNames();
        setAdapter(mCountryNames);
    }

    @Override
    public void onDestroy() {
        // Removes the overlay window before the activity goes away; removeViewImmediate detaches
        // it synchronously.
        if (windowManager != null && overlay != null) {
            windowManager.removeViewImmediate(overlay);
        }
        if (mLinkAlertDialog != null) {
            mLinkAlertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Under a CN locale a row sorts and groups by the bean's pinyin, otherwise by its area name;
     * the displayed name is the area name either way. A non-empty pre replaces the computed first
     * sort letter, and substring(0, 1) needs that sort letter to be non-empty.
     */
    private CountryModel setCountryModel(CountryBean countryDTO, String pre) {
        String locale = getResources().getConfiguration().locale.getCountry();
        CountryModel countryModel = new CountryModel();
        if ("CN".equals(locale)) {
            countryModel.setCountryName(countryDTO.getArea_name());
            countryModel.setComparatorFiled(countryDTO.getPinyin());
            if (TextUtils.isEmpty(pre)) {
                countryModel.setNameSort(countryNameSort.getSortLetterBySortKey(countryDTO.getPinyin()).substring(0, 1));
            } else {
                countryModel.setNameSort(pre);
            }
        } else {
            countryModel.setCountryName(countryDTO.getArea_name());
            countryModel.setComparatorFiled(countryDTO.getArea_name());
            if (TextUtils.isEmpty(pre)) {
                countryModel.setNameSort(countryNameSort.getSortLetterBySortKey(countryDTO.getArea_name()).substring(0, 1));
            } else {
                countryModel.setNameSort(pre);
            }
        }
        countryModel.setAreaCode(countryDTO.getCode());
        countryModel.setDomainAbbreviation(countryDTO.getDomain_abbreviation());
        return countryModel;
    }
}
