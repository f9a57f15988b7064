/*
 * Turns call-SDK events into small JSON strings and passes each, with a handler name, to the
 * native GlobalFunc.Invoke. Four local broadcast receivers do this, for call status, login status,
 * transfer result and incoming invitation. The call-status and invitation receivers share
 * GlobalFunc.callSession, is_hold and is_outting with the GlobalFunc call commands. An event for a
 * session other than the tracked one is dropped, and the idle status clears the session so the
 * next call can start. onCreate sets up the SDK modules, starts a service and then registers the
 * receivers.
 */
package org.libsdl.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.rcs.RCSApplication;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.hme.HmeAudio;
import com.huawei.rcs.hme.HmeVideo;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.tls.DefaultTlsHelper;
import com.huawei.rcs.upgrade.UpgradeApi;

public class ALittleApplication extends RCSApplication{	
	/**
	 * Maps SDK call statuses to the codes sent to native code: 1→3, 2→4, 0→0, 3→5, and 4→7 unless
	 * a hold was active. Status 5, and 4 right after a hold, send only a hold result. Any other
	 * status just clears is_hold.
	 */
	BroadcastReceiver callStatusChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			GlobalFunc.J2CLog( "android begin" );
			
			CallSession session = (CallSession) intent.getSerializableExtra("call_session");
			if (session == null) {
				return;
			}
			GlobalFunc.J2CLog( "get session object" );
			
			// When no session is tracked, the first session seen is adopted at the next step, so
			// later events for any other session are ignored.
			if( GlobalFunc.callSession != null && !GlobalFunc.callSession.equals(session) ){
				return;
			}
			GlobalFunc.J2CLog( "check session object" );
			
			GlobalFunc.callSession = session;
			String number = GlobalFunc.callSession.getPeer().getNumber();
			
			// A missing extra defaults to 0, which is handled as idle and clears the tracked
			// session.
			int new_status = intent.getIntExtra("new_status", 0);
			GlobalFunc.J2CLog( "android new status:" + new_status );
			
			int c_new_status = new_status;
			
