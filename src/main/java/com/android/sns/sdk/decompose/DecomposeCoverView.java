/*
 * Shows a full-screen cover over an activity's content view that blocks touches from reaching the
 * views beneath. The constructor inflates the layout and fills every @BindView field by
 * reflection. showCoverView then styles each view from a JSON config holding drawable names, text
 * colors, text sizes, a title flag and logo settings, and adds the cover last. The start button
 * removes the cover and notifies the CloseListener only once the consent checkbox is ticked. The
 * policy and more buttons open SDK dialogs instead. Calls are expected in this order: construct,
 * setCloseListener, showCoverView, then clicks.
 */
package com.android.sns.sdk.decompose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sns.sdk.annotation.BindView;
import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.encrypt.Base64Util;
import com.android.sns.sdk.ref.ReflectHelper;
import com.android.sns.sdk.util.JsonUtil;
import com.android.sns.sdk.util.PackageUtil;
import com.android.sns.sdk.util.ResIdentify;
import com.android.sns.sdk.util.SDKLog;
import com.android.sns.sdk.util.StringUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 分包时 展示 掩护层
 */
class DecomposeCoverView implements View.OnClickListener , SnsDecomposeCoverLayout {
    /**
     * Resolved at runtime to a layout id through ResIdentify, not through a generated R field.
     */
    private static final String DECOMPOSE_COVER_LAYOUT = "decompose_cover_layout";
    @BindView(id = "decompose_cover_bg")
    private FrameLayout bg_layout;

    @BindView(id = "decompose_policy_btn")
    private ImageButton policy;
    @BindView(id = "decompose_more_btn")
    private ImageButton more;

    @BindView(id = "decompose_start_btn")
    private ImageButton start;

    @BindView(id = "info_layout")
    private LinearLayout info_layout;
    @BindView(id = "decompose_checkbox_layout")
    private LinearLayout checkbox_layout;
    @BindView(id = "decompose_checkbox")
    private CheckBox checkBox;
    @BindView(id = "decompose_checkbox_desc")
    private TextView checkDesc;
    @BindView(id = "decompose_company_info")
    private TextView company;
    @BindView(id = "decompose_copyright_info")
    private TextView copyright;
    @BindView(id = "decompose_registration_info")
    private TextView registration;
    @BindView(id = "decompose_app_name_info")
    private TextView appName;

    @BindView(id = "decompose_app_logo")
    private ImageView logo;

    @BindView(id = "decompose_app_name_title")
    private TextView name_title;

    /**
     * Mirrors the checkbox state and decides whether dismissCoverAndIntoGame may remove the cover.
     */
    private boolean checked = false;

    /**
     * Expected to hold the "drawable", "txtColor" and "txtSize" objects, keyed by view id name,
     * plus a "title" boolean and a "logo" object.
     */
    private final JSONObject coverJson;

    private final Context mContext;

    private final FrameLayout mRoot;

    /**
     * May be null, in which case dismissal only removes the cover.
     */
    private CloseListener closeListener;

    /**
     * Assigned only in showCoverView; while it is null, pressing start removes nothing and calls
     * no listener.
     */
    private FrameLayout decor;

    private Activity mActivity;

