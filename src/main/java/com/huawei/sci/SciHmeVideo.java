/*
 * Declares native entry points for video setup, version lookup and render and surface management,
 * and loads the native libraries they need when the class is initialized.
 */
package com.huawei.sci;

public class SciHmeVideo {
	public native static int setModeNativeRcs();
	public native static int setup();
	public native static String getVersion();
	//Render and surface create and delete
	public native static int createHMERender(Object msg);
	public native static int createAssistantHMERender(Object msg);
	public native static int createLocalRender(Object msg);
	public native static int createLocalSurface(Object msg);
	public native static int createRemoteSurface(Object msg);
	public native static int deleteHMERender(Object msg);
	public native static int deleteAssistantHMERender(Object msg);
	public native static int deleteLocalRender(Object msg);
	public native static int deleteLocalSurface(Object msg);
	public native static int deleteRemoteSurface(Object msg);
	static{
		SciSys.loadLib("hw_media");
		if(SciSys.isSupportNEON()){
			SciSys.loadLib("HME-Video");
			SciSys.loadLib("mvd_hme");
			SciSys.loadLib("sci_call_hme_video");
		}else{
			SciSys.loadLib("HME-Video-v6");
			SciSys.loadLib("mvd_hme_noneon");
			SciSys.loadLib("sci_call_hme_video_noneon");
		}
	}
}
