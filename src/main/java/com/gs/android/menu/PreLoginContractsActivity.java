/*
 * Decides before login whether the user must accept the game's terms, and if so collects that
 * consent. onCreate only calls loadData, which fetches the terms config and either finishes early
 * through onGameTermsIgnore or calls showView and builds one checkbox row per server item with
 * addTermsView. Each row's checkbox joins requiredCheckBoxSet or optionalCheckBoxSet, and every
 * check change recomputes whether the start button is enabled. Start or agree-all posts the
 * per-term statuses with syncData, and returnToGame then stores the read state with the current
 * item version and reports onGameTermsSuccess whatever the server answered.
 */
package com.gs.android.menu;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.TermsReadModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.Utils;
import com.gs.android.menu.model.TermsItem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 在登录之前用
 */
@Route(path = "/loginMenu/PreLoginContractsActivity")
public class PreLoginContractsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private String TAG = this.getClass().getSimpleName();


    /**
     * Agreement type codes that addTermsView handles; an item of any other type adds no row.
     */
    private static final int terms_personal_privacy = 4;
    private static final int terms_third_privacy = 5;
    private static final int terms_night_push = 6;
    private static final int terms_usage = 3;

    /**
     * Rows are appended here in the order the server lists them.
     */
    private LinearLayout gs_id_terms_container;

    /**
     * Each field holds the checkbox of the last item seen with that type and stays null when the
     * server sent none; syncData reports a status only for the non-null ones.
     */
    private CheckBox gs_id_terms_user_contracts;
    private CheckBox gs_id_terms_private_policy;
    private CheckBox gs_id_terms_third_policy;
    private CheckBox gs_id_terms_night_push_checkbox;

    private Button gs_id_btn_all_agree;
    private Button gs_id_btn_start;


    /**
     * Required boxes gate the start button, while optional boxes are only set in bulk by
     * agree-all; iteration order of these HashSets does not matter because every box is treated
     * alike.
     */
    private Set<CheckBox> requiredCheckBoxSet = new HashSet<>();
    private Set<CheckBox> optionalCheckBoxSet = new HashSet<>();
    /**
     * Terms version from the config response; it stays "0" when the request fails, and that is the
     * value returnToGame then saves.
     */
    private String itemVersion = "0";
    /**
     * Last accepted click time in milliseconds for the one-second debounce in onClick.
     */
    private long firstClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is not set here; showView sets it only once the config says terms must be
        // shown, so an early finish never inflates it.
        loadData();
    }

    private void showView() {
        // Must run before addTermsView, which needs gs_id_terms_container; initView also calls
        // onCheckStateChanged while both sets are still empty, so start begins disabled.
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_pre_login_contracts_new"));
        initView();
        initEvent();
    }


    private void initView() {
        gs_id_terms_container = (LinearLayout) findViewById(ResourceUtil.getId(this, "gs_id_terms_container"));
        gs_id_btn_all_agree = (Button) findViewById(ResourceUtil.getId(this, "gs_id_btn_all_agree"));
        gs_id_btn_all_agree.setOnClickListener(this);
        gs_id_btn_start = (Button) findViewById(ResourceUtil.getId(this, "gs_id_btn_start"));
        gs_id_btn_start.setOnClickListener(this);
        onCheckStateChanged();
    }

    private void loadData() {

        // Everything else follows from this callback: success decides between skipping and
        // showing, and failure falls back to the stored read state.
        NetworkUtil.execute(Host.contractsConfigHost, "/gapi/client/config", null, new BasicHttpCallback(this) {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                try {
                    // These casts expect numeric fields as Double; a missing field unboxes null
                    // and throws, and a value of another type throws ClassCastException, and both
                    // end in the catch below that skips terms.
                    int show_agreement_state = ((Double) data.get("show_agreement_state")).intValue();
                    int show_item_state = ((Double) data.get("show_item_state")).intValue();
                    int show_update = ((Double) data.get("show_update")).intValue();

                    itemVersion = (String) data.get("item_version");
                    //系统级别是否有游戏合规
                    if (show_agreement_state == 1) {
                        //此情况此游戏无合规条款
                        GSCallbackHelper.onGameTermsIgnore();
                        finish();
                        return;
                    }


                    // show_item_state 0 skips just as show_agreement_state 1 does; any other
                    // values go on to the read-state checks.
                    if (show_item_state == 0) {
                        //此情况此游戏无合规条款
                        GSCallbackHelper.onGameTermsIgnore();
                        finish();
                        return;
                    }

                    SimpleDataModel simpleDataModel = new SimpleDataModel(PreLoginContractsActivity.this);
                    // The saved consent is stored as JSON; when this parses to null, both checks
                    // below are false and the screen is shown.
                    TermsReadModel termsReadModel = new Gson().fromJson(simpleDataModel.getAgreeTermsResult(), TermsReadModel.class);
                    // Together with the next check: a user who has read terms is skipped for any
                    // version when show_update is 0, but for show_update 1 only when the versions
                    // match, e.g. saved "2" against server "3" is shown again.
                    if (show_update == 0 && termsReadModel != null && termsReadModel.isIs_read()) {
                        //不强制更新
                        if (!itemVersion.equals(termsReadModel.getTerms_version())) {
                            GSCallbackHelper.onGameTermsIgnore();
                            finish();
                            return;
                        }
                    }


                    if (termsReadModel != null && termsReadModel.isIs_read()) {
                        if (itemVersion.equals(termsReadModel.getTerms_version())) {
                            GSCallbackHelper.onGameTermsIgnore();
                            finish();
                            return;
                        }
                    }




                    /**
                     * 到这里了，即：可弹出界面的条件
                     */

                    showView();
                    // The list is converted back to JSON and parsed again to turn the generic map
                    // values into TermsItem objects.
                    String dataStr = new Gson().toJson(data.get("agreement_config_list"));
                    LogUtils.d(TAG, "agreement_config_list=" + dataStr);
                    List<TermsItem> termsItemList = new Gson().fromJson(dataStr, new TypeToken<List<TermsItem>>() {
                    }.getType());



                    // An empty list makes get(0) throw, so the catch reports onGameTermsIgnore and
                    // finishes even though the page was already shown.
                    TermsItem termsItem = termsItemList.get(0);
                    LogUtils.d(TAG, "termsItem=" + termsItem.toString());
                    for (TermsItem termsItem2 : termsItemList) {
                        addTermsView(termsItem2);
                    }


                } catch (Exception e) {
                    // Any parse or view error in this block reports onGameTermsIgnore, so a
                    // malformed config lets the game continue instead of blocking on terms.
                    e.printStackTrace();
                    LogUtils.printThrowableStackTrace("terms_load", e);
                    GSCallbackHelper.onGameTermsIgnore();
                    finish();
                }

            }

            @Override
            public void onRequestFailed(int resultCode, String message) {
                // The failure is logged under the game_terms action before deciding what to show.
                CollectionApi.simpleLogWithAction("game_terms", false, resultCode, message);
                SimpleDataModel simpleDataModel = new SimpleDataModel(PreLoginContractsActivity.this);
                TermsReadModel termsReadModel = new Gson().fromJson(simpleDataModel.getAgreeTermsResult(), TermsReadModel.class);
                // With no server version to compare, any earlier read record is enough to skip the
                // screen.
                if (termsReadModel != null && termsReadModel.isIs_read()) {
                    GSCallbackHelper.onGameTermsIgnore();
                    finish();
                } else {
                    // The page is shown with no rows, so requiredCheckBoxSet stays empty and start
                    // stays disabled; only agree-all or close can leave it.
                    ToastUtils.showToast(message);
                    showView();
                }

            }
        });
    }


    private void addTermsView(final TermsItem termsItem) {
        // Inflated without a parent; the row gets its layout params when it is added to the
        // container.
        View terms_item_view = LayoutInflater.from(this)
                .inflate(ResourceUtil.getLayoutId(this, "gs_game_terms_item_layout"), null);
        final CheckBox terms_name = terms_item_view.findViewById(ResourceUtil.getId(this, "gs_id_terms_name_checkbox"));
        final TextView terms_btn_detail = terms_item_view.findViewById(ResourceUtil.getId(this, "gs_id_terms_btn_detail"));
        final ImageView terms_arrow = terms_item_view.findViewById(ResourceUtil.getId(this, "gs_id_terms_usage_btn_detail_arrow"));



        // The 16dp top margin is applied to every handled type except usage, which is added with
        // default params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Utils.dip2px(this, 16);

        // Types outside the four cases match nothing in this switch and add nothing.
        switch (termsItem.getAgreement_type()) {
            case terms_usage: {



                gs_id_terms_user_contracts = terms_name;
                // The flags overload of Html.fromHtml exists from API 24; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    terms_name.setText(Html.fromHtml(termsItem.getShow_content(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    terms_name.setText(Html.fromHtml(termsItem.getShow_content()));
                }
                terms_name.setOnCheckedChangeListener(this);
                terms_btn_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Router
                                .getInstance()
                                .build("/web/AgreementFullActivity")
                                .withString("url", termsItem.getAgreement_detail_url())
                                .navigation();
                    }
                });
                gs_id_terms_container.addView(terms_item_view);
                // must_select 1 makes the box required; any other value makes it optional.
                if (termsItem.getMust_select() == 1) {
                    requiredCheckBoxSet.add(terms_name);
                } else {
                    optionalCheckBoxSet.add(terms_name);
                }
                break;
            }
            // Same steps as usage, but the row is added with the top margin.
            case terms_personal_privacy: {
                gs_id_terms_private_policy = terms_name;
                if (Build.VERSION.SDK_INT >= 24) {
                    terms_name.setText(Html.fromHtml(termsItem.getShow_content(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    terms_name.setText(Html.fromHtml(termsItem.getShow_content()));
                }
                terms_name.setOnCheckedChangeListener(this);
                terms_btn_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router
                                .getInstance()
                                .build("/web/AgreementFullActivity")
                                .withString("url", termsItem.getAgreement_detail_url())
                                .navigation();
                    }
                });
                gs_id_terms_container.addView(terms_item_view, layoutParams);
                if (termsItem.getMust_select() == 1) {
                    requiredCheckBoxSet.add(terms_name);
                } else {
                    optionalCheckBoxSet.add(terms_name);
                }
                break;
            }
            // Same steps as the privacy row, for third-party terms.
            case terms_third_privacy: {
                gs_id_terms_third_policy = terms_name;
                if (Build.VERSION.SDK_INT >= 24) {
                    terms_name.setText(Html.fromHtml(termsItem.getShow_content(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    terms_name.setText(Html.fromHtml(termsItem.getShow_content()));
                }
                terms_name.setOnCheckedChangeListener(this);
                terms_btn_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router
                                .getInstance()
                                .build("/web/AgreementFullActivity")
                                .withString("url", termsItem.getAgreement_detail_url())
                                .navigation();
                    }
                });
                gs_id_terms_container.addView(terms_item_view, layoutParams);
                if (termsItem.getMust_select() == 1) {
                    requiredCheckBoxSet.add(terms_name);
                } else {
                    optionalCheckBoxSet.add(terms_name);
                }
                break;
            }
            // Night push has no detail page, so its link and arrow are hidden.
            case terms_night_push: {
                gs_id_terms_night_push_checkbox = terms_name;
                if (Build.VERSION.SDK_INT >= 24) {
                    terms_name.setText(Html.fromHtml(termsItem.getShow_content(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    terms_name.setText(Html.fromHtml(termsItem.getShow_content()));
                }
                terms_name.setOnCheckedChangeListener(this);
                terms_btn_detail.setVisibility(View.GONE);
                terms_arrow.setVisibility(View.GONE);
                gs_id_terms_container.addView(terms_item_view, layoutParams);
                if (termsItem.getMust_select() == 1) {
                    requiredCheckBoxSet.add(terms_name);
                } else {
                    optionalCheckBoxSet.add(terms_name);
                }
                break;
            }
        }
    }

    private void initEvent() {

    }


    /**
     * Reports refusal and finishes without syncing or saving, so the stored read state is left
     * unchanged.
     */
    public void close(View view) {
        GSCallbackHelper.onGameTermsRefuse();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Applies to both buttons together; unlike the login menu it uses >=, so with firstClicked
        // at t a click at t+1000 ms passes.
        if (firstClicked == 0 || (System.currentTimeMillis() - firstClicked) >= 1000) {
            LogUtils.d("PreLoginContractsActivity", "clicked");
            firstClicked = System.currentTimeMillis();
        } else {
            return;
        }

        // Agree-all checks every box, and each change fires onCheckedChanged, refreshing the start
        // button; the sync then starts at once without waiting for start.
        if (v.equals(gs_id_btn_all_agree)) {
            for (CheckBox cb : requiredCheckBoxSet) {
                cb.setChecked(true);
            }
            for (CheckBox cb : optionalCheckBoxSet) {
                cb.setChecked(true);
            }
            // If the server sent no night push item, a detached unchecked CheckBox is created. Then
            // "agree all" sends night_agreement_status 0: the user never saw that term.
            if (gs_id_terms_night_push_checkbox == null) {
                gs_id_terms_night_push_checkbox = new CheckBox(this);
                gs_id_terms_night_push_checkbox.setChecked(false);
            }
            syncData();
        } else if (v.equals(gs_id_btn_start)) {
            // Start can reach here only while enabled, which onCheckStateChanged allows when every
            // required box is checked.
            syncData();
        }
    }


    /**
     * Start is enabled only when the required set is non-empty and all of it is checked; e.g. two
     * required with one checked stays disabled, and no required items keeps it disabled even if
     * optional boxes are checked.
     */
    private void onCheckStateChanged() {
        boolean allMustChecked = true;
        for (CheckBox cb : requiredCheckBoxSet) {
            if (!cb.isChecked()) {
                allMustChecked = false;
                break;
            }
        }
        if (allMustChecked && requiredCheckBoxSet.size() != 0) {
            gs_id_btn_start.setBackgroundResource(ResourceUtil.getDrawableId(this, "gs_outline_bg"));
            gs_id_btn_start.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "gs_color_main")));
            gs_id_btn_start.setEnabled(true);
        } else {
            gs_id_btn_start.setBackgroundResource(ResourceUtil.getDrawableId(this, "gs_gray_bg"));
            gs_id_btn_start.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "gs_color_C0C0C0")));
            gs_id_btn_start.setEnabled(false);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every row checkbox registers this activity, so any check change recomputes the start
        // button.
        onCheckStateChanged();
    }


    private void syncData() {
        Map<String, String> params = new HashMap<>();
        JsonObject jsonObject = new JsonObject();


        // Each status key is sent only for a term whose checkbox exists, 1 when checked and 0 when
        // not, e.g. {"night_agreement_status":0,"user_agreement_status":1} when only those two
        // rows exist.
        if (gs_id_terms_night_push_checkbox != null && gs_id_terms_night_push_checkbox.isChecked()) {
            jsonObject.addProperty("night_agreement_status", 1);
        } else if (gs_id_terms_night_push_checkbox != null) {
            jsonObject.addProperty("night_agreement_status", 0);
        }



        if (gs_id_terms_user_contracts != null && gs_id_terms_user_contracts.isChecked()) {
            jsonObject.addProperty("user_agreement_status", 1);
        } else if (gs_id_terms_user_contracts != null) {
            jsonObject.addProperty("user_agreement_status", 0);
        }

        if (gs_id_terms_private_policy != null && gs_id_terms_private_policy.isChecked()) {
            jsonObject.addProperty("privacy_agreement_status", 1);
        } else if (gs_id_terms_private_policy != null) {
            jsonObject.addProperty("privacy_agreement_status", 0);
        }

        if (gs_id_terms_third_policy != null && gs_id_terms_third_policy.isChecked()) {
            jsonObject.addProperty("third_agreement_status", 1);
        } else if (gs_id_terms_third_policy != null) {
            jsonObject.addProperty("third_agreement_status", 0);
        }
        String agreement_data = jsonObject.toString();
        params.put("agreement_data", agreement_data);
        // Current time in milliseconds sent alongside the statuses.
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        // Both outcomes call returnToGame, so a failed sync still records consent locally and lets
        // the game continue.
        NetworkUtil.execute(Host.contractsConfigHost, "/gapi/client/sync_agreement_status", params, new BasicHttpCallback(this) {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                returnToGame();
            }

            @Override
            public void onRequestFailed(int resultCode, String message) {
                returnToGame();
            }
        });
    }


    /**
     * 合规数据，以及无论是否同意，都需要保存，并且，当前协议条款更新以前，不需重新同意
     */
    private void returnToGame() {
        // Overwrites the stored consent with is_read true and the current itemVersion, which
        // loadData later compares to decide whether to skip the screen.
        SimpleDataModel simpleDataModel = new SimpleDataModel(PreLoginContractsActivity.this);
        TermsReadModel termsReadModel = new TermsReadModel();
        termsReadModel.setIs_read(true);
        termsReadModel.setTerms_version(itemVersion);
        // Night push counts as enabled only when its box exists and is checked; the same value is
        // saved and passed to onGameTermsSuccess.
        boolean enableNightPush = gs_id_terms_night_push_checkbox != null && gs_id_terms_night_push_checkbox.isChecked();
        termsReadModel.setEnable_night_push(enableNightPush);
        simpleDataModel.saveTermsAgreeResult(new Gson().toJson(termsReadModel));
        GSCallbackHelper.onGameTermsSuccess(enableNightPush);
        finish();
    }
}
