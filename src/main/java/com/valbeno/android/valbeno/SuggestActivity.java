/*
 * Collects a written suggestion and checks it only locally. Empty text or text under six
 * characters gets a prompt toast, while longer text gets a thank-you toast and closes the screen;
 * the text is neither sent nor stored. Both the submit button and the back row close the screen
 * through onBackPressed with the same slide animation.
 */
package com.valbeno.android.valbeno;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.StatusBarUtils;

public class SuggestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_suggest);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.top_back);//修改状态栏颜色
        Button suggest = (Button)findViewById(R.id.suggest_button);
        final EditText user_suggest = (EditText)findViewById(R.id.user_suggest);
        suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks count every character, spaces included: an empty field gets the first
                // prompt, "abcde" (5) gets the second, and "abcdef" (6) passes.
                if(user_suggest.getText().toString().equals("")){
                    Toast.makeText(SuggestActivity.this.getBaseContext(),"请写出您的建议",Toast.LENGTH_LONG).show();
                }else if(user_suggest.getText().toString().length()<6){
                    Toast.makeText(SuggestActivity.this.getBaseContext(),"请尽可能的明确您的建议",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(SuggestActivity.this.getBaseContext(),"感谢您的建议",Toast.LENGTH_LONG).show();
                    // The screen closes only after a passing suggestion; on the two prompt cases
                    // the text stays for editing.
                    SuggestActivity.this.onBackPressed();
                    SuggestActivity.this.overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
                }
            }
        });
        LinearLayout back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the header's back row behaves like the system back
                // key.
                SuggestActivity.this.onBackPressed();
                SuggestActivity.this.overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity; the override then sets the exit animation.
        super.onBackPressed();
        SuggestActivity.this.overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
}