    public DecomposeCoverView(Context context, JSONObject json) {
        mContext = context;
        coverJson = json;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent; layout params are supplied when the view is added to the
        // content frame.
        mRoot = (FrameLayout) inflater.inflate(
                ResIdentify.getLayoutIdentify(context, DECOMPOSE_COVER_LAYOUT), null);
        SDKLog.i("decompose", "根布局 " + mRoot);
        mRoot.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_blue_light));
        // Returning true consumes every touch on the cover, so the content underneath gets no
        // events while the cover is shown.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Must run after mRoot is inflated, because bindViewById searches inside mRoot.
        bindViews();
    }

    /**
     * Only fields declared on this class itself are scanned. The "id" attribute of each annotated
     * field is resolved and the resulting view is written into that field.
     */
    private void bindViews() {
        // bind views
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field f : fields) {
            if (ReflectHelper.isAnnotation(f, BindView.class)) {
                ReflectHelper.setField(this, f,
                        bindViewById(ReflectHelper.getAnnotationValue(f, BindView.class, "id")));
            }
        }
    }

    /**
     * Only ImageButtons get this object as their click listener. That is how the policy, more and
     * start buttons reach onClick, while other view types stay unclickable here.
     */
    private View bindViewById(String viewName) {
        View view = mRoot.findViewById(ResIdentify.getIDIdentify(mContext, viewName));
        if (view instanceof ImageButton) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * 展示掩护层 依赖 默认 支持组件信息
     */
    @Override
    public void showCoverView(Activity activity) {
        // Does nothing for a null or finishing activity, so the cover is never attached in those
        // cases.
        SDKLog.i("decompose", "展示 CoverView " + activity);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mActivity = activity;
        // android.R.id.content is the frame that holds the activity's content view, and the cover
        // is later added on top of it.
        decor = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        SDKLog.i("decompose", " decor view " + decor);
        // If a NullPointerException occurs, for example from a missing JSON section or an unbound
        // view, the remaining styling is skipped. Because addView is the last step, the cover is
        // then never shown.
        try {
            String bg = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "drawable"),
                    "decompose_cover_bg");
            bg_layout.setBackground(mContext.getResources().getDrawable(ResIdentify
                    .getDrawableIdentify(mContext, bg)));

            String pl = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "drawable"),
                    "decompose_policy_btn");
            policy.setBackgroundResource(ResIdentify.getDrawableIdentify(mContext, pl));

            String mo = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "drawable"),
                    "decompose_more_btn");
            more.setBackgroundResource(ResIdentify.getDrawableIdentify(mContext, mo));
            // INVISIBLE hides the button but keeps its space, so the other buttons do not shift.
            if (!SNSGameApi.getIdState("902")) {
                more.setVisibility(View.INVISIBLE);
            }

            String st = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "drawable"),
                    "decompose_start_btn");
            start.setBackgroundResource(ResIdentify.getDrawableIdentify(mContext, st));

            String ch = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "drawable"),
                    "decompose_checkbox");
            checkBox.setButtonDrawable(ResIdentify.getDrawableIdentify(mContext, ch));
            // The listener keeps checked in sync with later taps. The assignment below seeds it
            // with the initial state, so a checkbox checked in the layout counts from the start.
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked = isChecked;
                }
            });
            checked = checkBox.isChecked();

            String chDescColor = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "txtColor"),
                    "decompose_checkbox_desc");
            // A size missing from the JSON defaults to 12. setTextSize treats the number as sp.
            int chDescSize =
                    JsonUtil.getInt(JsonUtil.getJsonObject(coverJson, "txtSize"),
                            "decompose_checkbox_desc", 12);

            String chDescActColor =
                    JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "txtColor"),
                            "decompose_checkbox_desc_act");
            // LinkMovementMethod is required for the clickable span below to receive taps.
            checkDesc.setMovementMethod(LinkMovementMethod.getInstance());
            checkDesc.setTextSize(chDescSize);
            checkDesc.setTextColor(Color.parseColor(chDescColor));
            // Only the "《隐私政策》" part gets the action color, and tapping it opens the privacy
            // dialog.
            checkDesc.setText(StringUtil.parseSpannableString("我已阅读并勾选《隐私政策》",
                    new StringUtil.StringStyleBean("《隐私政策》", chDescActColor) {
                        @Override
                        public void onClick(View v) {
                            SNSGameApi.showPrivacyDialog();
                        }
                    }));

            // When state "400" is off, ticking the box fires the listener, which sets checked to
            // true. The row is then removed, so start dismisses the cover at once.
            if (!SNSGameApi.getIdState("400")) {
                // 关闭权限 >>>>>>>>>> 直接进入游戏
                checkBox.setChecked(true);
                checkbox_layout.setVisibility(View.GONE);
            }

            // 公司信息显示
            String coColor = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "txtColor"),
                    "decompose_company_info");
            int coSize = JsonUtil.getInt(JsonUtil.getJsonObject(coverJson, "txtSize"),
                    "decompose_company_info", 12);
            company.setTextColor(Color.parseColor(coColor));
            if (StringUtil.isNotEmptyString(Constants.COMPANY_NAME)) {
                company.setText("公司名称：" + Base64Util.decode(Constants.COMPANY_NAME));
                company.setVisibility(View.VISIBLE);
                company.setTextSize(coSize);
            }

            String cpColor = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "txtColor"),
                    "decompose_copyright_info");
            int cpSize = JsonUtil.getInt(JsonUtil.getJsonObject(coverJson, "txtSize"),
                    "decompose_copyright_info", 12);
            copyright.setTextColor(Color.parseColor(cpColor));
            if (StringUtil.isNotEmptyString(Constants.COPYRIGHT)) {
                copyright.setText("著作权人：" + Constants.COPYRIGHT);
                copyright.setVisibility(View.VISIBLE);
                copyright.setTextSize(cpSize);
            }

            String rgColor = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "txtColor"),
                    "decompose_registration_info");
            int rgSize = JsonUtil.getInt(JsonUtil.getJsonObject(coverJson, "txtSize"),
                    "decompose_registration_info", 12);
            registration.setTextColor(Color.parseColor(rgColor));
            if (StringUtil.isNotEmptyString(Constants.REGISTRATION)) {
                registration.setText("软著登记号：" + Constants.REGISTRATION);
                registration.setVisibility(View.VISIBLE);
                registration.setTextSize(rgSize);
            }

            String appColor = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "txtColor"),
                    "decompose_app_name_info");
            int appSize = JsonUtil.getInt(JsonUtil.getJsonObject(coverJson, "txtSize"),
                    "decompose_app_name_info", 12);
            appName.setTextColor(Color.parseColor(appColor));
            appName.setText("游戏名称：" + PackageUtil.getAppName(mContext));
            appName.setTextSize(appSize);

            // When the "title" flag is set, the app name is shown large, with a default size of
            // 30. Otherwise GONE frees its space.
            if (JsonUtil.getBoolean(coverJson, "title")) {
                String ntColor = JsonUtil.getString(JsonUtil.getJsonObject(coverJson, "txtColor"),
                        "decompose_app_name_title");
                int ntSize = JsonUtil.getInt(JsonUtil.getJsonObject(coverJson, "txtSize"),
                        "decompose_app_name_title", 30);
                name_title.setTextColor(Color.parseColor(ntColor));
                name_title.setText(PackageUtil.getAppName(mContext));
                name_title.setTextSize(ntSize);
            } else {
                name_title.setVisibility(View.GONE);
            }

            // The logo is hidden when the "logo" object or its name is missing. Width, height and
            // margin_top are screen fractions, each defaulting to 0.5, converted by
            // DecomposeScreenCalculator and cast to int for the size. margin_top is applied as
            // translationY, so it shifts the drawn position without changing the layout.
            JSONObject logoProp = JsonUtil.getJsonObject(coverJson, "logo");
            if (logoProp != null) {
                String logoName = JsonUtil.getString(logoProp, "name");
                if (StringUtil.isNotEmptyString(logoName)) {
                    logo.setImageResource(ResIdentify.getDrawableIdentify(mContext, logoName));
                    ViewGroup.LayoutParams lp = logo.getLayoutParams();
                    lp.width =
                            (int) DecomposeScreenCalculator.calculatorWidth(activity,
                                    JsonUtil.getDouble(logoProp, "width", 0.5));
                    lp.height =
                            (int) DecomposeScreenCalculator.calculatorHeight(activity,
                                    JsonUtil.getDouble(logoProp, "height", 0.5));
                    logo.setTranslationY((float) DecomposeScreenCalculator.calculatorHeight(
                            activity,
                            JsonUtil.getDouble(logoProp, "margin_top", 0.5)));
                } else {
                    logo.setVisibility(View.GONE);
                }
            } else {
                logo.setVisibility(View.GONE);
            }
            // Added only after all styling succeeds, filling the whole content frame.
            decor.addView(mRoot, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            SDKLog.i("decompose", "add to window...");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The three checks are separate ifs, and each resolves its id by name again on every
        // click.
        if (v.getId() == ResIdentify.getIDIdentify(mContext, "decompose_policy_btn")) {
            SDKLog.i("decompose", "展示隐私协议...");
            SNSGameApi.showAboutDialog();
        }
        if (v.getId() == ResIdentify.getIDIdentify(mContext, "decompose_more_btn")) {
            SDKLog.i("decompose", "展示更多精彩...");
            SNSGameApi.showMoreGame();
        }
        if (v.getId() == ResIdentify.getIDIdentify(mContext, "decompose_start_btn")) {
            dismissCoverAndIntoGame();
        }
    }

    /**
     * 关闭掩护层并进入游戏世界
     */
    private void dismissCoverAndIntoGame() {
        // If the box is unticked, the cover stays and a toast asks the user to read and tick the
        // policy.
        if (checked) {
            SDKLog.i("decompose", "进入游戏...");
            // decor is null until showCoverView has run, and then pressing start does nothing.
            if (decor != null) {
                decor.removeView(mRoot);
                if (closeListener != null) {
                    closeListener.onCoverClose();
                }
            }
        } else {
            Toast.makeText(mActivity, "请先阅读隐私政策并确认勾选.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }
}
