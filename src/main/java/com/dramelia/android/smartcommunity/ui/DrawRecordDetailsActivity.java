/*
 * Shows one draw record passed in the launching Intent: prize level, product name, product images
 * and, for product type "1", an address form that is loaded from and saved to the server. onCreate
 * checks the extra, then runs initView, showData and getUserAddress in that order. showData sets
 * intentType, which the list button reads later to choose CouponActivity or WebPageActivity. The
 * submit button validates the three fields before sendUserAddress posts them with the id held in
 * addressInfo. A reply whose message contains a fixed success word reloads the form through
 * getUserAddress.
 */
package com.dramelia.android.smartcommunity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.api.GetUserAddressInfoApi;
import com.dramelia.android.smartcommunity.server.api.SendPersonAddressInfoApi;
import com.dramelia.android.smartcommunity.server.models.DrawOverInfo;
import com.dramelia.android.smartcommunity.server.models.PersonAddressInfo;
import com.dramelia.android.smartcommunity.utils.StatusBarUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_draw_record_details)
public class DrawRecordDetailsActivity extends Activity {

    @ViewInject(R.id.draw_level)
    private TextView draw_level;
    @ViewInject(R.id.draw_name)
    private TextView draw_name;
    @ViewInject(R.id.draw_num)
    private TextView draw_num;

    @ViewInject(R.id.goods_img_layout)
    private LinearLayout goods_img_layout;
    @ViewInject(R.id.address_layout)
    private LinearLayout address_layout;

    @ViewInject(R.id.edit_person_name)
    private EditText edit_person_name;
    @ViewInject(R.id.edit_person_phone)
    private EditText edit_person_phone;
    @ViewInject(R.id.edit_person_address)
    private EditText edit_person_address;

    @ViewInject(R.id.submit_btn)
    private Button submit_btn;
    @ViewInject(R.id.look_coupon_list)
    private Button look_list;

    @ViewInject(R.id.avi)
    private AVLoadingIndicatorView loadingView;
    @ViewInject(R.id.maskview)
    private View maskview;

    /**
     * Set only in onCreate from the Intent extra; showData reads it, and it runs only after both
     * checks there pass.
     */
    private DrawOverInfo.Record record;

    /**
     * The default 1 matches neither branch of the list-button click, so that button does nothing
     * until showData sets 0 or 2.
     */
    private int intentType = 1;//0购物券 2优惠券

    /**
     * The extra key "info" must match the key onCreate reads, or the activity toasts and closes at
     * once.
     */
    public static void start(Context context, DrawOverInfo.Record record) {
        Intent starter = new Intent(context, DrawRecordDetailsActivity.class);
        starter.putExtra("info", record);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        // A missing extra and an extra of another type both toast and finish, so no later method
        // runs with a null record.
        if (getIntent() != null && getIntent().getSerializableExtra("info") != null) {
            if (getIntent().getSerializableExtra("info") instanceof DrawOverInfo.Record) {
                record = (DrawOverInfo.Record) getIntent().getSerializableExtra("info");
                initView();
                showData();
                getUserAddress();
            } else {
                AppUtils.toast("未知数据");
                finish();
            }
        } else {
            AppUtils.toast("未获取到详情数据");
            finish();
        }
    }

    private void initView() {
        draw_level = findViewById(R.id.draw_level);
        draw_name = findViewById(R.id.draw_name);
        draw_num = findViewById(R.id.draw_num);
        edit_person_name = findViewById(R.id.edit_person_name);
        edit_person_phone = findViewById(R.id.edit_person_phone);
        edit_person_address = findViewById(R.id.edit_person_address);
        submit_btn = findViewById(R.id.submit_btn);
        goods_img_layout = findViewById(R.id.goods_img_layout);
    }

