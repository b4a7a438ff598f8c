/*
 * Sends files as a multipart POST together with the text parts "param" and "sign", and turns the
 * JSON reply into a ReturnData. Each public upload method calls responseData (a list of files) or
 * responseDataSingle (one file). It then reads "code" and "msg" and uses Gson to map "data" to its
 * model type. All calls share one HttpClient. A failed request shuts it down and sets it to null,
 * and getClient makes a new one on the next request. Every exception is caught and printed, so
 * callers always get a ReturnData, holding whatever was set before the failure.
 */
package com.gardano.yzw.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.BaseDataSyn;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.RYQHonor;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQCommunity;

import java.io.File;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileImageUpload {
	private static final String TAG = "imageUpload";
	/**
	 * Created eagerly. It is recreated lazily by getClient after shutdown or after a failed
	 * request.
	 */
	private HttpClient httpClient = new DefaultHttpClient();

	public ReturnData<YZQCommunity> uploadCommunity(String url, List<File> files, String param, String sign) {
		ReturnData<YZQCommunity> rd = new ReturnData<YZQCommunity>();
		try {
			LogUtils.SystemOut("start time: " + Util.formatDate(System.currentTimeMillis()));
			String json = responseData(url, files, param, sign);
			LogUtils.SystemOut("end time: " + Util.formatDate(System.currentTimeMillis()));
			LogUtils.SystemOut("=========uploadCommunity=============");
			// An empty or null body sets errcode 557. Parsing still runs afterwards, and the
			// exception it throws is caught below, so 557 is the only field set.
			if (TextUtils.isEmpty(json)) {
				rd.setErrcode(557);
			}
			LogUtils.SystemOut(json);
			JSONObject data = new JSONObject(json);
			rd.setCode(data.getString("code"));
			rd.setMsg(data.getString("msg"));
			String jo = data.getString("data");
			if (jo != null) {
				Gson gson = new Gson();
				// img_list is read a second time as a raw JSONArray and converted by
				// BaseDataSyn.getImgStringList. The result replaces whatever Gson put in the
				// model's img_list.
				JSONArray imgja = new JSONObject(jo).getJSONArray("img_list");
				YZQCommunity c = gson.fromJson(jo, YZQCommunity.class);
				c.setImg_list(BaseDataSyn.getImgStringList(imgja));
				rd.setData(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rd;
	}

	/**
	 * 家长添加图片
	 */
	public ReturnData<Student> studentAdd(String url, File file, String param, String sign) {
		// Uses the single-file request. The Student is mapped directly from "data" with Gson, with
		// no extra field handling.
		ReturnData<Student> rd = new ReturnData<Student>();
		try {
			String json = responseDataSingle(url, file, param, sign);
			LogUtils.SystemOut("=========studentAddEdit=============");
			if (TextUtils.isEmpty(json)) {
				rd.setErrcode(557);
			}
			LogUtils.SystemOut(json);
			JSONObject data = new JSONObject(json);
			rd.setCode(data.getString("code"));
			rd.setMsg(data.getString("msg"));
			String jo = data.getString("data");
			if (jo != null) {
				Gson gson = new Gson();
				Student s = gson.fromJson(jo, Student.class);
				rd.setData(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rd;
	}

	public ReturnData<RYQHonor> uploadHonor(String url, List<File> files, String param, String sign) {
		ReturnData<RYQHonor> rd = new ReturnData<RYQHonor>();

		try {
			String json = responseData(url, files, param, sign);
			LogUtils.SystemOut("=========uploadHonor=============");
			if (TextUtils.isEmpty(json)) {
				rd.setErrcode(557);
			}
			LogUtils.SystemOut(json);
			JSONObject data = new JSONObject(json);
			rd.setCode(data.getString("code"));
			rd.setMsg(data.getString("msg"));
			String jo = data.getString("data");
			if (jo != null) {
				Gson gson = new Gson();
				RYQHonor h = gson.fromJson(jo, RYQHonor.class);
				rd.setData(h);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rd;
	}

	/**
	 * 修改用户图像
	 */
	public ReturnData<UserBean> uploadUserIcon(String url, File file, String param, String sign) {
		// Logs the raw response before parsing. Apart from that, it follows the same code, msg and
		// data mapping as the other uploads.
		ReturnData<UserBean> rd = new ReturnData<UserBean>();
		try {
			String json = responseDataSingle(url, file, param, sign);
			Log.d("userinfojson", "user json:" + json);
			if (TextUtils.isEmpty(json)) {
				rd.setErrcode(557);
			}
			JSONObject data = new JSONObject(json);
			rd.setCode(data.getString("code"));
			rd.setMsg(data.getString("msg"));
			String jo = data.getString("data");
			if (jo != null) {
				Gson gson = new Gson();
				UserBean user = gson.fromJson(jo, UserBean.class);
				rd.setData(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rd;
	}

	/**
	 * 多个文件上传
	 */
	private String responseData(String url, List<File> files, String param, String sign) {
		// Returns the response body only for HTTP 200. Any other status, or any exception, returns
		// null.
		String JsonStr = null;
		try {
			HttpPost httppost = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity();
			// The entity is attached before its parts are added. This works because the request
			// holds the same MultipartEntity object that the parts are added to afterwards.
			httppost.setEntity(entity);
			// files must not be null. An empty list sends only the param and sign parts.
			if (files.size() != 0) {
				for (File file : files) {
					FileBody bodyPart = new FileBody(file);
					Log.d(TAG, " file : " + file.getAbsolutePath());
					Log.d(TAG, " file length: " + file.length());
					// Each file part uses the file's own name as its field name, so two files with
					// the same name produce two parts with the same field name.
					entity.addPart(file.getName(), bodyPart);
				}
			}
			StringBody  paramBody = new StringBody  (param);
			entity.addPart("param", paramBody);
            StringBody  signBody = new StringBody  (sign);
            entity.addPart("sign", signBody);
            LogUtils.SystemOut("httpclient is null : "+(getClient() == null));
            HttpResponse response = getClient().execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				JsonStr = EntityUtils.toString(resEntity);
				LogUtils.SystemOut("=========response.tostring=========");
				LogUtils.SystemOut("response.toString():  " + response.toString());
			} 
		} catch (Exception e) {
			e.printStackTrace();
			// Drops the broken client so that getClient builds a new DefaultHttpClient for the
			// next upload.
			if(httpClient !=null){
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		}
		return JsonStr;
	}
    /**
     * Creates a client only when the field is null, after shutdown() or after a failed request.
     */
    private HttpClient getClient(){
    	if(httpClient == null){
    		httpClient = new DefaultHttpClient();
    	}
    	return httpClient;
    }
    /**
     * 单个文件上传
     */
    private String responseDataSingle(String url, File  file, String param, String sign) {
		String JsonStr = null;
		try {
			HttpPost httppost = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity();
			httppost.setEntity(entity);
			// A null file is allowed. The request then carries only the param and sign parts.
			if (file != null) {
				FileBody bodyPart = new FileBody(file);
				Log.d(TAG, " file : " + file.getAbsolutePath());
				LogUtils.SystemOut(" file length: " + file.length());
				entity.addPart(file.getName(), bodyPart);
			}

			StringBody  paramBody = new StringBody  (param);
			entity.addPart("param", paramBody);
			StringBody  signBody = new StringBody  (sign);
			entity.addPart("sign", signBody);
			HttpResponse response = getClient().execute(httppost);
			Log.d(TAG, " response : getStatusCode: " + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				JsonStr = EntityUtils.toString(resEntity);
				LogUtils.SystemOut(response.toString());
			} 
		} catch (Exception e) {
			e.printStackTrace();
			if(httpClient !=null){
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		}
		return JsonStr;
	}
    /**  close http connection
     */
	 public void shutdown() {  
	        // Releases the client's connections. Later uploads still work, because getClient
	        // creates a new client.
	        if (httpClient != null) {  
	            httpClient.getConnectionManager().shutdown();  
	            httpClient = null;  
	        }  
	    } 

}
