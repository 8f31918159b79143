/*
 * Adds a person to an owner's house in two server steps. First it requests a verification code
 * built from the name, phone, renter flag and house, then it confirms with the six-character code.
 * After a successful code request, the name, phone and renter inputs and the code button are
 * locked, and a daemon Timer posts a message to timeHandler every second. timeHandler counts
 * time60 down from 60 and unlocks the inputs at zero. A successful confirmation raises the account
 * count of the matching house in HouseUserManager's list and puts a FamilyInfo into the activity
 * result. Both replies arrive in onMessage and are told apart by each API's request_code.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.server.api.AuthAddHouseUser;
import com.dramelia.android.smartcommunity.server.api.GetAddHouseUserVerifyCode;
import com.dramelia.android.smartcommunity.server.models.AddHouseUserAuthData;
import com.dramelia.android.smartcommunity.server.models.FamilyInfo;
import com.dramelia.android.smartcommunity.server.models.OwnerHouse;
import com.dramelia.android.smartcommunity.utils.ActivityHeaderBarTools;
import com.dramelia.android.smartcommunity.utils.HouseUserManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallbackV2;
import com.solvirio.tools.ToolsRegex;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_associated_user)
public class AddAssociatedUserActivity extends Activity implements HttpCallbackV2 {

    /**
     * Key of the OwnerHouse passed by start; onCreate reads it and needs it present.
     */
    public static final String EXTRA_HOUSE = "extra_house";
    /**
     * Key of the FamilyInfo put into the result Intent after a successful confirmation.
     */
    public static final String EXTRA_FAMILY = "extra_family";
    @ViewInject(R.id.tv_house_name)
    TextView tvHouse;
    @ViewInject(R.id.text_name)
    EditText textName;
    @ViewInject(R.id.text_phone)
    EditText textPhone;
    @ViewInject(R.id.text_code)
    EditText textCode;
    @ViewInject(R.id.btn_getcode)
    TextView btn_getcode;
    @ViewInject(R.id.cb_is_renter)
    CheckBox cbIsRenter;
    private OwnerHouse house;
    /**
     * Set by a successful code request and cleared before each new one; while null, confirmation
     * is refused. Its owner id is sent with the code and copied into the result.
     */
    private AddHouseUserAuthData authData;
    Timer time;
    /**
     * Seconds left before another code may be requested; reset to 60 on each successful code
     * request.
     */
    int time60;
    /**
     * name and phone are re-read from the inputs on every toAdd call and reused when the
     * confirmation reply builds the result.
     */
    String name;
    String phone;
    /**
     * This handler is created with the activity on the main thread, so its callback runs there.
     * The TimerTask runs on the timer thread and only posts messages, so all view changes happen
     * on the UI thread.
     */
    Handler timeHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            time60--;

            // The first tick fires immediately, so the text starts at 59秒后重新获取 and 60 is never
            // displayed.
            btn_getcode.setText(time60 + "秒后重新获取");
            // At zero the inputs unlock, the timer stops and the button offers a new code.
            if (time60 <= 0) {
                textName.setEnabled(true);
                textPhone.setEnabled(true);
                cbIsRenter.setEnabled(true);
                btn_getcode.setEnabled(true);
                time.cancel();
                btn_getcode.setText("重新获取验证码");
            }
            return false;
        }
    });

    public static void start(Context context, OwnerHouse house) {
        Intent intent = new Intent(context, AddAssociatedUserActivity.class);
        intent.putExtra(EXTRA_HOUSE, house);
        context.startActivity(intent);
    }

    @Override
    public void onMessage(int whatCode, String message, Object dataObject, int action) {
        // A successful code request locks name, phone and role so the code stays tied to the
        // values that were submitted.
        if (action == GetAddHouseUserVerifyCode.request_code && whatCode == 1) {
            authData = (AddHouseUserAuthData) dataObject;
            btn_getcode.setEnabled(false);
            textName.setEnabled(false);
            textPhone.setEnabled(false);
            cbIsRenter.setEnabled(false);
            time60 = 60;
            // The timer is a daemon, so it does not keep the process alive. The first tick runs at
            // 0 ms and the rest follow every 1000 ms.
            time = new Timer(true);
            time.schedule(new TimeTick(timeHandler), 0, 1000);
        }

        if (action == AuthAddHouseUser.request_code && whatCode == 1) {
            FamilyInfo familyInfo = new FamilyInfo();
            familyInfo.setPhone(phone);
            familyInfo.setName(name);
            familyInfo.setHouseId(house.getHouseId());
            familyInfo.setOwnerId(authData.getOwnerId());
            // A checked renter box maps to utype 2, otherwise 1; the same mapping is sent to the
            // server in toAdd.
            familyInfo.setUtype(cbIsRenter.isChecked() ? 2 : 1);
            // Houses are matched by id, and every matching entry's account count goes up by one.
            for (OwnerHouse entry : HouseUserManager.getHouseList()) {
                if (entry.getHouseId() == house.getHouseId())
                    entry.setAccount(entry.getAccount() + 1);
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_FAMILY, familyInfo);
            // The caller receives RESULT_OK with the new FamilyInfo under EXTRA_FAMILY.
            setResult(RESULT_OK, data);
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // house is used without a null check here and in every request, so start must supply it.
        house = (OwnerHouse) getIntent().getSerializableExtra(EXTRA_HOUSE);
        ActivityHeaderBarTools.setHeaderBar(this, "新增人员", ActivityHeaderBarTools.HeaderBarButtonType.BACK, ActivityHeaderBarTools.HeaderBarButtonType.HIDE);
        tvHouse.setText(house.getHouseName());
    }

    /**
     * Only posts an empty message on each run; all counting lives in timeHandler.
     */
    class TimeTick extends TimerTask {
        Handler handler;

        public TimeTick(Handler h) {
            this.handler = h;
        }

        @Override
        public void run() {
            Message message = new Message();
            handler.sendMessage(message);
        }

    }

    /**
     * Both buttons share the name, phone and own-number checks before branching on the clicked id.
     */
    @Event({R.id.btn_ok, R.id.btn_getcode})
    private void toAdd(View v) {
        phone = textPhone.getText().toString().trim();
        name = textName.getText().toString().trim();

        if (name.length() == 0) {
            SolvirioApplication.getApplication().showMessage("请填写家属姓名！", false);
            return;
        }

        if (!ToolsRegex.isMobileNumber(phone)) {
            SolvirioApplication.getApplication().showMessage("请填写正确的手机号码！", false);
            return;
        }

        // The logged-in user's own phone cannot be added as a family member.
        if (LoginManager.getInstance().getPhone().equals(phone)) {
            SolvirioApplication.getApplication().showMessage("您的手机号码已经注册！", false);
            return;
        }

        FamilyInfo familyInfo = new FamilyInfo();
        familyInfo.setPhone(phone);
        familyInfo.setName(name);
        familyInfo.setUtype(cbIsRenter.isChecked() ? 2 : 1);
        familyInfo.setHouseId(house.getHouseId());


        switch (v.getId()) {
            case R.id.btn_ok:
                // Confirmation needs a successful code request first.
                if (authData == null) {
                    SolvirioApplication.getApplication().showMessage("请先获取验证码！", false);
                    return;
                }
                String code = textCode.getText().toString().trim();
                // The trimmed code must be exactly six characters long; its content is not checked
                // here.
                if (code.length() != 6) {
                    SolvirioApplication.getApplication().showMessage("请填写正确的手机验证码！", false);
                    return;
                }
                AuthAddHouseUser authAddHouseUser = new AuthAddHouseUser(this, authData.getOwnerId(), code, cbIsRenter.isChecked() ? 2 : 1);
                authAddHouseUser.toServer();
                break;

            case R.id.btn_getcode:
                // Clearing authData first keeps confirmation blocked until this new request
                // succeeds.
                authData = null;
                GetAddHouseUserVerifyCode authHouseUser = new GetAddHouseUserVerifyCode(this, familyInfo);
                authHouseUser.toServer();
                break;
        }
    }
}
