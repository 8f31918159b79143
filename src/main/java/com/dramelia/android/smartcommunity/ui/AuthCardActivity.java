/*
 * Verifies an eight-digit card number, typed by the user or read from an NFC tag, by asking the
 * server for the communities linked to that card. NFC foreground dispatch returns tags to this
 * single-top activity through onNewIntent, where the tag id becomes the card number in the input
 * field. The server reply is shown for one second as a success or error tip while the button is
 * disabled. On success, one community leads straight to AuthHouseActivity, and any other count
 * leads to AuthSelectCommunityActivity. The activity stays subscribed to EventBus from onStart
 * until finish or onDestroy, and closes itself on a GEvent with code 3.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dramelia.android.smartcommunity.AuthDeviceQRActivity;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.GetCommunityListByCard;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.models.log.BehaviorType;
import com.dramelia.android.smartcommunity.server.models.AuthCommunityInfo;
import com.dramelia.android.smartcommunity.utils.CardNumberUtils;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallbackV2;
import com.transitionseverywhere.TransitionManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_auth_card)
public class AuthCardActivity extends Activity implements HttpCallbackV2 {

    @ViewInject(R.id.card_number)
    private EditText cardNumberEt;
    @ViewInject(R.id.auth_card)
    private Button authCardBtn;
    @ViewInject(R.id.result_tip)
    private View resultTip;
    @ViewInject(R.id.result_tip_icon)
    private ImageView resultTipIcon;
    @ViewInject(R.id.result_tip_text)
    private TextView resultTipText;

    /**
     * This is null on devices without NFC, so onResume checks it before enabling dispatch.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;

    public static void start(Context context) {
        Intent intent = new Intent(context, AuthCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SolvirioApplication.getApplication().getActivityLifeManager().setSlideLeftExit(this);
        StatusBarUtil.setLightMode(this);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Relaunching this activity with SINGLE_TOP makes a scanned tag arrive in onNewIntent
        // instead of creating a second instance.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }


    @Event({R.id.but_header_left, R.id.auth_card, R.id.auth_qr})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_header_left:
                finish();
                break;
            case R.id.auth_card:
                String cardNumber = cardNumberEt.getText().toString();
                // Only exactly eight digits pass: 12345678 sends a request, while 1234567 or
                // 1234567a shows the toast. Empty text passes isDigitsOnly, but the length check
                // rejects it.
                if (TextUtils.isDigitsOnly(cardNumber) && cardNumber.length() == 8) {
                    new GetCommunityListByCard(this, cardNumber).toServer();
                    // The card number is logged as a behavior event as soon as the request is
                    // sent, whatever the reply turns out to be.
                    JSONObject behaviorInfo = new JSONObject();
                    behaviorInfo.put("icCard", cardNumber);
                    WebApi.uploadBehaviorLog(BehaviorType.ADD_IC_CARD,behaviorInfo.toJSONString());
                } else {
                    Toast.makeText(this, "请输入正确的卡号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.auth_qr:
                AuthDeviceQRActivity.start(this);
                break;
        }
    }

    @Override
    public void onMessage(int whatCode, String message, Object dataObject, int action) {
        // The button stays disabled until the delayed runnable hides the tip, so no second request
        // can start while a result is showing.
        TransitionManager.beginDelayedTransition((ViewGroup) resultTip.getParent());
        resultTip.setVisibility(View.VISIBLE);
        authCardBtn.setEnabled(false);
        if (whatCode == 1) {
            resultTipIcon.setImageResource(R.mipmap.icon_auth_right);
            resultTipText.setText("验证成功");
            // After 1000 ms the tip hides and navigation follows; the card number is re-read from
            // the input at that moment.
            resultTip.postDelayed(() -> {
                TransitionManager.beginDelayedTransition((ViewGroup) resultTip.getParent());
                resultTip.setVisibility(View.GONE);
                authCardBtn.setEnabled(true);
                // On success the payload is cast to a list of AuthCommunityInfo.
                List<AuthCommunityInfo> communities = (List<AuthCommunityInfo>) dataObject;
                // Exactly one community skips the selection step; any other size, zero included,
                // opens the selection screen.
                if (communities.size() == 1) {
                    AuthHouseActivity.start(this, cardNumberEt.getText().toString(), communities.get(0), null);
                } else {
                    AuthSelectCommunityActivity.start(this, cardNumberEt.getText().toString(), communities);
                }
            }, 1000);
        } else {
            resultTipIcon.setImageResource(R.mipmap.icon_auth_error);
            // On failure the tip shows the server's message text.
            resultTipText.setText(message);
            resultTip.postDelayed(() -> {
                TransitionManager.beginDelayedTransition((ViewGroup) resultTip.getParent());
                resultTip.setVisibility(View.GONE);
                authCardBtn.setEnabled(true);
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // With null filters and tech lists, every discovered tag is dispatched to this
            // activity while it is in the foreground.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after each return from the background, so this guard prevents
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Unregistering in finish stops events from reaching a closing screen; onDestroy covers
        // destruction that did not go through finish.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(GEvent event) {
        // AuthHouseActivity posts code 3 after the user confirms, which closes this screen as
        // well.
        if (event.getCode() == 3) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Foreground dispatch without filters delivers tags as ACTION_TAG_DISCOVERED, the only
        // action handled here.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            processIntent(intent);
        }
    }

    private void processIntent(Intent intent) {
        Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // CardNumberUtils turns the tag's id bytes into the card number; the user still has to
        // press the button to verify it.
        String code = CardNumberUtils.getCodeRule2H3D_4H5D(detectedTag.getId());
        cardNumberEt.setText(code);
        // Moves the cursor to the end of the inserted number.
        cardNumberEt.setSelection(cardNumberEt.length());
    }
}