    @Event(value = {R.id.activity_back_view, R.id.look_coupon_list, R.id.submit_btn})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.activity_back_view:
                finish();
                break;
            case R.id.look_coupon_list:
                // intentType 2 opens the coupon list with argument 2, and 0 opens the web page
                // with argument 1; any other value does nothing.
                if (intentType == 2) {
                    CouponActivity.start(DrawRecordDetailsActivity.this, 2);
                } else if (intentType == 0){
                    WebPageActivity.start(DrawRecordDetailsActivity.this, 1);
                }
                break;
            case R.id.submit_btn:
                //提交用户填写的地址信息
                if (TextUtils.isEmpty(edit_person_name.getText().toString())) {
                    AppUtils.toast("请输入收件人姓名!");
                    break;
                }
                if (TextUtils.isEmpty(edit_person_phone.getText().toString())) {
                    AppUtils.toast("请输入收件人联系电话!");
                    break;
                }
                if (!isPhone(edit_person_phone.getText().toString())) {
                    AppUtils.toast("请输入正确的联系电话号码!");
                    break;
                }
                if (TextUtils.isEmpty(edit_person_address.getText().toString())) {
                    AppUtils.toast("请输入收件地址!");
                    break;
                }
                sendUserAddress();
                break;
        }
    }

    private void showData() {
        //抽奖等级名称
        draw_level.setText(record.getLuckRuleName());
        //中奖笔数 默认1
        draw_num.setText("1");
        //中奖产品名称
        draw_name.setText(record.getLuckRuleProductName());


        // Type "1" shows the address form. "2" and "0" hide it, show the list button and record
        // the type in intentType. Null, empty or any other value hides both.
        if (!TextUtils.isEmpty(record.getProductType())  && record.getProductType().equals("1")) {
            address_layout.setVisibility(View.VISIBLE);
        } else {
            // 0购物券1实物2优惠券
            address_layout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(record.getProductType()) && record.getProductType().equals("2")) {
                intentType = 2;
                look_list.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(record.getProductType()) && record.getProductType().equals("0")) {
                intentType = 0;
                look_list.setVisibility(View.VISIBLE);
            } else {
                look_list.setVisibility(View.GONE);
            }
        }
        // The URL field may hold several comma-separated URLs. Only entries starting with "http"
        // get an image row, so a value "x,y" where only x starts with "http" adds one row.
        if (!TextUtils.isEmpty(record.getProductUrl())) {
            List<String> url = new ArrayList<>();
            if (record.getProductUrl().contains(",")) {
                String[] pics = record.getProductUrl().split(",");
                url.addAll(Arrays.asList(pics));
            } else {
                url.add(record.getProductUrl());
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < url.size(); i++) {
                if (url.get(i).startsWith("http")) {
                    String pushUrl = url.get(i);
                    // Each URL gets its own inflated item view, loaded by Glide, and is appended
                    // in list order to goods_img_layout.
                    View itemView = inflater.inflate(R.layout.item_draw_img, null);
                    ImageView drawImg = itemView.findViewById(R.id.draw_img);
                    Glide.with(DrawRecordDetailsActivity.this).load(pushUrl).into(drawImg);
                    drawImg.setOnClickListener(v -> {
                    });
                    goods_img_layout.addView(itemView);
                }
            }
        }
    }

    /**
     * Stays null until a lookup returns at least one record; sendUserAddress sends its id, or an
     * empty string while it is null or has no id.
     */
    private PersonAddressInfo.Records addressInfo;
    //搜索用户收件地址
    private void getUserAddress() {
        showLoading(true);
        // The loading mask is hidden on every response. Only the first address record of a
        // successful reply fills the form, and an empty result leaves whatever the user typed.
        new GetUserAddressInfoApi((code, message, data, extra) -> {
            showLoading(false);
          if (code == 1 && data != null) {
              PersonAddressInfo info = (PersonAddressInfo) data;
              if (info.getRecords() != null && info.getRecords().size() > 0) {
                  addressInfo = info.getRecords().get(0);
                  setAddressInfo();
              }
          }
        }).toServer();
    }

    //上传用户收件信息
    private void sendUserAddress() {
        showLoading(true);
        // The id is empty when no address has been loaded, so the request then carries only the
        // typed fields.
        String addressId = "";
        if (addressInfo != null && !TextUtils.isEmpty(addressInfo.getId())) {
          addressId  = addressInfo.getId();
        }
        new SendPersonAddressInfoApi(addressId, edit_person_name.getText().toString(), edit_person_phone.getText().toString(), edit_person_address.getText().toString(),
                (code, message, data, extra) -> {
                    showLoading(false);
                    AppUtils.toast(message);
                    // Success is judged from the message text, not the code. On success the form
                    // is reloaded from the server, which overwrites the fields with the first
                    // returned record.
                    if (message.contains("成功")) {
                        //刷新用户填写数据
                        getUserAddress();
                    }
                }).toServer();
    }

    /**
     * Called only after addressInfo has been set from a non-empty result, so it is never null
     * here.
     */
    private void setAddressInfo() {
        edit_person_address.setText(addressInfo.getRecAddress());
        edit_person_name.setText(addressInfo.getRecUserName());
        edit_person_phone.setText(addressInfo.getRecPhone());
    }

    /**
     * Mask and spinner switch together. Both requests show them before sending and hide them in
     * their callbacks.
     */
    public void showLoading(boolean show) {
        if (show) {
            maskview.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            maskview.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Any string whose length is not 11 fails at once. Otherwise it must be a 1, then a digit from
     * 3 to 9, then nine more digits, so an 11-digit string starting "12" fails.
     */
    public boolean isPhone(String phone) {
        if (phone.length() != 11) {
            return false;
        } else {
            Pattern p = Pattern
                    .compile("^1[3456789]\\d{9}$");
            Matcher m = p.matcher(phone);
            return m.matches();
        }
    }
}
