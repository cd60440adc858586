/*
 * Lists the logged-in user's family members, fetched from the server on a worker thread and bound
 * through a SimpleAdapter once the handler receives message 0. Tapping a row opens
 * AddMemberActivity with that member's number, and the add button opens it with no extras; both
 * use request code 2. When that activity returns with result code 3, 4 or 5, the list is cleared
 * and fetched again. Leaving by the back button or the back key clears the list and plays the
 * reverse slide animation.
 */
package com.valbeno.android.valbeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valbeno.android.valbeno.Tools.HTTPUntil;
import com.valbeno.android.valbeno.Tools.StatusBarUtils;
import com.valbeno.android.valbeno.data.User;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFamilyActivity extends Activity {
    /**
     * Row maps keyed member_Number, member_name, member_age and member_Nick. prepareData replaces
     * the list with a new one each time, and row positions index into it.
     */
    private List<Map<String, Object>> list;
    private SimpleAdapter adapter;
    private ListView family_member;
    private Handler handler;
    private Thread thread;
    /**
     * The shared Application object; its user name selects whose family is fetched.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_family);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.top_back);
        user = (User) this.getApplication();
        family_member = (ListView) findViewById(R.id.family_member);
        prepareData();      //初始化家庭成员数据
        family_member.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserFamilyActivity.this, AddMemberActivity.class);
                Bundle bundle = new Bundle();
                // member_Number is not displayed, but it is kept in the row map so the tapped
                // row's number can be passed on.
                bundle.putString("member_Number",list.get(position).get("member_Number").toString());
                intent.putExtras(bundle);
                // Request code 2; onActivityResult acts on the result code alone.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.set_right_in, R.anim.set_left_out);
            }
        });
        Button add = (Button)findViewById(R.id.family_button);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserFamilyActivity.this,AddMemberActivity.class);
                startActivityForResult(intent,2);
                overridePendingTransition(R.anim.set_right_in,R.anim.set_left_out);
            }
        });

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed below also clears the list, finishes and animates.
                list.clear();
                UserFamilyActivity.this.onBackPressed();
                UserFamilyActivity.this.finish();
                overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
            }
        });
    }

    private void load(){
        System.out.println("list"+list);
        // Only three keys are bound to views, and a fresh adapter is built on the current list at
        // each load.
        adapter=new SimpleAdapter(this,list,R.layout.activity_user_family_item,
                new String[]{"member_name","member_age","member_Nick"},new int[]{R.id.member_name,R.id.member_age,R.id.member_Nick});
        family_member.setAdapter(adapter);
    }
    // 初始化家庭成员数据
    private void prepareData() {
        // A new list rather than a clear: an existing adapter keeps the old list until load()
        // swaps in a new adapter.
        list = new ArrayList<>();
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 0 binds the list, 1 shows the no-data toast, and 2 shows the server-error
                    // toast.
                    case 0:
                        load();
                        break;
                    case 1:
                        Toast.makeText(UserFamilyActivity.this.getApplicationContext(), "暂无相关数据！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(UserFamilyActivity.this.getApplicationContext(), "服务器响应异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        };
        thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String configAction="api/Services/Farmily/List/"+URLEncoder.encode(user.getUsername());
                    String path=getResources().getString(R.string.base_service_url)+configAction;
                    System.out.println(path);
                    User[] family= (User[]) HTTPUntil.getArray(path,null,"GET",User.class);
                    // An empty array sends 1 and then still sends 0, so the toast appears and an
                    // empty list is bound.
                    if( family.length==0){
                        handler.sendEmptyMessage(1);
                    }else{
                        for(int i=0;i< family.length;i++){

                            HashMap<String, Object> map = new HashMap<>();
                            map.put("member_Number",family[i].getNumber());
                            map.put("member_name",family[i].getRealName());
                            map.put("member_age",family[i].getAge());
                            map.put("member_Nick",family[i].getNickName());
                            // Rows are added on the worker thread; the handler binds them when
                            // message 0 arrives.
                            list.add(map);
                        }
                    }
                    handler.sendEmptyMessage(0);
                }catch(ClassCastException cce) {
                    cce.printStackTrace();
                    handler.sendEmptyMessage(1);
                }catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        list.clear();
        UserFamilyActivity.this.finish();
        overridePendingTransition(R.anim.set_left_in,R.anim.set_right_out);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("______________________________99____" + resultCode);
        // Codes 3, 4 and 5 all refresh the same way; any other result code, including a cancel,
        // leaves the list as it is.
        switch (resultCode){
            case 3:
                System.out.println("8888888888888888888888888888888888");
                list.clear();
                prepareData();
                break;
            case 4:
                System.out.println("8888888888888888888888888888888888");
                list.clear();
                prepareData();
                break;
            case 5:
                System.out.println("8888888888888888888888888888888888");
                list.clear();
                prepareData();
                break;
        }
        // 3、4、5 清空了列表：先通知适配器，直到新数据载入
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
