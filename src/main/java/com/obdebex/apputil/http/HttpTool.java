/*
 * Static helpers for HTTP requests over HttpURLConnection that return responses as text, raw bytes
 * or decoded bitmaps, plus a check for mobile or Wi-Fi connectivity. getHttpURLConnection builds a
 * preconfigured POST connection, which getString(url, posts), getHttpBitmap and DownloadString
 * start from. getString(connection, posts) writes the form body, requires status 200, reads the
 * body through convertStreamToString and always disconnects. getImage opens its own lighter POST
 * connection and collects bytes with readStream, and getBitmap then decodes them. The static block
 * fills systemInfo and MODEL from Build once, when the class loads.
 */
package com.obdebex.apputil.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络访问工具类
 * 
 */
public class HttpTool {

	public static String systemInfo;// 操作系统信息
	public static String MODEL="0000"; // 设备型号
	static {
		// The release is concatenated without a separator, so a release of "9" gives "android9".
		systemInfo = "android";
		String osVersion = Build.VERSION.RELEASE;
		systemInfo += osVersion;  
		MODEL = Build.MODEL;
	}

	/**
	 * 只创建连接，不读取数据，始终返回 null
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String DownloadString(String url) throws Exception {
		HttpURLConnection con = getHttpURLConnection(url);
		return null;
	}

	/**
	 * Reads the stream as UTF-8 line by line and joins the lines with no separator, so "a\nb"
	 * becomes "ab"; closing the reader also closes the stream.
	 */
	private static String convertStreamToString(InputStream is)
			throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"utf-8"));
		String line = reader.readLine();
		StringBuilder sb = new StringBuilder();
		while (line != null) {
			sb.append(line);
			line = reader.readLine();
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * For any status other than 200, getImage returns null, and this method then returns null.
	 */
	public static Bitmap getBitmap(String url) throws Exception {
		byte[] data = getImage(url);
		if (data == null)
			return null;
		// decodeByteArray returns null when the bytes are not a supported image, so callers get
		// null both for non-200 responses and for undecodable data.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		// Any failure, from connecting to decoding, is logged and yields null instead of being
		// thrown.
		try {
			HttpURLConnection conn = getHttpURLConnection(url);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static HttpURLConnection getHttpURLConnection(String url)
			throws Exception {
		try {
			URL _url = new URL(url);
			HttpURLConnection con = (HttpURLConnection) _url.openConnection();
			// Both connect and read wait up to 30 seconds.
			con.setConnectTimeout(30 * 1000);
			con.setReadTimeout(30 * 1000);
			// setFollowRedirects is static and changes the default for every connection created
			// afterwards in the process; setInstanceFollowRedirects(false) below still turns
			// redirects off for this connection.
			HttpURLConnection.setFollowRedirects(true);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("Cache-Control", "no-cache");
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			con.setRequestProperty("Charsert", "UTF-8");
			return con;
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("getHttpURLConnection has IOException");
		}
	}

	public static byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(8000);
		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			return readStream(is);
		}
		return null;
	}

	public static String getString(String url, String posts) throws Exception {
		HttpURLConnection con = getHttpURLConnection(url);
		// The inner getString disconnects the connection on success and failure alike.
		return getString(con, posts);
	}

	public static String getString(HttpURLConnection connection)
			throws IOException {
		return getString(connection, "");
	}

	public static String getString(HttpURLConnection connection, String posts)
			throws IOException {
		StringBuilder result = new StringBuilder();
		if (connection == null)
			throw new IOException("connection not open");
		try {
			if (posts != null && posts.length() > 0) {
				connection.setDoOutput(true);
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(connection.getOutputStream(),
								"UTF-8"));
				writer.write(posts);
				writer.flush();
				writer.close();
			}
			// This throw is caught just below, so a non-200 status reaches the caller as "get
			// fail", like any other error.
			if (connection.getResponseCode() != 200) {
				throw new IOException("connection fail");
			}
			result.append(convertStreamToString(connection.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("get fail");
		} finally {
			connection.disconnect();
		}
		return result.toString();
	}

	/**
	 * Check the network is accessible(访问网络是否可用)
	 * 
	 * @return True: network is ready; False: network is unavailability
	 */
	public static boolean isNetAccess(Context context) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 设备可能没有移动网络或 WiFi，此时对应信息为 null
		NetworkInfo.State gprs = gprsInfo != null ? gprsInfo.getState() : null;
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		// Only mobile and Wi-Fi are checked; the result is true when either one reports CONNECTED.
		if (gprs == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 读取流的全部字节
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// read returns the number of bytes filled, up to 1024, and -1 at end of stream; only that
		// count is copied.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

}
