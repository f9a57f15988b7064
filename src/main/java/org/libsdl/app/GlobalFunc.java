/*
 * Holds the process-wide call state and static commands that drive the SDK: login and logout, one
 * audio call at a time through callSession, hold, transfer, DTMF and recording. It also has device
 * helpers for screen size, launching apps, Wi-Fi state and paged contact search. callSession is
 * set by C2J_CAAS_CallAudio or by the ALittleApplication receivers, and cleared by
 * C2J_CAAS_CallTerm or an idle status. Every call command returns 1 without acting while
 * callSession is null. Results of asynchronous requests reach native code later through the native
 * Invoke, called by the receivers.
 */
package org.libsdl.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.DisplayMetrics;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call_recording.CallSessionRecording;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.login.LoginCfg;
import com.huawei.rcs.login.UserInfo;

import java.io.File;

import org.json.JSONObject;

public class GlobalFunc {
	
	/**
	 * Shared with the broadcast receivers; null means no call is tracked.
	 */
	public static CallSession callSession = null;
	public static native boolean IsCannotAccept();
	/**
	 * Set to 1 when the SDK reports the call held and back to 0 on other status changes; the
	 * receivers read it to tell a resume from a plain status 4.
	 */
	public static int is_hold = 0;
	/**
	 * True from a successful C2J_CAAS_CallAudio until the idle status or the next login; it makes
	 * the status-3 handler send an extra code 3.
	 */
	public static boolean is_outting = false;

	/**
	 * Cached screen size in pixels; 0 means not yet read.
	 */
	public static int screen_width = 0;
	public static int screen_height = 0;

	/**
	 * Returns 0 as soon as the request is issued. Whether login succeeded arrives later through
	 * the login-status receiver, not through this return value.
	 */
	public static int C2J_CAAS_UserLogin( String user_name, String password ){
		UserInfo userInfo = new UserInfo();
		userInfo.countryCode = "";
		userInfo.areaCode = "";
		userInfo.username = user_name;
		userInfo.password = password;
		userInfo.authname = "";

		LoginCfg loginCfg = new LoginCfg();
		LoginApi.login(userInfo, loginCfg);
		
		is_outting = false;
		
		return 0;
	}
	
	public static int C2J_CAAS_UserLogout(){
		LoginApi.logout();

		return 0;
	}

	/**
	 * Dials only when no call is tracked, otherwise returns 1 without dialing. A non-zero SDK
	 * error code discards the new session so a later attempt can start again.
	 */
	public static int C2J_CAAS_CallAudio( String number ){
		int c_ret = 1;
		
		if( callSession == null ){
			callSession = CallApi.initiateAudioCall(number);
			if( callSession.getErrCode() != 0 ){
				c_ret = 1;
				
				callSession = null;
			}
			else{
				c_ret = 0;
				
				is_outting = true;
			}
		}
		
		return c_ret;
	}
	
	/**
	 * A return of 0 means only that hold was requested. Whether it took effect comes back later as
	 * an is_hold result event.
	 */
	public static int C2J_CAAS_CallHold(){
		int c_ret = 1;
		
		if( callSession == null ){
			c_ret = 1;
		}
		else{
			c_ret = 0;
			
			callSession.hold();
		}
		
		return c_ret;
	}
	
	public static int C2J_CAAS_CallUnHold(){
		int c_ret = 1;
		
		if( callSession == null ){
			c_ret = 1;
		}
		else{
			c_ret = 0;
			
			callSession.unHold();
		}
		
		return c_ret;
	}
	
	/**
	 * callSession is cleared at once. A later status event for the same session passes the
	 * receiver filter and tracks it again until its idle status clears it.
	 */
	public static int C2J_CAAS_CallTerm(){
		int c_ret = 1;
		
		if( callSession == null ){
			c_ret = 1;
		}
		else{
			c_ret = 0;
			
			callSession.terminate();
			callSession = null;
		}
		
		return c_ret;
	}
	
	/**
	 * Unlike hold, the SDK's own return code is passed back. The final outcome arrives through the
	 * transfer-result receiver.
	 */
	public static int C2J_CAAS_CallUnattendedTransfer( String number ) {
		int c_ret = 1;
		
		if (callSession == null) {
			c_ret = 1;
		} else {
			c_ret = callSession.callUnattendedTransfer(number);
		}
		
		return c_ret;
	}
	
