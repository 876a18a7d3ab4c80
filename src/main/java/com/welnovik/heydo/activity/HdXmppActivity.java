/*
 * Base activity that gives its subclasses an XMPP service binding, a shared progress dialog, a
 * press-fade helper and a swipe-right-to-close gesture. onCreate binds XmppService and onDestroy
 * unbinds it; the binder arrives later through serviceConnection, so getXmppService returns null
 * until then. sendMessage checks the XMPP connection and the binder, serializes a ChatMessage and
 * hands it to the service, returning a code that showSendResultToast turns into a toast. Every
 * touch passes first through the gesture detector, whose only acting callback is onFling.
 */
package com.welnovik.heydo.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.service.XmppService;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.ProgressDialog;

import es.dmoral.toasty.Toasty;

import org.jivesoftware.smack.XMPPConnection;

public class HdXmppActivity extends Activity implements GestureDetector.OnGestureListener {
    /**
     * True between onResume and onPause, so subclasses can tell whether the page is in the
     * foreground.
     */
    protected boolean resumed = false;
    private static final String TAG = "HdXmppActivity";
    private ProgressDialog progressDialog;
    private int minFlingPx = 80;
    private boolean touchEnabled = true;

    public boolean getTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Of this class's listener callbacks only onFling can return true, so events are consumed
        // here only when a right swipe closes the page; setTouchEnabled(false) skips the detector
        // and passes every event straight to the views.
        if (touchEnabled && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void showProgressDialog() {
        try {
            // The dialog is built once and reused, so the dismiss listener and transparent
            // background are set only on first use.
            if (progressDialog == null) {

                progressDialog = new ProgressDialog(this, R.style.progress_dialog);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Forwards every dismissal to the empty hook below, which subclasses
                        // override to react.
                        onProgressDialogDismiss(dialogInterface);
                    }
                });
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            // Any exception from creating or showing the dialog is printed and swallowed, so
            // callers carry on without a dialog.
            e.printStackTrace();
        }
    }

    public void setBackgroundAlpha(float f,Context mContext) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = f;
        getWindow().setAttributes(params);
        Log.i("HdXmppActivity","backgroundAlpha");
    }

    public void onProgressDialogDismiss(DialogInterface dialogInterface) {
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; null until the asynchronous
     * bind completes.
     */
    private XmppService.XmppBinder xmppBinder;

    private void bindXmppService() {
        Intent intent = new Intent(getBaseContext(), XmppService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindXmppService() {
        try {
            // unbindService throws when the connection is not bound, and that is ignored here.
            unbindService(serviceConnection);
        } catch (Exception ignored) {
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            xmppBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            xmppBinder = (XmppService.XmppBinder) service;
        }
    };

    protected void showSendResultToast(int result, boolean success) {
        if (result == -3) {
            Toasty.info(this, getString(R.string.str_bindservice_fail), Toast.LENGTH_LONG, true).show();
        } else if (result == -2) {
            Toasty.info(this, getString(R.string.str_connect_error), Toast.LENGTH_LONG, true).show();
        }
        // A 0 result gives a toast only when the caller also reports success; any code other than
        // -3, -2 or 0 gives none.
        if (result == 0 && success) {
            Toasty.info(this, getString(R.string.str_send_success), Toast.LENGTH_LONG,true).show();
        }
    }

    /**
     * Returns -2 when the shared XMPP connection is missing, disconnected or not authenticated, -3
     * when the service binder has not arrived yet, and 0 once the message is handed to the
     * service, which only means it was passed on. The callback is stored as the ChatMessage type
     * and the whole object is sent as its toString text.
     */
    protected int sendMessage(String jid, String body, ChatMessage.MessageCallback callback) {
        XMPPConnection con = XmppManager.getInstance().getConnection();
        if (con == null || !con.isConnected() || !con.isAuthenticated()) {
            Logger.getInstance().info("sendMessage no connect");
            return -2;
        } else {
            if (null == getXmppService()) {
                return -3;
            }
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setBody(body);
            chatMessage.setType(callback);
            String message = chatMessage.toString();
            // The JID is passed through JidUtils.removeResourceSuffix before it reaches the
            // service.
            jid = JidUtils.removeResourceSuffix(jid);
            getXmppService().sendMessage(jid, message);
        }
        return 0;
    }

    private GestureDetector gestureDetector;
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this);
        // Pixel width read once here; onFling uses a quarter of it as the minimum swipe distance.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        bindXmppService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindXmppService();
    }

    protected XmppService.XmppBinder getXmppService() {
        return xmppBinder;
    }

    protected void applyPressAlphaEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha((float) .5);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha((float) 1);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs while the alpha drops to half on press and returns to full on release
                // or cancel.
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG, "distance=" + (e1.getX() - e2.getX()) + " velocityX=" + velocityX);
        // a mostly horizontal swipe to the right by more than a quarter of the screen closes the page
        if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
                && e1.getX() - e2.getX() < 0 && e2.getX() - e1.getX() > (screenWidth / 4)) {
            // Example with screenWidth 1080: the threshold is 270 by integer division; a fling
            // from x=100,y=500 to x=500,y=550 moves 400 across against 50 down, goes right, and
            // 400 > 270, so the page finishes and the event is consumed.
            finish();
            return true;
        }
        return false;
    }


}
