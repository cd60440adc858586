/*
 * Drives the account screens end to end under Robolectric against StandInServer. Each test starts
 * screens with Screens.start, follows the Intent a screen last launched with next, and waits for
 * asynchronous server replies with until and untilToast. Server state lives in
 * StandInServer.members, which all tests share, so every test that changes a member first creates
 * its own member with a name unique to the run. reload hands each AddMemberActivity result code
 * back to UserFamilyActivity by hand, and then waits for the list to refill.
 */
package com.valbeno.android.valbeno;

import static com.valbeno.android.valbeno.Screens.next;
import static com.valbeno.android.valbeno.Screens.start;
import static com.valbeno.android.valbeno.Screens.until;
import static com.valbeno.android.valbeno.Screens.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valbeno.android.valbeno.Tools.CodeUtil;
import com.valbeno.android.valbeno.data.User;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import standin.StandInServer;

/** Issue 6, the account: log in, register, passwords, profile, family members, settings, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The clock's last six decimal digits written in base 36, which keeps names short and
     * different between runs; for example, milliseconds ending in 123456 give "2n9c".
     */
    private static final String RUN = Long.toString(System.currentTimeMillis() % 1000000, 36);
    /**
     * fresh() increments this, so each name within a run is unique; it is static, so the numbering
     * carries across the tests of the class.
     */
    private static int count;
    /** The Intent that the family list last started for a row. */
    private static Intent opened;

    /**
     * Runs once before all tests, so every test talks to the same server and the same members map;
     * isolation comes from fresh members, not from resets.
     */
    @BeforeClass
    public static void server() {
        Screens.server();
    }

    @Test
    public void logIn() throws Exception {
        // A member of its own, so the RealName and MobileNo set below cannot leak into other
        // tests.
        String name = member("pass1234");
        StandInServer.members.get(name).put("RealName", "赵大爷").put("MobileNo", "13600000001");
        assertEquals("登陆成功！", logInThrough(name, "pass1234"));
        // The app keeps the logged-in profile on its Application object, which is cast to User.
        User user = (User) RuntimeEnvironment.getApplication();
        assertEquals("赵大爷", user.getRealName());
        assertEquals("13600000001", user.getMobileNo());
        // The name, password and token are remembered in the "userinfo" preferences because the
        // remember box starts checked; logInThrough asserts that it does.
        SharedPreferences pre = prefs();
        assertEquals(name, pre.getString("login_name", ""));
        assertEquals("pass1234", pre.getString("login_password", ""));
        assertFalse(pre.getString("AccessToken", "").isEmpty());
        assertTrue(pre.getBoolean("autologin", false));
    }

    @Test
    public void logInRefusesWrongPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // With both fields empty, the click must stop at the client-side name check and show a
        // toast at once, with no wait.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        assertEquals("用户名或密码错误，请重新尝试！", logInThrough("zhangsan", "654321"));
        // A refused login must leave no remembered name behind.
        assertEquals("", prefs().getString("login_name", ""));
    }

    @Test
    public void register() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_register).performClick();
        // next(login) returns the Intent that the register link started, so the screen opens as
        // the app would open it.
        RegisterActivity screen = start(RegisterActivity.class, next(login));
        String name = fresh();
        leaveName(screen, name);
        text(screen, R.id.register_password, "secret99");
        text(screen, R.id.register_confirm, "secret99");
        text(screen, R.id.register_phone, "19712345678");
        ((RadioButton) screen.findViewById(R.id.RGSsex_woman)).setChecked(true);
        // Appending a character makes the code wrong, so this first click must be refused.
        text(screen, R.id.register_verification, CodeUtil.getInstance().getCode() + "1");
        screen.findViewById(R.id.register).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The lower-cased code is accepted, so the code check ignores case.
        text(screen, R.id.register_verification, CodeUtil.getInstance().getCode().toLowerCase());
        screen.findViewById(R.id.register).performClick();
        // Registration is a server round trip, so the test waits for the toast rather than reading
        // it right after the click.
        untilToast("注册成功！");
        Intent tab = next(screen);
        assertEquals(TabXMLActivity.class.getName(), tab.getComponent().getClassName());
        // Registration ends on the tab host with the Login extra set and the credentials
        // remembered, just as after a login.
        assertTrue(tab.getBooleanExtra("Login", false));
        assertEquals(name, prefs().getString("login_name", ""));
        assertEquals("secret99", prefs().getString("login_password", ""));
        JSONObject m = StandInServer.members.get(name);
        assertEquals("secret99", m.getString("Password"));
        assertEquals("19712345678", m.getString("MobileNo"));
        // The checked woman radio button reaches the server as the gender name 女.
        assertEquals("女", m.getString("GenderName"));
        // The new password then works on the real login screen.
        assertEquals("登陆成功！", logInThrough(name, "secret99"));
    }

    @Test
    public void registerRefusesTakenName() throws Exception {
        RegisterActivity screen = start(RegisterActivity.class, null);
        // zhangsan already exists on the server; leaving the name field starts the check that
        // marks it.
        leaveName(screen, "zhangsan");
        // The name check answers asynchronously, and register_message turns visible when the name
        // is taken.
        until("the name marked taken", () -> screen.findViewById(R.id.register_message).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.register).performClick();
        // Once the name is marked taken, the click is refused locally and the toast shows at once.
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordChecksIdNumber() throws Exception {
        ForgetPasswordActivity screen = start(ForgetPasswordActivity.class, null);
        text(screen, R.id.forget_username, "zhangsan");
        // This ID number is rejected as invalid, while the one ending in 0 below is accepted.
        text(screen, R.id.forget_userid, "410402195801011231");
        text(screen, R.id.forget_userphone, "16800000001");
        text(screen, R.id.forget_password, "abcdef");
        text(screen, R.id.forget_confirm, "abcdef");
        screen.findViewById(R.id.forget_passwordsave).performClick();
        assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
        // A refused reset starts no screen, so next returns null.
        assertEquals(null, next(screen));
        text(screen, R.id.forget_userid, "410402195801011230");
        screen.findViewById(R.id.forget_passwordsave).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful reset sends the user back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void changePassword() throws Exception {
        String name = member("oldpass1");
        // Logging in first gives RevisePasswordActivity a user name to show and send.
        Screens.logIn(name, "oldpass1");
        // A wrong old password: the server's refusal is shown and nothing changes.
        RevisePasswordActivity wrong = start(RevisePasswordActivity.class, null);
        text(wrong, R.id.revise_oldpassword, "wrong99");
        text(wrong, R.id.revise_password, "newpass2");
        text(wrong, R.id.revise_confirm, "newpass2");
        wrong.findViewById(R.id.revise_passwordsave).performClick();
        untilToast("原密码错误");
        // After the refusal, the password stored on the server is unchanged.
        assertEquals("oldpass1", StandInServer.members.get(name).getString("Password"));
        ControlActivity control = start(ControlActivity.class, null);
        // The second attempt enters from the settings screen, which also checks that navigation.
        control.findViewById(R.id.setting_password).performClick();
        RevisePasswordActivity screen = start(RevisePasswordActivity.class, next(control));
        assertEquals(name, ((TextView) screen.findViewById(R.id.revise_username)).getText().toString());
        text(screen, R.id.revise_oldpassword, "oldpass1");
        text(screen, R.id.revise_password, "newpass2");
        text(screen, R.id.revise_confirm, "newpass2");
        screen.findViewById(R.id.revise_passwordsave).performClick();
        untilToast("修改成功");
        // Success updates both the remembered password and the server's copy, and the old password
        // stops working.
        assertEquals("newpass2", prefs().getString("login_password", ""));
        assertEquals("newpass2", StandInServer.members.get(name).getString("Password"));
        assertEquals("用户名或密码错误，请重新尝试！", logInThrough(name, "oldpass1"));
    }

    @Test
    public void editProfile() throws Exception {
        String name = member("pass1234");
        // The birthday is given in server form, so the screen's conversion to its display form can
        // be checked.
        StandInServer.members.get(name).put("Birthday", "1950-06-01T00:00:00");
        Screens.logIn(name, "pass1234");
        PersonActivity person = start(PersonActivity.class, null);
        person.findViewById(R.id.setting_userinfo).performClick();
        UserInfoActivity screen = start(UserInfoActivity.class, next(person));
        EditText birthday = screen.findViewById(R.id.userinfo_age);
        // 1950-06-01T00:00:00 must appear as 1950年06月01日 once the profile has loaded.
        until("the profile loaded", () -> birthday.getText().toString().equals("1950年06月01日"));
        text(screen, R.id.userinfo_name, "王秀兰");
        text(screen, R.id.userinfo_phone, "19912345678");
        // The lower-case x is saved upper-case, as the IDCardNumber assertion below shows.
        text(screen, R.id.userinfo_id, "11010519491231002x");
        // DatePicker months are zero-based, so 11 means December, which gives 1949年12月31日.
        pickDate(birthday, 1949, 11, 31);
        assertEquals("1949年12月31日", birthday.getText().toString());
        screen.findViewById(R.id.revise_save).performClick();
        untilToast("修改成功");
        JSONObject m = StandInServer.members.get(name);
        assertEquals("王秀兰", m.getString("RealName"));
        assertEquals("19912345678", m.getString("MobileNo"));
        assertEquals("11010519491231002X", m.getString("IDCardNumber"));
        // The date goes back to the server in the same form it was read in.
        assertEquals("1949-12-31T00:00:00", m.getString("Birthday"));
        assertEquals("王秀兰", ((User) RuntimeEnvironment.getApplication()).getRealName());

        // A save that the server refuses is reported as a failure.
        UserInfoActivity again = start(UserInfoActivity.class, null);
        EditText loaded = again.findViewById(R.id.userinfo_age);
        until("the profile loaded again", () -> loaded.getText().toString().equals("1949年12月31日"));
        // Removing the member makes the server refuse the save that follows.
        StandInServer.members.remove(name);
        again.findViewById(R.id.revise_save).performClick();
        untilToast("服务器响应异常，请稍后重试！");
    }

    @Test
    public void familyMembers() throws Exception {
        String name = member("pass1234");
        Screens.logIn(name, "pass1234");
        PersonActivity person = start(PersonActivity.class, null);
        person.findViewById(R.id.person_family).performClick();
        UserFamilyActivity family = start(UserFamilyActivity.class, next(person));
        ListView list = family.findViewById(R.id.family_member);
        // The adapter is set once the empty reply arrives, and an empty list also shows the toast
        // 暂无相关数据！.
        until("the empty list", () -> list.getAdapter() != null);
        assertEquals("暂无相关数据！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        // Add
        family.findViewById(R.id.family_button).performClick();
        Intent open = next(family);
        AddMemberActivity add = start(AddMemberActivity.class, open);
        text(add, R.id.addmember_name, "李桂兰");
        text(add, R.id.addmember_ID, "410402197001010028");
        ((RadioButton) add.findViewById(R.id.AMsex_woman)).setChecked(true);
        text(add, R.id.addmember_age, "56");
        text(add, R.id.addmember_phone, "16611112222");
        text(add, R.id.addmember_relative, "母亲");
        // Month 2 is March because months are zero-based, so the edit screen later shows
        // 1956年03月08日.
        pickDate(add.findViewById(R.id.UserFamilyDateTime), 1956, 2, 8);
        add.findViewById(R.id.addmember_done).performClick();
        untilToast("添加成功");
        // Result code 5 marks an add; 3 marks an edit and 4 a delete below, and reload plays each
        // one back to the list.
        assertEquals(5, shadowOf(add).getResultCode());
        // With 1 expected row, reload returns that row as a Map.
        Map<?, ?> row = reload(family, open, 5, 1);
        assertEquals("李桂兰", row.get("member_name"));
        // member_age holds the integer 56, not the typed text.
        assertEquals(56, row.get("member_age"));

        // The same phone again: the server refuses, and the list is given no result to reload on.
        AddMemberActivity twice = start(AddMemberActivity.class, open);
        text(twice, R.id.addmember_name, "李桂芝");
        text(twice, R.id.addmember_ID, "410402197001010028");
        text(twice, R.id.addmember_age, "56");
        text(twice, R.id.addmember_phone, "16611112222");
        twice.findViewById(R.id.addmember_done).performClick();
        untilToast("录入的手机号已存在，请更换！");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(twice).getResultCode());

        // Open and change
        AddMemberActivity edit = openRow(family);
        // The edit screen is filled from the server with the saved ID, date and gender.
        assertEquals("410402197001010028", ((EditText) edit.findViewById(R.id.addmember_ID)).getText().toString());
        assertEquals("1956年03月08日", ((EditText) edit.findViewById(R.id.UserFamilyDateTime)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.AMsex_woman)).isChecked());
        text(edit, R.id.addmember_relative, "妈妈");
        edit.findViewById(R.id.addmember_done).performClick();
        untilToast("修改成功");
        assertEquals(3, shadowOf(edit).getResultCode());
        // The relative's text field is stored in the row as member_Nick.
        assertEquals("妈妈", reload(family, opened, 3, 1).get("member_Nick"));

        // Delete
        AddMemberActivity delete = openRow(family);
        delete.findViewById(R.id.addmember_cancel).performClick();
        untilToast("删除成功");
        assertEquals(4, shadowOf(delete).getResultCode());
        // With 0 expected rows, reload returns null, and the empty-list toast shows again.
        reload(family, opened, 4, 0);
        assertEquals("暂无相关数据！", ShadowToast.getTextOfLatestToast());

        // Deleting it again: the server refuses, and no result is given.
        AddMemberActivity gone = start(AddMemberActivity.class, opened);
        // Loading the deleted member fails first, but the screen still offers delete.
        untilToast("获取亲属信息失败");
        gone.findViewById(R.id.addmember_cancel).performClick();
        untilToast("亲属不存在");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gone).getResultCode());
    }

    @Test
    public void settingsCacheAndLogOut() throws Exception {
        String name = member("pass1234");
        Screens.logIn(name, "pass1234");
        Context app = RuntimeEnvironment.getApplication();
        // A 2048-byte file in the cache directory should show as 2.0KB, because 2048 / 1024 = 2.0.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "pictures.tmp"))) {
            out.write(new byte[2048]);
        }
        ControlActivity control = start(ControlActivity.class, null);
        TextView size = control.findViewById(R.id.setting_cachesize);
        assertEquals("2.0KB", size.getText().toString());
        control.findViewById(R.id.setting_clear).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // After clearing, the cache size reads 0.0Byte.
        assertEquals("0.0Byte", size.getText().toString());
        control.findViewById(R.id.setting_adddevice).performClick();
        assertEquals(AddDeviceActivity.class.getName(), next(control).getComponent().getClassName());

        control.findViewById(R.id.login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // The confirm dialog's yes button is what logs out; the log-out button only opens the
        // dialog.
        confirm.findViewById(R.id.yes).performClick();
        untilToast("退出成功！");
        assertEquals(TabXMLActivity.class.getName(), next(control).getComponent().getClassName());
        // Logging out clears both the remembered name and the Application's user name, and
        // PersonActivity then shows its logged-out view.
        assertEquals("", prefs().getString("login_name", ""));
        assertEquals("", ((User) app).getUsername());
        PersonActivity person = start(PersonActivity.class, null);
        assertEquals(View.VISIBLE, person.findViewById(R.id.user_unLogin).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.user_login).getVisibility());
    }

    @Test
    public void feedback() throws Exception {
        // No one is logged in here, so the log-out button is hidden.
        ControlActivity control = start(ControlActivity.class, null);
        assertEquals(View.GONE, control.findViewById(R.id.login_out).getVisibility());
        control.findViewById(R.id.suggest).performClick();
        SuggestActivity screen = start(SuggestActivity.class, next(control));
        Button send = screen.findViewById(R.id.suggest_button);
        send.performClick();
        // An empty suggestion and, below, a short one are both refused and the screen stays open;
        // only the longer text is accepted and closes it.
        assertEquals("请写出您的建议", ShadowToast.getTextOfLatestToast());
        text(screen, R.id.user_suggest, "字太小");
        send.performClick();
        assertEquals("请尽可能的明确您的建议", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        text(screen, R.id.user_suggest, "希望首页的字再大一些");
        send.performClick();
        assertEquals("感谢您的建议", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    // ---- helpers ----

    private static String fresh() {
        // Names are "a6u" followed by RUN and the counter, for example a6u2n9c0 and then a6u2n9c1.
        return "a6u" + RUN + (count++);
    }

    /** A new member on the stand-in, so that the tests that change one never share it. */
    private static String member(String password) throws Exception {
        // The record starts with empty text, a male gender, 0 points and no signs; tests put the
        // fields they check on top of it.
        String name = fresh();
        StandInServer.members.put(name, new JSONObject().put("Number", "T" + name).put("Username", name)
                .put("Password", password).put("RealName", "").put("Gender", "男士").put("GenderName", "男").put("Age", 70)
                .put("PictureUrl", "").put("MobileNo", "").put("PhoneNo", "").put("Address", "").put("IDCardType", "")
                .put("IDCardNumber", "").put("UserPoints", 0).put("NickName", "").put("Signs", new org.json.JSONArray()));
        return name;
    }

    /**
     * The app's "userinfo" preferences, which hold the remembered login.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /**
     * The id must belong to an EditText, or the cast throws.
     */
    private static void text(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity with its remember box as the layout leaves it; returns the toast. */
    private static String logInThrough(String name, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        // The credential assertions in logIn depend on the layout leaving this box checked.
        assertTrue(((CheckBox) login.findViewById(R.id.login_auto)).isChecked());
        text(login, R.id.login_name, name);
        text(login, R.id.login_password, password);
        login.findViewById(R.id.login).performClick();
        // The answer is read from the latest toast only after the screen finishes, so the toast
        // cannot be one from earlier.
        until("the login's answer", login::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the name, then moves on to the password field, which starts the name check. */
    private static void leaveName(RegisterActivity screen, String name) {
        EditText field = screen.findViewById(R.id.register_name);
        field.setText(name);
        // Focus has to move off the name field, because that focus change is what starts the name
        // check.
        assertTrue(field.requestFocus());
        assertTrue(screen.findViewById(R.id.register_password).requestFocus());
    }

    /** Clicks a date field and sets the picker that the screen opens. */
    private static void pickDate(EditText field, int year, int month, int day) {
        field.performClick();
        // The latest dialog is the DatePickerDialog that the click opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback, so the field's text is set before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands AddMemberActivity's result back to the list and waits for the reloaded rows; returns the first. */
    private static Map<?, ?> reload(UserFamilyActivity family, Intent opened, int result, int rows) {
        ListView list = family.findViewById(R.id.family_member);
        // The old adapter is kept so the wait can tell a fresh load apart from the list already
        // shown.
        ListAdapter before = list.getAdapter();
        // receiveResult plays the code back as onActivityResult for the Intent that the list
        // started.
        shadowOf(family).receiveResult(opened, result, null);
        until("the list reloaded", () -> list.getAdapter() != before && list.getAdapter().getCount() == rows);
        return rows == 0 ? null : (Map<?, ?>) list.getAdapter().getItem(0);
    }

    /** Taps the first row and opens the member it starts, once loaded. */
    private static AddMemberActivity openRow(UserFamilyActivity family) {
        ListView list = family.findViewById(R.id.family_member);
        // The row view comes from the adapter, so the click hits a real row at position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Stored in opened, so later results and restarts use the Intent of this row.
        opened = next(family);
        AddMemberActivity edit = start(AddMemberActivity.class, opened);
        // The done button reads 修改 once the member has loaded, which marks edit mode as opposed to
        // add.
        until("the member loaded", () -> ((Button) edit.findViewById(R.id.addmember_done)).getText().toString().equals("修改"));
        return edit;
    }
}
