/*
 * Network helpers built on Apache HttpClient: a connectivity check, form-encoded POST and plain
 * GET requests, turning a 200 response body into a JSONObject, and an image download. Each request
 * method opens a new DefaultHttpClient, and the POST and GET methods set an 8-second connect and
 * 5-second read timeout; on failure, the request methods print the stack trace and return null.
 * getBitmap and postId share the static sessionId: a PHPSESSID cookie received while fetching an
 * image is stored there and sent by later postId calls, so the image must be fetched first for the
 * session to carry over.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class NetUtils {

	protected static final String TAG = "NetUtils";

	/**
	 * 网络状态判定.
	 * 
	 * @param context
	 * @return true -网络畅通 ,false-网络阻断
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active; only availability is checked,
		// not an established connection.
		NetworkInfo netinfo = cManager.getActiveNetworkInfo();
		if (netinfo == null || !netinfo.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * 接口业务信息返回后处理服务端返回的数据
	 * 
	 * @param response
	 *            HttpResponse
	 * @return
	 */
	public static JSONObject analyzeResponse(HttpResponse response) {
		// Yields null for a missing response, any status other than 200, a response without a
		// body, or a body that cannot be read or parsed as a JSON object.
		if(response==null) return null;
		JSONObject obj = null;
		// 服务器状态判断
		if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
			return obj;
		}

		HttpEntity entity = response.getEntity();
		BufferedReader buffReader = null;
		if (entity == null) {
			return obj;
		}
		try {
			buffReader = new BufferedReader(new InputStreamReader(
					entity.getContent(), "UTF-8"), 10240);
			StringBuilder strBuilder = new StringBuilder();
			String line = "";
			while ((line = buffReader.readLine()) != null) {
				strBuilder.append(line);
			}
			obj = new JSONObject(strBuilder.toString());
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (buffReader != null) {
				try {
					buffReader.close();
					buffReader = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

	/**
	 * 发送post请求,获取http响应.
	 * 
	 * @param url
	 *            目标url.
	 * @param params
	 *            待发送的请求数据
	 */
	public static HttpResponse post(String url, HashMap<String, String> params) {
		HttpResponse postResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpPost post = new HttpPost(url);
		post.setParams(httpParams);
		try {
			// With null params the POST carries no body; otherwise each map entry becomes one
			// UTF-8 form field, in the HashMap's iteration order.
			if (null != params) {
				List<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
				for (Entry<String, String> param : params.entrySet()) {
					parameterList.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						parameterList, HTTP.UTF_8);
				post.setEntity(formEntity);
			}
			// Any failure, including a timeout, leaves postResponse null; the client stays open,
			// so the caller can still stream the returned entity.
			postResponse = httpClient.execute(post);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postResponse;
	}

	/**
	 * 发送post请求,获取http响应.  可以传递cookie
	 * 
	 * @param url
	 *            目标url.
	 * @param params
	 *            待发送的请求数据
	 */
	public static HttpResponse postId(String url, HashMap<String, String> params) {
		HttpClient httpClient = new DefaultHttpClient();
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpPost post = new HttpPost(url);
		post.setParams(httpParams);
		try {
			if (null != params) {
				List<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
				for (Entry<String, String> param : params.entrySet()) {
					parameterList.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						parameterList, HTTP.UTF_8);
				post.setEntity(formEntity);
			
				// The cookie is attached only inside the params branch, so a call with null params
				// sends no cookie even when sessionId is set.
				if(sessionId != null){
					String cookieStr = "PHPSESSID="+sessionId;
					post.setHeader("Cookie", cookieStr);
				}
			}
			
			HttpResponse response = httpClient.execute(post);
			// The body is read now, before the finally block shuts the connection down.
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only when the request or the buffering threw; the finally block has already shut
		// the client down.
		return null;
	}
	
	/** get 方式获取服务器数据 */
	public static HttpResponse get(String url) {
		// Same timeouts as the POST methods. Returns null if the request fails.
		HttpResponse httpResponse = null;
		HttpClient client = new DefaultHttpClient();
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		// A malformed url makes the HttpGet constructor throw before the try block, so that error
		// reaches the caller instead of a null return.
		HttpGet request = new HttpGet(url);
		request.setParams(httpParams);
		try {
			httpResponse = client.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpResponse;
	}

	/**
	 * Static, so all callers share it; it stays null until getBitmap sees a PHPSESSID cookie, and
	 * a response without that cookie leaves the old value in place.
	 */
	static String sessionId ;
	/** 图片获取 */
	public static Bitmap getBitmap(String url) {
		InputStream is = null;
		HttpClient httpClient = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        
        // 执行http请求的上下文，用于记录读取cookie后保留cookie记录
        HttpContext httpContext = new BasicHttpContext();
        CookieStore cookieStore = new BasicCookieStore();
        // A fresh cookie store per request means only cookies set while fetching this image are
        // examined below.
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        
		Bitmap bm = null;
		try {
			HttpResponse response=httpClient.execute(get,httpContext);
			// On any other status null is returned, but the response's cookies are still scanned;
			// decodeStream also returns null when the bytes are not a decodable image.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				bm = BitmapFactory.decodeStream(is);
			}
			List<Cookie> cookies = cookieStore.getCookies();
			if (!cookies.isEmpty()) {
	            // The list is walked from the end, so with several PHPSESSID cookies the earliest
	            // one wins: for [PHPSESSID=x, PHPSESSID=y], i=2 stores y, then i=1 overwrites it
	            // with x.
	            for (int i = cookies.size(); i > 0; i--) {
	                Cookie cookie = cookies.get(i-1);
	    			if (cookie.getName().equalsIgnoreCase("PHPSESSID")) {  
	    				sessionId = cookie.getValue();
	                }  
	            }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null!=is){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		return bm;
	}
	
	/**
	 * 100 and 101 are the standard HTTP Continue and Switching Protocols codes; 99 lies below the
	 * HTTP status range.
	 */
	public static final int SC_ERROR = 99;
	public static final int SC_CONTINUE = 100;
    public static final int SC_SWITCHING_PROTOCOLS = 101;
}
