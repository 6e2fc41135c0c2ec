/*
 * Fetches one ad: it requests the zone's JSON with the app's package name, takes the image and url
 * strings from the response array, downloads the image through Const.getImage and, only if that
 * bitmap is non-null, stores both in OpenXAdData. It returns true only in that case; any network,
 * status, body or parse failure returns false and leaves the previous ad in place. Every exit path
 * shuts down the client's connection manager.
 */
package com.beldelin.mk.libs.openxad;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenXAdJson {

	private static String sJsonData = null;
	private static HttpResponse httpResponse = null;
	/**
	 * JSONデータを取得
	 * @return true:取得成功 false:取得失敗
	 */
	public static boolean setJsonData(){
		boolean status = false;

		/* HttpGet生成 */
		HttpUriRequest httpRequest = new HttpGet(Const.URI_OPENX_AD+Const.URI_BUILDER_PARAM_PACKAGE+Const.APP_PACKAGE);

		/* HttpClient生成 */
		HttpClient httpClient = new DefaultHttpClient();

		/* タイムアウト処理 */
		HttpParams timeOutParam = httpClient.getParams();
		// Both the connect and the socket read timeout are 1000 ms; exceeding either surfaces as
		// an IOException below and the call returns false.
		HttpConnectionParams.setConnectionTimeout(timeOutParam, 1000);
		HttpConnectionParams.setSoTimeout(timeOutParam, 1000);

		try {
			httpResponse = httpClient.execute(httpRequest);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			httpClient.getConnectionManager().shutdown();
			return status;
		} catch (IOException e) {
			e.printStackTrace();
			httpClient.getConnectionManager().shutdown();
			return status;
		}

		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Any status other than 200 skips parsing entirely and falls through to return false.
		if (HttpStatus.SC_OK == statusCode) {
			String image = null;
			String url = null;
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				httpResponse.getEntity().writeTo(byteArrayOutputStream);
				// toString decodes the bytes with the platform default charset.
				sJsonData = byteArrayOutputStream.toString();
			} catch (Exception e) {
				e.printStackTrace();
				httpClient.getConnectionManager().shutdown();
				return status;
			}

			try {
				JSONArray jsonArray = new JSONArray(sJsonData);
				// Each element overwrites image and url, so only the last object in the array is
				// used; an element missing either key throws JSONException and the whole fetch
				// fails.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					/* 画像情報の取得 */
					image = jsonObject.getString(Const.CATEGORY_IMAGE);

					/* URLの取得 */
					url = jsonObject.getString(Const.CATEGORY_URL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				httpClient.getConnectionManager().shutdown();
				return status;
			}

			/* 画像が取得できた場合のみデータをセットする */
			Bitmap adImage = Const.getImage(image);
			if (adImage != null) {
				OpenXAdData.setData(adImage, url);
				status = true;
			}
		}
		httpClient.getConnectionManager().shutdown();
		return status;
	}

}
