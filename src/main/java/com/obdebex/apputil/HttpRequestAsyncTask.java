/*
 * Runs one form POST in the background and hands the response text to an HttpRequestAct callback.
 * It must be executed with exactly two strings, the command and the datamap. Unless hidden, a
 * spinner dialog is shown before the request when the callback is an Activity. Errors retitle the
 * dialog through publishProgress. onPostExecute shows a finish title, closes the dialog and calls
 * didFinishHttpRequest with the taskTag, passing null on any failure.
 */
package com.obdebex.apputil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obdebex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestAsyncTask extends AsyncTask<String, String, String> {
	private HttpRequestAct baseAct;
	private ProgressDialog pdialog;
	/**
	 * Read in onPreExecute, so it must be set before execute to take effect.
	 */
	private boolean hiddenDialog=false;//是否隐藏对话框
	/**
	 * Used only when it holds exactly two entries; otherwise the default titles apply.
	 */
	private String[] showMsgs=null;//需要显示的文本数组（0：查询初始的显示文本，1:查询完毕的显示文本）
	/**
	 * Passed back unchanged to the callback; it defaults to 0 and is read only when the task
	 * finishes.
	 */
	private int taskTag;
	
	public HttpRequestAsyncTask(HttpRequestAct baseAct){
		if (baseAct!=null) {this.baseAct=baseAct;}
	}
	/**
	 * 带显示对话框文本
	 * @param baseAct
	 * @param showMsgs 要显示的文本
	 */
	public HttpRequestAsyncTask(HttpRequestAct baseAct,String[] showMsgs){
		if (baseAct!=null) {
			this.baseAct=baseAct;
			// showMsgs is kept only when a callback is given.
			this.showMsgs=showMsgs;
		}
	}
	
	public boolean isHiddenDialog() {
		return hiddenDialog;
	}
	public void setHiddenDialog(boolean hiddenDialog) {
		this.hiddenDialog = hiddenDialog;
	}
	@Override
	protected String doInBackground(String... params) {
		// With any other number of arguments, no request is sent and the callback still runs with
		// null.
		if (params.length!=2) {
			return null;
		}
		String command=(String) params[0];
		String datamap=(String) params[1];
		HttpResponse mResponse;//response对象
		String httpStr="";//返回的api字符串
		HttpClient mClient = new DefaultHttpClient();
		try {
			HttpPost myPost=new HttpPost("https://m.app.example//shoppassService.do");
			
			List<NameValuePair> mylistData=new ArrayList<NameValuePair>();
			mylistData.add(new BasicNameValuePair("command", command));
			mylistData.add(new BasicNameValuePair("datamap", datamap));
			
			// Both values are sent as URL-encoded form fields named command and datamap.
			myPost.setEntity(new UrlEncodedFormEntity(mylistData));
			mResponse=mClient.execute(myPost);
			
			httpStr=parseResponseData(mResponse);
			if (httpStr!=null) {
				return httpStr;
			}else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			publishProgress("Error：Connect error！"+e.getMessage());
			try {
				// The short pause lets the progress title reach the UI thread before the dialog is
				// dismissed.
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		
			if (!hiddenDialog && pdialog!=null) {pdialog.dismiss();}
			return null;
		} finally {
			// Runs on success and on failure, so the client's connections are released for each
			// request.
			mClient.getConnectionManager().shutdown();
		}
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	@Override
	protected void onPreExecute() {
        super.onPreExecute();
        if (!hiddenDialog && baseAct instanceof Activity) {
        	// A dialog is made only for Activity callbacks, so pdialog stays null otherwise and
        	// every later dialog step is skipped.
        	pdialog=new ProgressDialog((Activity)baseAct, 0);
            pdialog.setCancelable(false);
            pdialog.setMax(100);
            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (showMsgs!=null && showMsgs.length==2) {
            	pdialog.setTitle(showMsgs[0]);
			}else {
				pdialog.setTitle("Loading....");
			}
            pdialog.show();
            try {
                   Thread.sleep(100);
             } catch (InterruptedException e) {
                   e.printStackTrace();
             }
		}
	}
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (!hiddenDialog && pdialog!=null) {
			// Null or empty messages leave the current title unchanged.
			if (values[0]!=null && !values[0].equals("")) {
	        	pdialog.setTitle(values[0]);
			}
		}
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!hiddenDialog && pdialog!=null) {
			// With two messages, index 1 becomes the finish title.
			if (showMsgs!=null && showMsgs.length==2) {
				pdialog.setTitle(showMsgs[1]);
			}else {
				pdialog.setTitle("success...");
			}
            try {
                   // Keeps the finish title visible briefly before dismissal.
                   Thread.sleep(100);
             } catch (InterruptedException e) {
                   e.printStackTrace();
             }
            pdialog.dismiss();
		}
        
        baseAct.didFinishHttpRequest(taskTag, result);
	}

	/**
	 * 解析返回请求的数据
	 * @param mResponse
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private String parseResponseData(HttpResponse mResponse) throws IllegalStateException, IOException{
		String httpStr="";
		if (mResponse!=null) {
			// Lines are joined without separators, so line breaks in the body are lost.
			BufferedReader reader=new BufferedReader(new InputStreamReader(mResponse.getEntity().getContent()));
			StringBuffer strBuffer= new StringBuffer("");
			String line = "";
			try {
				while((line =reader.readLine())!=null){
					strBuffer.append(line);
				}
			} finally {
				reader.close();
			}
			httpStr=strBuffer.toString();
			return httpStr;
		}else {
			// Uses the app's string resource when an Activity is available; otherwise it falls
			// back to fixed text.
			if (baseAct instanceof Activity) {
				publishProgress(((Activity)baseAct).getResources().getString(R.string.error_noresponse));
			}else {
				publishProgress("服务器没有响应！");
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (!hiddenDialog && pdialog!=null) {pdialog.dismiss();}
			return null;
		}
	}
	public int getTaskTag() {
		return taskTag;
	}
	public void setTaskTag(int taskTag) {
		this.taskTag = taskTag;
	}	
}
