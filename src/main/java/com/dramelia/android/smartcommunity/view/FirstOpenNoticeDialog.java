/*
 * Shows the terms notice on first launch, with the two bracketed agreement titles styled as
 * clickable links. Each link opens WebPageActivity, with 2 for the user agreement and 3 for the
 * privacy agreement. The agree and disagree buttons only report the choice through the callback
 * and do not close the dialog. The callback is read at click time, so setCallBack can be called
 * after construction. Back or an outside touch cancels the dialog without calling the callback.
 */
package com.dramelia.android.smartcommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.ui.WebPageActivity;
import com.solvirio.SolvirioApplication;

/**
 * 第一次打开APP后的提示弹窗。
 */
public class FirstOpenNoticeDialog extends Dialog {

    private TextView notice_content_txt;
    private TextView agree_btn;
    private TextView no_agree_btn;
    private FirstOpenDialogCallBack callBack;

    /**
     * initNotice looks up both bracketed titles in this text, so editing it must keep 《用户协议》 and
     * 《隐私协议》 exactly as written.
     */
    private String notice = "　　感谢您信任并使用示例社区APP！请您务必仔细阅读并透彻理解相关条款内容，在确认您已充分理解并同意后使用示例社区APP相关服务。点击同意即代表您已阅读并同意《用户协议》、《隐私协议》，如果您不同意，将可能影响使用示例社区APP的服务。\n" +
            "　　我们将按法律法规要求，采取相应的安全保护措施，尽力保护您的个人信息安全可控。";


    public FirstOpenNoticeDialog(Context context) {
        super(context, R.style.FirstOpenDialogTheme);
        init();
    }

    private void init() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = -(SolvirioApplication.getDpiPx(30));
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.MyDialogAnimation);
        setContentView(R.layout.dialog_first_open_notice);


        notice_content_txt = findViewById(R.id.notice_content_txt);
        agree_btn = findViewById(R.id.agree_btn);
        no_agree_btn = findViewById(R.id.no_agree_btn);

        agree_btn.setOnClickListener((v) -> {
            if (callBack != null) callBack.onClick(true);
        });
        no_agree_btn.setOnClickListener((v) -> {
            if (callBack != null) callBack.onClick(false);
        });

        initNotice();
    }

    private void initNotice() {
        SpannableStringBuilder builder = new SpannableStringBuilder(notice);
        // indexOf finds only the first occurrence. If the title is missing it returns -1, and
        // setSpan would then throw for the negative start.
        int index = notice.indexOf("《用户协议》");
        // Each title, brackets included, is six characters long. So if the title starts at index
        // 40, end is 46, and the span covers exactly that title.
        int end = index + 6;
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1E90FF")), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TypefaceSpan("default-bold"), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebPageActivity.start(getContext(), 2);
            }
        };
        // The colour, bold and click spans share one range, so the whole styled title is the
        // tappable area.
        builder.setSpan(clickableSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = notice.indexOf("《隐私协议》");
        end = index + 6;
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1E90FF")), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TypefaceSpan("default-bold"), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebPageActivity.start(getContext(), 3);
            }
        };
        builder.setSpan(clickableSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notice_content_txt.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // neither link would open.
        notice_content_txt.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void setCallBack(FirstOpenDialogCallBack callBack) {
        this.callBack = callBack;
    }

    public interface FirstOpenDialogCallBack {
        void onClick(boolean isAgree);
    }

}
