/*
 * Handles a withdrawal request. The caller passes a "balance" double in the intent extras, which
 * is displayed and used as the upper limit. Tapping the withdraw button checks that the amount and
 * account fields are filled, then tixian() opens a confirmation dialog; its OK button posts the
 * transfer only when 0 < amount ≤ balance. On success the server's status string appears in a
 * progress dialog, and after 500 ms the handler dismisses it, sets RESULT_CODE and finishes.
 * amount and accountto are captured at the withdraw tap and shared by the dialog and the request.
 */
package com.quaronia.hangjia.aty.expert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.MyToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TiXianAty extends Activity implements View.OnClickListener {

    private LinearLayout aty_tixian_back;
    private TextView aty_tixian_purse;
    private TextView aty_tixian_tixian;
    private RelativeLayout aty_tixian_bankcard;

    /**
     * Set once from the extras in onCreate and not refreshed here, so the limit checked in the
     * dialog is the value the caller passed.
     */
    private double balance;
    private EditText aty_tixan_et_money;
    private EditText aty_tixian_account;
    /**
     * Holds the confirmation dialog built in tixian(); the cancel button and both request
     * callbacks dismiss it, so they depend on it having been shown.
     */
    private AlertDialog dialog=null;
    /**
     * This is the trimmed text of the amount field as of the last withdraw tap; later edits go
     * unseen until the button is tapped again.
     */
    private String amount ;
    private String accountto;

    private MyToast toast ;
    private ProgressDialog pd ;

    /**
     * Delivered to the caller through setResult when the status dialog closes.
     */
    final  int RESULT_CODE = 101 ;
    final  int REQUEST_CODE = 1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_tixian);
        toast = new MyToast(this);
        // The caller must start this activity with extras; a missing "balance" key yields 0.0,
        // which makes every amount fail the balance check.
        balance = getIntent().getExtras().getDouble("balance");
        getView();
    }

    private void getView() {
        aty_tixian_back = (LinearLayout) findViewById(R.id.aty_tixian_back);
        aty_tixian_back.setOnClickListener(this);
        aty_tixian_bankcard = (RelativeLayout) findViewById(R.id.aty_tixian_bankcard);
        aty_tixian_bankcard.setOnClickListener(this);
        aty_tixian_account = (EditText) findViewById(R.id.aty_tixian_account);
        aty_tixian_tixian = (TextView) findViewById(R.id.aty_tixian_tixian);
        aty_tixian_tixian.setOnClickListener(this);
        aty_tixian_purse = (TextView) findViewById(R.id.aty_tixian_purse);
        aty_tixan_et_money = (EditText) findViewById(R.id.aty_tixan_et_money);
        // Concatenation uses Double's default formatting, so 12.5 shows as "12.5", not "12.50".
        aty_tixian_purse.setText(""+balance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.aty_tixian_back:
            finish();
            break;
        case R.id.aty_tixian_tixian:
            amount = aty_tixan_et_money.getText().toString()
                    .trim();
            accountto = aty_tixian_account.getText().toString().trim();
            // Only emptiness is checked here; whether the amount is numeric and within the balance
            // is checked in the dialog's OK handler.
            if(!TextUtils.isEmpty(amount)){
                if (!TextUtils.isEmpty(accountto)) {
                    tixian();
                }else {
                    toast.show("请输入支付宝账户", Toast.LENGTH_LONG);
                }

            }else {
                toast.show("请输入提现金额", Toast.LENGTH_LONG);
            }
            break;
        default:
            break;
        }

    }

    private void tixian() {
        View view = getLayoutInflater().inflate(
                R.layout.dialog_aty_tixian, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        TextView dialog_aty_tixian_money = (TextView) view.findViewById(R.id.dialog_aty_tixian_money);
        // Falls back to 0.00 for an empty or null amount; when reached from onClick, amount always
        // holds text.
        if (!"".equals(amount)&&amount!=null) {
            dialog_aty_tixian_money.setText("\u00A5"+amount);
        }else {
            dialog_aty_tixian_money.setText("\u00A5"+"0.00");
        }
        TextView dialog_aty_tixian_bankcard = (TextView) view.findViewById(R.id.dialog_aty_tixian_bankcard);
        // The account is read from the field again, which matches accountto unless the text
        // changed in between.
        dialog_aty_tixian_bankcard.setText(aty_tixian_account.getText().toString().trim());
        LinearLayout dialog_aty_tixian_cancel = (LinearLayout)view.findViewById(R.id.dialog_aty_tixian_cancel);
        LinearLayout dialog_aty_tixian_ok = (LinearLayout)view.findViewById(R.id.dialog_aty_tixian_ok);

        dialog_aty_tixian_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog_aty_tixian_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double amoun ;
                // A non-numeric entry such as "12a" throws here and shows the amount prompt again
                // while the dialog stays open.
                try {
                    amoun = Double.parseDouble(amount) ;
                } catch (NumberFormatException e) {
                    toast.show("请输入提现金额", Toast.LENGTH_LONG);
                    return;
                }
                // For example, with a balance of 100, an amount of 100 passes while 100.01 or 0 is
                // rejected; when the balance is zero, every amount is rejected.
                if (0<amoun&&amoun<=balance&&balance>0) {
                    visitRUL();
                }else {
                    toast.show("余额不足", 10);
                }
            }
        });
        builder.create();

        // show() both creates and displays the dialog, and the returned instance is kept for the
        // cancel button and the request callbacks.
        dialog = builder.show();

    }

    private void visitRUL() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The trimmed text is sent as typed rather than the parsed double, so "50.0" and "50"
        // reach the server as different strings.
        params.addBodyParameter("amount", ""+amount);
        params.addBodyParameter("accountto", ""+accountto);
        params.addBodyParameter(" name", "name");
        // Unlike SkillManageAty, which reads the userid from preferences, this takes it from the
        // application's shared data.
        params.addBodyParameter("userid", ((MyApplication)getApplication()).getAppData().getUserid());
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.service.example:8080/hjIf/user/transfermoney.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The confirmation dialog is closed before parsing, so it is gone even if
                        // the body cannot be parsed.
                        dialog.dismiss();
                        String json = responseInfo.result ;
                        try {
                            JSONTokener jsonParser = new JSONTokener(json);
                            // The body must be a JSON object, or this cast throws; a missing
                            // "status" key throws JSONException, which is only logged, leaving the
                            // screen open.
                            JSONObject person = (JSONObject) jsonParser.nextValue();
                            String status = person.getString("status");
                            if (!TextUtils.isEmpty(status)) {
                                // Any non-empty status text is shown the same way and leads to the
                                // same result code.
                                pd = ProgressDialog.show(TiXianAty.this, null, status);
                                // handleMessage does not examine the message code; the 500 ms
                                // delay keeps the status visible before the screen closes.
                                handler.sendEmptyMessageDelayed(99, 500);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        toast.show("请检查网络",Toast.LENGTH_LONG);
                        dialog.dismiss();
                    }
                });
    }

    // Closes the status dialog and returns to the caller with the result code
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // pd is assigned in onSuccess just before this message is scheduled, so it is set
            // whenever this runs.
            pd.dismiss();
            Intent intent = new Intent() ;
            setResult(RESULT_CODE,intent);
            TiXianAty.this.finish();
            finish();
        }


    };
}
