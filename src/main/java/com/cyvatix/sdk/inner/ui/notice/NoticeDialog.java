/*
 * Shows a notice in a dialog built in code that back and outside touches cannot close: a banner
 * image and a WebView with the first stored notice scroll at the top, and a confirm button sits
 * above a toggle image at the bottom. onCreate first turns dialogWidth and dialogHeight, supplied
 * by BaseDialog, into pixel sizes with one of two ratio sets picked by ResourceCache.screenMode,
 * then builds the view from them. The RecordStore is opened while building and closed when the
 * button is pressed, after the toggle state is written as "0" or "1" into record 1; ControlUI then
 * closes the notice.
 */
package com.cyvatix.sdk.inner.ui.notice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyvatix.sdk.inner.data.notice.RecordStore;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.ui.BaseDialog;
import com.cyvatix.sdk.inner.ui.ResourceCache;
import com.cyvatix.sdk.inner.ui.uiUtils;

public class NoticeDialog extends BaseDialog implements View.OnClickListener {

    private Bitmap checkedBitmap;
    private Bitmap uncheckedBitmap;

    private RecordStore recordStore;
    private ImageView checkBox;

    public NoticeDialog(Context context) {
        this(TYPE.NOTICE, context);
    }

    public NoticeDialog(TYPE type, Context context) {
        super(TYPE.NOTICE, context);
    }

    /**
     * 以代码方式构建公告对话框布局
     */
    private View createContentView(Context context) {

        uiUtils.initLayout(uiUtils.LAYOUT.NOTICE, context);

        // Views are built on dialogContext from BaseDialog, not on the context argument.
        final RelativeLayout root = new RelativeLayout(dialogContext);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rootParams);
        root.setClickable(true);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(12);
        root.setBackground(gd);

