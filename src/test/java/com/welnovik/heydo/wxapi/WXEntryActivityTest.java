/*
 * Runs WeChat sign-in and binding through the app's screens and WXEntryActivity. A WeChat package
 * is put into Robolectric's package manager, and the replies are built as the WeChat app would
 * send them. Each flow taps a WeChat button, checks the intent the screen starts, starts that
 * activity and passes it the reply through newIntent. The result is then read from the XMPP vCard,
 * the app's preferences and an act_login reply from the server.
 */
package com.welnovik.heydo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityLogin;
import com.welnovik.heydo.activity.ActivityPeosonal;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.XmppManager;

import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * WeChat sign-in and binding: the app's screens and WXEntryActivity with the real SDK; the WeChat
 * app's part (the auth code it hands back) is wechatReply; its OAuth server is the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private TestAccounts phone;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        // Runs in set-up, before any screen looks for WeChat; tapWechat asserts that the button
        // shows.
        installWechat();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The WeChat app on the phone (its part of the sign-in is wechatReply). */
    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("3082")};
        shadowOf(phone.app.getPackageManager()).installPackage(wechat);
    }

    /**
     * What the WeChat app hands back to WXEntryActivity after the user answers the sign-in
     * request: the SendAuth reply with its auth code, in the form the SDK checks.
     */
    private static Intent wechatReply(int errCode, String code) {
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.errCode = errCode;
        reply.code = code;
        reply.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        // The reply's fields go into the extras through the SDK's own toBundle, so they are in the
        // form WXEntryActivity reads back.
        reply.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent().setClassName("com.welnovik.heydo", "com.welnovik.heydo.wxapi.WXEntryActivity");
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // The checksum is computed from the same content, SDK version and package put into the
        // other _mmessage extras, so they must change together.
        intent.putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        intent.putExtra("_wxapi_command_type", 1);
        return intent;
    }

    /** Taps the WeChat button; returns the login screen and the WXEntryActivity it started. */
    private ActivityController<WXEntryActivity> tapWechat(ActivityLogin login) throws Exception {
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_wechat).getVisibility());
        login.findViewById(R.id.login_wechat).performClick();
        // The intent the button starts names the asking screen in its activity extra.
        // TestAccounts.start then runs it, so closeScreens closes it at the end.
        Intent started = TestAccounts.next(login);
        assertEquals("ActivityLogin", started.getStringExtra("activity"));
        return TestAccounts.start(started);
    }

    private String signInWithWechat(String code) throws Exception {
        // Drops any XMPP connection left by an earlier sign-in in the same test, so the second
        // sign-in logs in afresh.
        XmppManager.getInstance().closeConnection();
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class).setup();
        // The reply reaches the started WXEntryActivity as a new intent, as when the WeChat app
        // returns to it.
        tapWechat(login.get()).newIntent(wechatReply(BaseResp.ErrCode.ERR_OK, code));
        assertEquals(MainActivity.class.getName(), TestAccounts.next(login.get()).getComponent().getClassName());
        // The login screen is destroyed here so that a second call builds its own; the name is
        // then read from the account the app saved.
        login.pause().stop().destroy();
        return AccountManager.load(phone.app).getUserName();
    }

    @Test
    public void signInMakesAnAccountLogsInAndSavesTheWechatProfile() throws Exception {
        String name = signInWithWechat("code-1");

        VCard card = phone.serverVcard();
        // The account is expected to carry the WeChat profile: a nickname beginning with wx_, sex
        // m and a non-empty avatar.
        assertTrue(card.getNickName().startsWith("wx_"));
        assertEquals("m", card.getField("sex"));
        assertTrue(card.getAvatar().length > 0);
        // the profile screens read the local copy first
        XmppVcard local = new XmppVcard(phone.app);
        // XmppVcard loads the same vCard into the app's own copy, which must give the same
        // nickname.
        local.loadProfile(XmppManager.getInstance().getConnection(), AccountManager.getInstance(phone.app).getJid());
        assertEquals(card.getNickName(), local.getNickname());
        assertEquals(1, phone.prefs.getInt("is_bind_wechat"));
        // The server's login reply for the new account, given the password the app saved, must
        // report is_bind as 1.
        assertEquals(1, phone.ask("act_login", "username", name, "password",
                AccountManager.load(phone.app).getPassword(), "lng", "0", "lat", "0").getInt("is_bind"));
    }

    @Test
    public void sameWechatUserSignsInToTheSameAccount() throws Exception {
        // Both sign-ins use the same code, which is expected to give the same account name.
        String first = signInWithWechat("code-2");
        String second = signInWithWechat("code-2");
        assertEquals(first, second);
    }

    @Test
    public void cancelledSignInShowsTheTipAndEndsTheWait() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // A cancelled reply carries no code.
        tapWechat(login).newIntent(wechatReply(BaseResp.ErrCode.ERR_USER_CANCEL, null));

        assertEquals(login.getString(R.string.weixin_shouquan), TestAccounts.waitForDialogTitle());
        // The login screen's text is back at its starting title.
        assertEquals(login.getString(R.string.new_login_title),
                ((TextView) login.findViewById(R.id.login_txt)).getText().toString());
    }

    @Test
    public void profileScreenBindsWechatToThePhoneAccount() throws Exception {
        // Binding starts from a phone account logged in through the login screen.
        phone.logIn();
        ActivityPeosonal profile = TestAccounts.<ActivityPeosonal>start(new Intent(phone.app, ActivityPeosonal.class)).get();
        profile.findViewById(R.id.btn_bind).performClick();
        Intent started = TestAccounts.next(profile);
        assertEquals("ActivityPersonal", started.getStringExtra("activity"));
        // WeChat's reply reaches this instance, which knows it was asked to bind
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, phone.app.getPackageManager()
                .getActivityInfo(started.getComponent(), 0).launchMode);
        // start runs the intent the profile screen started, and newIntent then passes it the
        // WeChat reply, here with code-3.
        TestAccounts.start(started).newIntent(wechatReply(BaseResp.ErrCode.ERR_OK, "code-3"));

        assertEquals(profile.getString(R.string.weixin_bind_success), TestAccounts.waitForDialogTitle());
        assertEquals(1, phone.prefs.getInt("is_bind_wechat"));
        // The server is asked, with the phone account's own name and password, whether the account
        // is now bound.
        assertEquals(1, phone.ask("act_login", "username", phone.name, "password", TestAccounts.PASSWORD,
                "lng", "0", "lat", "0").getInt("is_bind"));
    }
}