			// Status 3 always sends code 5. On an outgoing call it first sends code 3, so the
			// native side gets two notifications in order. For example, peer 100 gives
			// {"status":3,"number":"100"} and then {"status":5,"number":"100"}.
			if (new_status == 3) {
				if( GlobalFunc.is_outting ){
					c_new_status = 3;
					GlobalFunc.is_hold = 0;
					
					GlobalFunc.J2CLog( "c++ change new status:" + c_new_status );
					GlobalFunc.J2CLog( "c++ number:" + number );
					
					String c_jsobj_text = "{\"status\":" + c_new_status + ",\"number\":\"" + number + "\"}";
					GlobalFunc.Invoke("Global_HandleNTY_CAAS_CALL_STATUS_CHANGED_PHONE", c_jsobj_text);
				}
				
				GlobalFunc.J2CLog( "c++ change new status:" + c_new_status );
				GlobalFunc.J2CLog( "c++ number:" + number );
				
				c_new_status = 5;
				GlobalFunc.is_hold = 0;
				
				String c_jsobj_text = "{\"status\":" + c_new_status + ",\"number\":\"" + number + "\"}";
				GlobalFunc.Invoke("Global_HandleNTY_CAAS_CALL_STATUS_CHANGED_PHONE", c_jsobj_text);
			}
			else{
				if (new_status == 2) {
					c_new_status = 4;
					GlobalFunc.is_hold = 0;
				}
				else if (new_status == 0) { //空闲
					c_new_status = 0;
					GlobalFunc.is_hold = 0;
					
					// Clearing callSession lets C2J_CAAS_CallAudio start a new call and lets the
					// next session's events pass the filter above.
					GlobalFunc.is_outting = false;
					GlobalFunc.callSession = null;
				}
				else if (new_status == 1) {
					c_new_status = 3;
					GlobalFunc.is_hold = 0;
				}
				else if (new_status == 4) {
					c_new_status = 7;
					// Status 4 while is_hold is 1 is reported as the end of the hold,
					// {"is_hold":0}, and returns before any status-changed notification.
					if( GlobalFunc.is_hold == 1 ){
						GlobalFunc.is_hold = 0;
						
						String c_jsobj_text = "{\"is_hold\":" + GlobalFunc.is_hold + "}";
						GlobalFunc.Invoke("Global_HandleNTY_CAAS_CALL_HOLD_RESULT_PHONE", c_jsobj_text);
						
						return;
					}
				}
				else if (new_status == 5) { //已经保持
					// Holding sends only {"is_hold":1}, with no status-changed notification.
					// C2J_CAAS_CallHold's caller learns the outcome from this event.
					GlobalFunc.is_hold = 1;
					
					String c_jsobj_text = "{\"is_hold\":" + GlobalFunc.is_hold + "}";
					GlobalFunc.Invoke("Global_HandleNTY_CAAS_CALL_HOLD_RESULT_PHONE", c_jsobj_text);
					
					return;
				}
				else{
					GlobalFunc.is_hold = 0;
					return;
				}
				
				GlobalFunc.J2CLog( "c++ change new status:" + c_new_status );
				GlobalFunc.J2CLog( "c++ number:" + number );
				
				// Example: status 2 for peer 100 sends {"status":4,"number":"100"}.
				String c_jsobj_text = "{\"status\":" + c_new_status + ",\"number\":\"" + number + "\"}";
				GlobalFunc.Invoke("Global_HandleNTY_CAAS_CALL_STATUS_CHANGED_PHONE", c_jsobj_text);
			}
		}
	};
	
	/**
	 * Only statuses 0–4 are forwarded, unchanged, as {"status":n}. The default 0xFFFFFFFF is -1 as
	 * an int, so a missing extra reaches the else branch and nothing is sent.
	 */
	BroadcastReceiver loginStatusChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int new_status = intent.getIntExtra("new_status", 0xFFFFFFFF);
			
			int c_new_status = 0;
			
			if( new_status == 0 ){
				c_new_status = 0;
			}
			else if( new_status == 1 ){
				c_new_status = 1;
			}
			else if( new_status == 3 ){
				c_new_status = 3;
			}
			else if( new_status == 2 ){
				c_new_status = 2;
			}
			else if( new_status == 4 ){
				c_new_status = 4;
			}
			else{
				return;
			}
			
			String c_jsobj_text = "{\"status\":" + c_new_status + "}";
			GlobalFunc.Invoke("Global_HandleNTY_CAAS_USER_STATUS_CHANGED_PHONE", c_jsobj_text);
		}
	};
	
	/**
	 * Forwards the transfer result as it arrives, -1 when the extra is absent, without touching
	 * the tracked session.
	 */
	BroadcastReceiver callTransferResultReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("transfer_result", 0xFFFFFFFF);
			
			String c_jsobj_text = "{\"result\":" + result + "}";
			GlobalFunc.Invoke("Global_HandleNTY_CAAS_CALL_TRANSFER_TERMED_PHONE", c_jsobj_text);
		}
	};
	
	/**
	 * An incoming invitation goes through the same session filter and is reported as code 4, the
	 * code status 2 maps to. Adopting the session here is what gives C2J_CAAS_CallAccept a session
	 * to act on.
	 */
	BroadcastReceiver callInvitateChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			CallSession session = (CallSession) intent.getSerializableExtra("call_session");
			if (session == null) {
				return;
			}
			
			if( GlobalFunc.callSession != null && !GlobalFunc.callSession.equals(session) ){
				return;
			}
			
			GlobalFunc.callSession = session;
			String number = GlobalFunc.callSession.getPeer().getNumber();
			
			int c_new_status = 4;
			
			GlobalFunc.is_hold = 0;
			
			String c_jsobj_text = "{\"status\":" + c_new_status + ",\"number\":\"" + number + "\"}";
			GlobalFunc.Invoke("Global_HandleNTY_CAAS_CALL_STATUS_CHANGED_PHONE", c_jsobj_text);
		}
	};
	
	/**
	 * Application.onCreate runs before any activity of the process, so the receivers are
	 * registered before any activity exists.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		UpgradeApi.init(getApplicationContext());
		
		HmeAudio.setup(this);    //初始化音频
		HmeVideo.setup(this);   //初始化视频

		CallApi.init(getApplicationContext());
		CallApi.setConfig(5, 65535, "2");
		
		SysApi.loadTls(new DefaultTlsHelper()); //加载tls库
		
		// The intent names an action and is limited to this package with setPackage, which newer
		// Android releases require when starting a service.
		startService(new Intent("com.huawei.demo.service").setPackage(getPackageName()));
		
		// LocalBroadcastManager delivers only broadcasts sent through the same manager inside this
		// process, so these receivers see only in-app events.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callInvitateChangedReceiver, new IntentFilter("com.huawei.rcs.call.INVITATION"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callStatusChangedReceiver, new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(loginStatusChangedReceiver, new IntentFilter("com.huawei.rcs.login.STATUS_CHANGED"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callTransferResultReceiver, new IntentFilter("com.huawei.rcs.call.EVENT_CALL_TRANSFER_TERMED"));
	}
}
