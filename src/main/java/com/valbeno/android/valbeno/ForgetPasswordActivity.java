/*
 * Collects name, ID card number, phone and a new password, checks each field, and on success
 * writes them into the application-wide User object before going to LoginActivity. All four checks
 * run on every save click and each failing one shows its own toast, so several messages can queue
 * at once. Leaving by the back arrow, the cancel button or the system back key always opens
 * LoginActivity instead of returning to the previous screen.
 */
package com.valbeno.android.valbeno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.IDCardUtil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * The Application instance cast to User, so the values set here stay alive for the whole app
     * process and other screens can read them.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.top_back);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // onBackPressed already sets this same transition; the call is repeated after it.
                overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
            }
        });

        user = (User) getApplication();

        final EditText username = (EditText) findViewById(R.id.forget_username);
        final EditText userid = (EditText) findViewById(R.id.forget_userid);
        final EditText userphone = (EditText) findViewById(R.id.forget_userphone);
        final EditText password = (EditText) findViewById(R.id.forget_password);
        final EditText confirm = (EditText) findViewById(R.id.forget_confirm);

        Button save = (Button) findViewById(R.id.forget_passwordsave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean nameflg = false;
                boolean idflg = false;
                boolean passflg = false;
                boolean phoneflg = false;
                // A name counts as valid when it has at least two characters after trimming
                // surrounding spaces.
                if (username.getText().toString().trim().length() >= 2) {
                    nameflg = true;
                } else {
                    Toast.makeText(getBaseContext(), "用户名格式错误", Toast.LENGTH_SHORT).show();
                }
                Editable pass = password.getText();
                Editable con = confirm.getText();
                // Upper-cased before validation, so a lowercase letter in the number is checked as
                // uppercase, but the raw field text is what gets stored later.
                String id = userid.getText().toString().toUpperCase();
                List<String> isIDCard = IDCardUtil.validateIDNum(id);
                // A one-element list is treated as a failure whose single element is the message
                // to show; any other size, including empty, marks the ID as valid.
                if(isIDCard.size() == 1) {
                    Toast.makeText(getBaseContext(), isIDCard.get(0), Toast.LENGTH_SHORT).show();
                } else {
                    idflg = true;
                }
                // Length is checked first, so a short password reports only that error even when
                // the confirmation also differs.
                if(pass.length() < 6) {
                    Toast.makeText(getBaseContext() ,"密码不得小于六位", Toast.LENGTH_SHORT).show();
                } else if(!pass.toString().equals(con.toString())) {
                    Toast.makeText(getBaseContext() ,"两次密码输入不一致", Toast.LENGTH_SHORT).show();
                } else {
                    passflg = true;
                }
                // Requires exactly 11 digits, starting with 1 and then 3-9, since matches() tests
                // the whole text: "13812345678" passes, "12812345678" and "1381234567" fail.
                String p = "1[3-9]\\d{9}";
                Pattern pattern = Pattern.compile(p);
                Matcher m = pattern.matcher(userphone.getText());
                if(!m.matches()) {
                    Toast.makeText(getBaseContext(), "手机号码格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    phoneflg = true;
                }

                // Nothing is saved unless all four checks pass; on failure the screen stays open
                // with the entered values kept.
                if(phoneflg && nameflg && passflg && idflg) {
                    user.setUsername(username.getText().toString().trim());
                    user.setPhoneNo(userphone.getText().toString());
                    user.setPassword(password.getText().toString());
                    user.setIDCardNumber(userid.getText().toString());

                    Toast.makeText(getBaseContext() ,"修改成功", Toast.LENGTH_SHORT).show();
                    // Finished before starting LoginActivity, so this screen is removed from the
                    // back stack.
                    finish();
                    Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
                }

            }
        });


        Button cancel = (Button) findViewById(R.id.forget_passwordcancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }





    @Override
    public void onBackPressed() {
        // Does not call super; it opens a new LoginActivity and closes this screen, which is what
        // the back arrow and cancel button both rely on.
        Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.set_left_in, R.anim.set_right_out);
    }


}
