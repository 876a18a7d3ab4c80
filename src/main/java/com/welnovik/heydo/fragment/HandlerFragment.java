/*
 * Base fragment that gives subclasses background profile loading, form-post requests to one server
 * endpoint, a shared progress dialog and a stored-version check. Worker runnables and one network
 * callback report back by posting message codes to a handler owned by the fragment, which
 * dispatches them to empty protected hooks that subclasses override. The attached flag is set in
 * onAttach and cleared in onDetach, and the handler drops any message that arrives while it is
 * false. The background loaders fill in the list objects they are given in place, so their hook
 * only signals that the same list is ready to redraw.
 */
package com.welnovik.heydo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.Call;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.NearbyUser;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.vo.VoInfoRank;
import com.welnovik.heydo.view.ProgressDialog;

import java.util.List;

public class HandlerFragment extends Fragment {

    /**
     * Activity saved in onAttach and null before it, so helpers that build profiles, prefs or
     * account lookups from it receive null if called before attachment.
     */
    Context context;
    boolean attached = false;

    XmppVcard userInfo;

    ProgressDialog progressDialog;

    /**
     * Built with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment, and the hooks run on that thread rather than on the worker threads that post
     * to it.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that land after onDetach are discarded here, so hooks never run on a
            // detached fragment, although list data loaded in the background has already been
            // updated in place.
            if (!attached)
                return;
            switch (msg.what) {
                // server responses
                case 28674:
                case 28678:
                    onResponse((String)msg.obj);
                    break;
                // user list entries filled in
                case 28679:
                    onLoadComplete();
                    break;
                case 28680:
                    onRefreshComplete();
                    break;
                // vcard loaded by fetchUserInfo
                case 28688:
                    // The loaded vcard is also kept in the field so subclasses can read it after
                    // the hook returns.
                    userInfo = (XmppVcard)msg.obj;
                    onUserInfoLoaded(userInfo);
                    break;
                case 28689:
                    onTextReceived((String)msg.obj);
                    break;
            }
        }
    };

    protected void onUserInfoLoaded(XmppVcard userInfo) {
    }

    protected void onTextReceived(String jid) {
    }

    protected void onLoadComplete() {
    }

    protected void onRefreshComplete() {
    }

    protected void onResponse(String response) {
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.context = activity;
        attached = true;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        attached = false;
    }

    /**
     * Resolves a display name for each ranked user by loading the profile at user name plus "@"
     * plus the server name. The nickname is applied first, and the alias overrides it only when it
     * differs from the user name: for name "amy", nickname "Amy W" and alias "amy" the show name
     * becomes "Amy W"; with alias "Ames" it becomes "Ames".
     */
    protected void loadRankUsers(final List<VoInfoRank> users){
        Log.i("TrophyFragment", "loadRankExternUserInfo ------->");
        AsyncExecutor.getInstance().executeRestarting(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < users.size(); i++) {
                        VoInfoRank user = users.get(i);
                        XmppVcard xmppVcard = new XmppVcard(context);
                        xmppVcard.loadProfile(XmppManager.getInstance().getConnection(), user.getName()+"@" + XmppManager.getServerName());
                        if (xmppVcard.getNickname() != null) {
                            user.setShowName(xmppVcard.getNickname());
                        }
                        if (xmppVcard.getAlias() != null && !xmppVcard.getAlias().equals(user.getName())) {
                            user.setShowName(xmppVcard.getAlias());
                        }
                        Log.i("TrophyFragment", "ShowName = " + user.getShowName());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Sent outside the try, so onLoadComplete follows every run even after an
                // exception; users after the failing one keep their previous show names.
                handler.obtainMessage(28679).sendToTarget();
            }
        }, true);
    }

    /**
     * Same enrichment for nearby users, also copying signature and sex. Each field is copied only
     * when the vcard value is non-null, so missing values leave the existing ones untouched.
     */
    protected void updateEntries(final List<NearbyUser> users){
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (NearbyUser user : users) {
                        XmppVcard vcard = new XmppVcard(context);
                        vcard.loadProfile(XmppManager.getInstance().getConnection(), user.getUsername()+"@" + XmppManager.getServerName());
                        vcard.loadByVcard(XmppManager.getInstance().getConnection(), user.getUsername()+"@" + XmppManager.getServerName());

                        if (vcard.getNickname() != null) {
                            user.setNickname(vcard.getNickname());
                        }

                        if (vcard.getAlias() != null && !vcard.getAlias().equals(user.getUsername())) {
                            user.setNickname(vcard.getAlias());
                        }

                        if (vcard.getSignature() != null) {
                            user.setSignature(vcard.getSignature());
                        }
                        if (vcard.getSex() != null) {
                            user.setSex(vcard.getSex());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Shares the completion code with loadRankUsers, so a subclass using both cannot
                // tell from the hook which loader finished.
                handler.obtainMessage(28679).sendToTarget();
            }
        });
    }

    /**
     * Loads one profile for a full jid in the background and hands it to onUserInfoLoaded through
     * the handler.
     */
    protected void fetchUserInfo(final String jid){
        // Read on the calling thread, so the worker uses the activity as it was when the request
        // was made rather than whatever getActivity returns later.
        Context activity = getActivity();
        AsyncExecutor.getInstance().executeRestarting(new Runnable() {
            @Override
            public void run() {
                XmppVcard vCard  = new XmppVcard(activity);
                try {
                    vCard.loadProfile(XmppManager.getInstance().getConnection(), jid);
                } catch (Exception e) {
                }
                // A failed load is ignored and the vcard is still delivered, so the hook can
                // receive one whose fields were never filled.
                handler.obtainMessage(28688, vCard).sendToTarget();
            }
        }, true);
    }

    /**
     * Posts a userinfo request for the logged-in account, sending the stored BLE MAC with its
     * colons removed and the stored device_type as a decimal string, so 1 becomes "1". The reply
     * goes straight to onResponse without passing through the handler, so the attached check does
     * not filter it.
     */
    protected void requestUserInfo(){
        CacheStore prefs = CacheStore.getInstance(context);
        OkHttpUtils.post().url("http://www.vendor.example/api2.php")
                .addParams("act", "userinfo")
                .addParams("type", "get")
                .addParams("date", "all")
                .addParams("username", AccountManager.getInstance(context).getUserName())
                .addParams("mac", CommonUtils.removeColons(prefs.getString("BleMac")))
                .addParams("ertong", prefs.getInt("device_type") + "").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception exception, int id) {
                // A failure only cancels the call and no hook is told, so a subclass waiting on
                // onResponse gets nothing.
                call.cancel();
            }

            @Override
            public void onResponse(String response, int id) {
                HandlerFragment.this.onResponse(response);
            }
        });
    }

    /**
     * 向服务器查询账号绑定的水杯 (act=qrcode_get), 回复交给 onTextReceived; 未登录时不查询
     */
    protected void setDataFetchedIndicator(String account){
        // The account value is only tested for null and is not sent; the user is identified by the
        // token from the account manager.
        if (account == null)
            return;
        OkHttpUtils.post().url("http://www.vendor.example/api2.php")
                .addParams("act", "qrcode_get")
                .addParams("token", AccountManager.getInstance(context).getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception exception, int id) {
                call.cancel();
            }

            @Override
            public void onResponse(String response, int id) {
                // This reply goes through the handler, so it is dropped if the fragment has been
                // detached.
                handler.obtainMessage(28689, response).sendToTarget();
            }
        });
    }

    /**
     * 根据经纬度查询附近用户
     * @param longitude : 经度
     * @param latitude : 纬度
     */
    protected void fetchNearbyUsers(final String latitude, final String longitude, final String token){
        // Asks for at most 30 users near the given point; the reply reaches the same onResponse
        // hook as requestUserInfo, so a subclass using both must tell the replies apart by
        // content.
        OkHttpUtils.post().url("http://www.vendor.example/api2.php")
                .addParams("act", "nearby")
                .addParams("limit", "30")
                .addParams("token", token)
                .addParams("lng", longitude)
                .addParams("lat", latitude).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception exception, int id) {
                call.cancel();
            }

            @Override
            public void onResponse(String response, int id) {
                HandlerFragment.this.onResponse(response);
            }
        });
    }


    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Creates the dialog once and reuses it, so the dismiss listener and the transparent
     * background are set only at creation. Showing is skipped when the dialog is already visible,
     * and any exception from creation or show is printed and swallowed.
     */
    public void showProgress(){
        try {
            if(progressDialog == null){
                progressDialog = new ProgressDialog(context, R.style.progress_dialog);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDialogDismissed(dialog);
                    }
                });
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            if(!progressDialog.isShowing())
                progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hook called whenever the shared progress dialog is dismissed, whether by hideProgress or in
     * any other way.
     */
    public void onDialogDismissed(DialogInterface dialog){
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void hideProgress(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    /**
     * Parses the last two characters of the stored version string as an integer and compares the
     * result with v; a stored "0" returns false. For "2.1.07" the suffix "07" parses to 7, so v of
     * 5 gives true and v of 8 gives false.
     */
    public boolean checkVersionAtLeast(int v){
        String lastUpdate = CacheStore.getInstance(getActivity()).getString("heydoSoftVersion");
        boolean isSatisfy = false;
        if(!lastUpdate.equals("0")) {
            String ver = lastUpdate.substring(lastUpdate.length() - 2, lastUpdate.length());
            Log.i("version",""+ Integer.parseInt(ver));
            if (Integer.parseInt(ver) >= v)
                isSatisfy = true;
        }
        return isSatisfy;
    }

}
