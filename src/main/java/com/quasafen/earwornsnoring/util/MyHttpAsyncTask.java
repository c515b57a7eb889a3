/*
 * Runs one HTTP request off the main thread, reads the response body into a string in the
 * background, and hands that string to a callback on the main thread. The URL is the first execute
 * argument, while the form pairs, headers and method come from the constructor. On failure it
 * sends a code to the handler and still calls the callback with a short code string.
 */
package com.quasafen.earwornsnoring.util;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

public class MyHttpAsyncTask extends AsyncTask<String, Integer, String> {

	private List<BasicNameValuePair> list = null;

	private List<Header> headers=null;
	private int METHOD = Constants.METHOD_GET;
	private Handler handler;
	private AsyncTaskHttpCallBack callBack;
	
	
	public MyHttpAsyncTask(List<BasicNameValuePair> list,List<Header> headers,Handler handler,int METHOD,AsyncTaskHttpCallBack callBack) {
		
		if (list == null) {
			list = new ArrayList<BasicNameValuePair>();
		} else {
			this.list = list;
		}
		if(METHOD!=Constants.METHOD_GET){
			this.METHOD=METHOD;
		}
		if(handler!=null){
			this.handler=handler;
		}else{
			// With no handler given, a new Handler is bound to the constructing thread, so that
			// thread must have a Looper.
			this.handler=new Handler();
		}
		if (callBack != null) {
			this.callBack=callBack;
		}
		this.headers=headers;
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		HttpEntity entity =null;
		try{
			entity=HttpService.getEntity(params[0], list, METHOD, headers);
			// The body is read here, off the main thread, so the callback gets a finished string
			// and never touches the stream.
			return HttpService.toString(entity);
		}catch(ConnectTimeoutException e){
			handler.sendEmptyMessage(Constants.CONNECTTIMEOUT);
			// The callback receives "4" after a connect timeout and "3" after any other
			// IOException, in place of a response body.
			return "4";
		}catch(IOException e){
			handler.sendEmptyMessage(Constants.FAIL);
			return "3";
		}
	}
	@Override
	protected void onPostExecute(String entity) {
		// Runs on the main thread with either the response body or one of the failure strings
		// above.
		callBack.CallBackResult(entity);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	public interface AsyncTaskHttpCallBack{
		
		public void CallBackResult(String entity);
	}
}