        ScrollView sv = new ScrollView(dialogContext);
        // The scroll area has a fixed height of scrollHeight and no position rule, so it sits at
        // the top of root while the button and toggle are pinned from the bottom edge.
        RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollHeight);
        sv.setLayoutParams(svParams);
        sv.setVerticalScrollBarEnabled(false);
        sv.setFocusableInTouchMode(true);


        final LinearLayout llContent = new LinearLayout(dialogContext);
        LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setLayoutParams(matchParams);

        final RelativeLayout rlNoticeBanner = new RelativeLayout(dialogContext);
        // Banner height is a share of the dialog height: 600 px gives 159.
        RelativeLayout.LayoutParams rlNoticeBannerP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dialogHeight * headerHeightRatio));

        final ImageView ivNoticeBanner = new ImageView(dialogContext);
        // The banner image is centred in the banner; with dialogWidth 800 in the default mode it
        // is 143 by 108.
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivNoticeBanner.setImageBitmap(ResourceCache.getBitmaps().get("qiqu_notice"));
        ivNoticeBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);

        WebView wv = new WebView(dialogContext);
        wv.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        // The store is opened here and stays open until the button handler closes it.
        recordStore = RecordStore.getInstance(dialogContext);
        recordStore.open();
        // Only the first notice is shown, so the store must hold at least one when the dialog is
        // built; no base URL is given for the HTML.
        wv.loadDataWithBaseURL(null, recordStore.getNotices().get(0).getContent(), "text/html", "utf-8", null);
        wv.getSettings().setJavaScriptEnabled(true);

        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wvParams.setMargins(horizontalPadding, 0, horizontalPadding, 0);

        // The button is made before the toggle but refers to checkboxId; the ABOVE rule is
        // resolved when root lays out both.
        final Button confirmBtn = createAgreeButton();

        // An image acting as a checkbox: its bitmap swaps between the two cached images as agreed
        // toggles.
        checkBox = new ImageView(dialogContext);
        checkBox.setId(checkboxId);
        RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(checkboxWidth, checkboxHeight);
        cbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cbParams.setMargins(0, 0, 0, checkboxBottomMargin);
        checkBox.setLayoutParams(cbParams);
        checkBox.setScaleType(ImageView.ScaleType.FIT_CENTER);
        checkedBitmap = ResourceCache.getBitmaps().get("qiqu_cb_checked");
        uncheckedBitmap = ResourceCache.getBitmaps().get("qiqu_cb_unchecked");
        // Starts checked to match the initial true value of agreed.
        checkBox.setImageBitmap(checkedBitmap);
        checkBox.setClickable(true);

        rlNoticeBanner.addView(ivNoticeBanner, logoParams);
        llContent.addView(rlNoticeBanner, rlNoticeBannerP);
        llContent.addView(wv, wvParams);
        root.addView(checkBox, cbParams);
        root.addView(confirmBtn);

        sv.addView(llContent);

        root.addView(sv);

        checkBox.setOnClickListener(this);

        return root;
    }

    /**
     * Toggled by the checkbox image and read when the button is pressed.
     */
    public boolean agreed = true;

    /**
     * Plain ids set with setId, used both by the ABOVE layout rule and by onClick to tell the two
     * views apart.
     */
    @IdRes
    int buttonId = 1;
    @IdRes
    int checkboxId = 2;

    /**
     * Fixed-size button from buttonWidth and buttonHeight, centred horizontally and stacked
     * directly above the toggle, with a rounded filled background and a thin border.
     */
    private Button createAgreeButton() {
        final Button confirmBtn = new Button(dialogContext);
        confirmBtn.setText("我知道了");
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        confirmBtn.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        confirmBtn.setId(buttonId);
        btnParams.addRule(RelativeLayout.ABOVE, checkboxId);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(0xfffea501);
        gd.setStroke(uiUtils.dpToPx(1), 0xffc9c9c9);
        gd.setCornerRadius(10);
        confirmBtn.setBackground(gd);

        // The bottom margin sets the gap to the toggle below; at dialogHeight 600 in the default
        // mode the top margin is 29 and the bottom 18.
        btnParams.setMargins(horizontalPadding, buttonTopMargin, horizontalPadding, buttonBottomMargin);
        confirmBtn.setLayoutParams(btnParams);
        confirmBtn.setOnClickListener(this);
        return confirmBtn;
    }

    public boolean isAgreed() {
        return agreed;
    }

    /**
     * The listener is set only on the toggle and the button, whose ids differ, so at most one
     * branch runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == checkboxId) {
            if (isAgreed()) {
                agreed = false;
                checkBox.setImageBitmap(uncheckedBitmap);
            } else {
                agreed = true;
                checkBox.setImageBitmap(checkedBitmap);
            }
        }
        if (v.getId() == buttonId) {
            // 处理按钮点击
            if (isAgreed()) {
                // agreed writes "0" and not agreed writes "1" into record 1; the store is then
                // closed before the notice is closed.
                recordStore.update(1L,"0");
            } else {
                recordStore.update(1L,"1");
            }
            recordStore.close();
            ControlUI.getInstance().closeNotice();
        }
    }

    /**
     * These pixel sizes stay zero until onCreate fills them from the ratios below.
     */
    private int imageWidth;
    private int imageHeight;
    private int horizontalPadding;
    private int buttonTopMargin;
    private int buttonBottomMargin;
    private int buttonWidth;
    private int buttonHeight;
    private int checkboxWidth;
    private int checkboxHeight;

    private int checkboxBottomMargin;

    /**
     * Shares of dialogHeight or dialogWidth; the Small variants apply when screenMode is not 0.
     */
    private final float headerHeightRatio = 0.265f;
    private final float contentRatio = 0.4f;

    private final float scrollHeightRatioSmall = 0.759f;
    private final float scrollHeightRatio = 0.741f;

    /**
     * Banner image height over its width.
     */
    private final float imageAspectRatio = 0.761f;
    private final float imageWidthRatioSmall = 0.199f;
    private final float imageWidthRatio = 0.179f;
    private final float horizontalPaddingRatioSmall = 0.03f;
    private final float horizontalPaddingRatio = 0.05f;
    private final float buttonTopMarginRatioSmall = 0.055f;
    private final float buttonTopMarginRatio = 0.049f;
    private final float buttonBottomMarginRatioSmall = 0.027f;
    private final float buttonBottomMarginRatio = 0.03f;
    private final float buttonWidthRatioSmall = 0.487f;
    private final float buttonHeightRatioSmall = 0.1f;
    private final float buttonWidthRatio = 0.337f;
    private final float buttonHeightRatio = 0.137f;
    private final float checkboxMarginRatioSmall = 0.038f;
    private final float checkboxMarginRatio = 0.033f;
    private final float checkboxHeightRatioSmall = 0.028f;
    private final float checkboxHeightRatio = 0.039f;
    /**
     * Toggle width over height: a height of 23 gives a width of 199.
     */
    private final float checkboxAspectRatio = 8.66f;


    private int scrollHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screenMode 0 takes the plain ratios and any other value the Small ones. At dialogHeight
        // 600 in mode 0 the button is 82 high, the toggle 23 and the scroll area 444.
        if (ResourceCache.screenMode == 0) {
            imageWidth = (int) (dialogWidth * imageWidthRatio);
            imageHeight = (int) (imageWidth * imageAspectRatio);
            horizontalPadding = (int) (dialogWidth * horizontalPaddingRatio);
            buttonTopMargin = (int) (dialogHeight * buttonTopMarginRatio);
            buttonWidth = (int) (dialogWidth * buttonWidthRatio);
            buttonHeight = (int) (dialogHeight * buttonHeightRatio);
            buttonBottomMargin = (int) (dialogHeight * buttonBottomMarginRatio);
            checkboxBottomMargin = (int) (dialogHeight * checkboxMarginRatio);
            checkboxHeight = (int) (dialogHeight * checkboxHeightRatio);
            checkboxWidth = (int) (checkboxHeight * checkboxAspectRatio);
            scrollHeight = (int) (dialogHeight * scrollHeightRatio);
        } else {
            imageWidth = (int) (dialogWidth * imageWidthRatioSmall);
            imageHeight = (int) (imageWidth * imageAspectRatio);
            horizontalPadding = (int) (dialogWidth * horizontalPaddingRatioSmall);
            buttonTopMargin = (int) (dialogHeight * buttonTopMarginRatioSmall);
            buttonWidth = (int) (dialogWidth * buttonWidthRatioSmall);
            buttonHeight = (int) (dialogHeight * buttonHeightRatioSmall);
            buttonBottomMargin = (int) (dialogHeight * buttonBottomMarginRatioSmall);
            checkboxBottomMargin = (int) (dialogHeight * checkboxMarginRatioSmall);
            checkboxHeight = (int) (dialogHeight * checkboxHeightRatioSmall);
            checkboxWidth = (int) (checkboxHeight * checkboxAspectRatio);
            scrollHeight = (int) (dialogHeight * scrollHeightRatioSmall);
        }

        // Sizes must be computed before createContentView, because every layout parameter it
        // builds reads them.
        setContentView(createContentView(dialogContext), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // With cancelling disabled, the button's call to ControlUI is what closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
