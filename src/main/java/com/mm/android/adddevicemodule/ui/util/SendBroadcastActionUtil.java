/*
 * Builds bundles and sends named broadcasts through BroadCase, one for a logout caused by an
 * authentication error and one for a successful device add. Both logout overloads meet in one
 * private method that chooses between an integer and a string error payload. Every send goes
 * through sendBroadcastNotify, which prints and swallows any BusinessException.
 */
package com.mm.android.adddevicemodule.ui.util;

import android.content.Context;
import android.os.Bundle;

import com.android.business.common.BroadCase;
import com.android.business.exception.BusinessException;

public class SendBroadcastActionUtil {
	public static final String ERROR_CODE_STRING = "ERROR_CODE_STRING";
	public static final String ERROR_CODE_INT = "ERROR_CODE_INT";
	public static final String TAG = "SendBroadcastActionUtil";
	
	public static void sendLoginOutAction(Context context,int error){
		sendLoginOutAction( context,error,null );
	}
	public static void sendLoginOutAction(Context context,String error){
		sendLoginOutAction( context,-1,error );
	}
	private static void sendLoginOutAction(Context context,int error,String errorString){
		Bundle bundle = new Bundle();
		// The string overload stores the text along with code -1; an integer -1 with no string
		// stores only the code.
		if( error == -1  &&  errorString != null ){
			bundle.putString(ERROR_CODE_STRING, errorString);
			bundle.putInt( ERROR_CODE_INT, -1 );
		}else{
			bundle.putInt( ERROR_CODE_INT, error );
		}
		sendBroadcastNotify(context, "logout_by_auth_error",bundle);
	}
	
	public static void sendAddSuccessBoardcast(Context context){
		sendBroadcastNotify(context, "DEVICE_ACTION_PUSH_ADD_DEVICE",new Bundle());
	}
	
	public static void sendBroadcastNotify(Context context,String action,Bundle param){
		try {
			BroadCase.send(action, param, context);
		} catch (BusinessException e) {
			e.printStackTrace();
		}
	}
}