	/**
	 * Incoming calls are tracked by the invitation receiver, so this acts on the most recent
	 * invitation that passed its filter.
	 */
	public static int C2J_CAAS_CallAccept(){
		int c_ret = 1;
		
		if( callSession == null ){
			c_ret = 1;
		}
		else{
			c_ret = 0;
			
			callSession.accept(0);
		}
		
		return c_ret;
	}
	
	public static int C2J_CAAS_CallSendDtmf( String dtmf ){
		int c_ret = 1;
		
		if( callSession == null ){
			c_ret = 1;
		}
		else{
			c_ret = 0;
			
			callSession.sendDtmf(dtmf);
		}
		
		return c_ret;
	}
	
	/**
	 * The recording commands identify the call by its session id and return the SDK's code, or 1
	 * with no call.
	 */
	public static int C2J_CAAS_CallStartAudioRecording( String file_path ){
		int c_ret = 1;
		
		if( callSession == null ){
			c_ret = 1;
		}
		else{
			c_ret = CallSessionRecording.startAudioRecording(callSession.getSessionId(), file_path);
		}
		
		return c_ret;
	}
	
	public static int C2J_CAAS_CallPauseAudioRecording(){
		int c_ret = 1;
		
		if( callSession == null ){
			c_ret = 1;
		}
		else{
			c_ret = CallSessionRecording.pauseAudioRecording(callSession.getSessionId());
		}
		
		return c_ret;
	}
	
	public static int C2J_CAAS_CallResumeAudioRecording(){
		int c_ret = 1;
		
		if( callSession == null ){
			c_ret = 1;
		}
		else{
			c_ret = CallSessionRecording.resumeAudioRecording(callSession.getSessionId());
		}
		
		return c_ret;
	}
	
	public static int C2J_CAAS_CallStopAudioRecording(){
		int c_ret = 1;
		
		if( callSession == null ){
			c_ret = 1;
		}
		else{
			c_ret = CallSessionRecording.stopAudioRecording(callSession.getSessionId());
		}
		
		return c_ret;
	}
	
	/**
	 * Whichever getter runs first reads both dimensions and caches them. For example, on 1080×1920
	 * a width call caches both, and a later height call returns 1920 without reading the display.
	 */
	public static int C2J_GetScreenWidth(){
		int c_ret = 1;
		
		if( screen_width > 0 ){
			c_ret = screen_width;
		}
		else{
			DisplayMetrics dem = new DisplayMetrics();  
			SDLActivity.mSingleton.getWindowManager().getDefaultDisplay().getMetrics(dem);
			
			screen_width = dem.widthPixels;
			screen_height = dem.heightPixels;
			
			c_ret = screen_width;
		}
		
		return c_ret;
	}
	
	public static int C2J_GetScreenHeight(){
		int c_ret = 1;
		
		if( screen_height > 0 ){
			c_ret = screen_height;
		}
		else{
			DisplayMetrics dem = new DisplayMetrics();  
			SDLActivity.mSingleton.getWindowManager().getDefaultDisplay().getMetrics(dem);
			
			screen_width = dem.widthPixels;
			screen_height = dem.heightPixels;
			
			c_ret = screen_height;
		}
		
		return c_ret;
	}
	
	/**
	 * NEW_TASK is required to start an activity from a non-activity context. The method returns 0
	 * without waiting for the installer's outcome.
	 */
	public static int C2J_InstallAPK( String file_path ){
		File file = new File( file_path );
		
		Intent i_install = new Intent(Intent.ACTION_VIEW);
		i_install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		i_install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		i_install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
		
		SDLActivity.getContext().startActivity(i_install); 
		
		return 0;
	}
	
	/**
	 * Returns 1 when the package has no launchable activity.
	 */
	public static int C2J_StartAPP( String package_name ){
		Intent i_start_other_app = SDLActivity.getContext().getPackageManager().getLaunchIntentForPackage(package_name);
		if( i_start_other_app == null ){
			return 1;
		}
		i_start_other_app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SDLActivity.getContext().startActivity(i_start_other_app);
		
		return 0;
	}
	
