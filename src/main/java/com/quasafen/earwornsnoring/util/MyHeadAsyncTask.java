/*
 * Runs one HTTP request off the main thread and hands the raw HttpEntity to a callback on the main
 * thread. The URL is the first execute argument, while the form pairs, headers and method come
 * from the constructor. On a connect timeout or any other IOException, it sends a code to the
 * handler and still calls the callback, with a null entity.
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

public class MyHeadAsyncTask extends AsyncTask<String, Integer, HttpEntity> {

	private List<BasicNameValuePair> list = null;

	private List<Header> headers=null;
	private int METHOD = Constants.METHOD_GET;
	private Handler handler;
	private AsyncTaskCallBack callBack;
	private String head_name;
	private String head_value;
	
	
	public MyHeadAsyncTask(List<BasicNameValuePair> list,List<Header> headers,Handler handler,int METHOD,AsyncTaskCallBack callBack) {
		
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
	protected HttpEntity doInBackground(String... params) {
		HttpEntity entity =null;
		try{
			entity=HttpService.getEntity(params[0], list, METHOD, headers);
			System.out.println(head_name+"----------"+head_value);
		}catch(ConnectTimeoutException e){
			handler.sendEmptyMessage(Constants.CONNECTTIMEOUT);
		}catch(IOException e){
			handler.sendEmptyMessage(Constants.FAIL);
		}
		return entity;
	}
	@Override
	protected void onPostExecute(HttpEntity entity) {
		// Runs on the main thread after doInBackground. The entity is null if the request failed.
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
	public interface AsyncTaskCallBack{
		
		public void CallBackResult(HttpEntity entity);
	}
}
