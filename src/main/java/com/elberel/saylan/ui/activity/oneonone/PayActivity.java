package com.elberel.saylan.ui.activity.oneonone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.elberel.saylan.R;
import com.elberel.saylan.common.event.AlipayEvent;
import com.elberel.saylan.common.manager.EventBusManager;
import com.elberel.saylan.netbusiness.PayNetManager;
import com.elberel.saylan.netbusiness.ResponseHandler;
import com.elberel.saylan.netbusiness.filter.HeaderException;
import com.elberel.saylan.ui.activity.base.BaseActivity;
import com.elberel.saylan.ui.dialog.PaySuccessDialog;
import com.elberel.saylan.ui.inject.ViewInject;

/**
 * 充值: the user picks an amount and a payment way (WeChat pay or Alipay) and the top-up is asked
 * of the server through PayNetManager. The balance only changes when the server answers that the
 * top-up was paid ({"success":true}); any other answer is shown as not paid.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.rg_amount)
    private RadioGroup rg_amount;
    @ViewInject(id = R.id.rg_pay_way)
    private RadioGroup rg_pay_way;
    @ViewInject(id = R.id.tv_pay_result)
    private TextView tv_pay_result;
    @ViewInject(id = R.id.bt_pay)
    private Button bt_pay;

    public static void openThis(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, PayActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar(toolbar, tv_title, getString(R.string.pay_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pay:
                pay();
                break;
        }
    }

    /**
     * Amount of the checked option in cents (balance and prices are kept in cents).
     */
    private int getAmount() {
        // Any id not listed falls through to 5000, including -1 when no amount is checked. For
        // example, 100 maps to 10000 cents.
        switch (rg_amount.getCheckedRadioButtonId()) {
            case R.id.rb_amount_100:
                return 10000;
            case R.id.rb_amount_200:
                return 20000;
            case R.id.rb_amount_500:
                return 50000;
            default: // rb_amount_50
                return 5000;
        }
    }

    private void pay() {
        int amount = getAmount();
        // Clears the previous result before a new attempt.
        tv_pay_result.setText("");
        showLoading(true);
        // Both payment ways share this handler. A header error or a network failure is reported as
        // not paid.
        ResponseHandler<String> handler = new ResponseHandler<String>() {
            @Override
            public void onSuccess(String responseString, HeaderException e) {
                showLoading(false);
                if (e != null) {
                    showToast(e.getErrorMsg());
                    tv_pay_result.setText(R.string.pay_result_not_paid);
                } else if (isPaid(responseString)) {
                    showPaid();
                } else {
                    showNotPaid();
                }
            }

            @Override
            public void onFailue() {
                showLoading(false);
                showToast(R.string.tx_net_exception);
                tv_pay_result.setText(R.string.pay_result_not_paid);
            }
        };
        // WeChat pay is checked by default
        if (rg_pay_way.getCheckedRadioButtonId() == R.id.rb_alipay) {
            // Alipay only when rb_alipay is checked; every other state, including none checked,
            // uses WeChat pay.
            PayNetManager.alcreate(this, amount, handler);
        } else {
            PayNetManager.wxpay(this, amount, handler);
        }
    }

    /**
     * The top-up is paid only when the answer is a JSON object with "success" true.
     */
    private boolean isPaid(String responseString) {
        if (responseString == null) {
            return false;
        }
        JsonElement answer;
        try {
            answer = new JsonParser().parse(responseString);
        } catch (JsonParseException e) {
            // not a JSON answer
            return false;
        }
        if (!answer.isJsonObject()) {
            return false;
        }
        JsonObject jo = answer.getAsJsonObject();
        // Gson's getAsBoolean also accepts the string "true" but treats 1 as false. A missing
        // "success" key means not paid.
        return jo.has("success") && jo.get("success").getAsBoolean();
    }

    /**
     * Posted after either payment way is paid, not only Alipay.
     */
    private void showPaid() {
        tv_pay_result.setText(R.string.pay_result_paid);
        // the wallet reloads to show the new balance
        EventBusManager.getInstance().getGlobaEventBus().post(new AlipayEvent());
        new PaySuccessDialog().show(getFragmentManager(), "PaySuccessDialog");
    }

    /**
     * Shown both as the result text and as a toast.
     */
    private void showNotPaid() {
        tv_pay_result.setText(R.string.pay_result_not_paid);
        showToast(R.string.pay_result_not_paid);
    }
}