	/**
	 * CLEAR_TOP removes any activities above the app's launch activity, so it comes back as the
	 * top activity.
	 */
	public static int C2J_RestartAPP(){
		Intent i = SDLActivity.getContext().getPackageManager().getLaunchIntentForPackage(SDLActivity.getContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SDLActivity.getContext().startActivity(i);
		
		return 0;
	}
	
	/**
	 * Returns 1 for connected and 0 otherwise, the opposite of the 0-means-success convention of
	 * the call commands.
	 */
	public static int C2J_IsWifiConnect(){
		ConnectivityManager manager = (ConnectivityManager)SDLActivity.getContext().getSystemService(SDLActivity.getContext().CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(!info.isConnected())
		{
			return 0;
		}
		
		return 1;
	}
	
	/**
	 * Runs a count query, then a page query with the same filter. For example, 23 matches at 10
	 * per page give 3 pages. A page_index of 5 gives (5-1)*10=40 ≥ 23, so it is moved to page 3,
	 * offset 20, rows 21–23. A page_index ≤ 0 becomes 1, and a non-positive count_per_page returns
	 * an error object.
	 */
	public static String C2J_QueryContacts( String info, int page_index, int count_per_page ){
		String c_ret = "";
		
		if( count_per_page <= 0 ){
			c_ret = "{\"error\":\"count_per_page<=0\"}";
			
			return c_ret;
		}
		
		if( page_index <= 0 ){
			page_index = 1;
		}
		
		ContentResolver resolver = SDLActivity.getContext().getContentResolver(); 
		// the search text is passed as selection arguments, not spliced into the SQL; the total
		// counts the same matching rows as the page
		String like_arg = "%" + info + "%";
		String selection = Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?";
		Cursor cur = resolver.query(Phone.CONTENT_URI, null, selection, new String[] { like_arg, like_arg }, null); 
		
		if( cur == null ){
			c_ret = "{\"error\":\"query total count error\"}";
			
			return c_ret;
		}
		
		// Each row is one phone number, so a contact with two numbers counts and appears twice.
		int new_total_count = cur.getCount();
		
		cur.close();
		
		// Ceiling division: 23 rows at 10 per page gives (23+9)/10 = 3.
		int new_total_page_count = (new_total_count + count_per_page - 1)/count_per_page;
		
		int new_page_index = page_index;
		if( (new_page_index - 1)*count_per_page >= new_total_count ){
			new_page_index = new_total_page_count;
		}
		
		int new_offset = (new_page_index - 1)*count_per_page;
		// The three-argument-plus-sort query has no limit parameter, so LIMIT and OFFSET are
		// appended to the sort-order string after the localized name ordering.
		cur = resolver.query(Phone.CONTENT_URI,
				null, 
				selection,
				new String[] { like_arg, like_arg },
				Phone.DISPLAY_NAME+" COLLATE LOCALIZED ASC LIMIT " + count_per_page + " OFFSET " + new_offset
				); 
		
		if( cur == null ){
			c_ret = "{\"error\":\"query page error\"}";
			
			return c_ret;
		}
		
		c_ret = "{\"total_count\":" + new_total_count + ",\"count_per_page\":" + count_per_page + ",\"page_index\":" + new_page_index + ",\"list\":[";
		int cur_count = 0;
		
		while (cur.moveToNext()) { 
			String name = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
			String number = cur.getString(cur.getColumnIndex(Phone.NUMBER));
			// JSONObject.quote escapes quotes and backslashes in names and numbers, keeping the
			// result valid JSON.
			String contacts_info = "{\"name\":" + JSONObject.quote(name) + ",\"number\":" + JSONObject.quote(number) + "}";
			
			if( cur_count > 0 ){
				c_ret += ",";
			}
			
			c_ret += contacts_info;
			
			cur_count++;
		}
		
		c_ret += "]}";
		
		cur.close();
		
		return c_ret;
	}
	
	/**
	 * Native entry points: J2CLog writes a log line, and Invoke takes a handler name and a JSON
	 * string, as the receivers call it.
	 */
	public static native void J2CLog( String log );
	public static native void Invoke( String method_name, String json_str );
	
}
