/*
 * The app's HTTP API: one static method per call, grouped by User, Team and Notice. Each call is
 * a POST to BASE_URL + group + "/" + name, with the stored token as "token" and a "sign": the md5
 * of KeyUtil.getKey over all text parameters.
 */
package com.welnera.bentonotice.util;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.KeyUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.welnera.bentonotice.App;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ApiUtil {

	/** 接口地址，默认本机 */
	public static String BASE_URL = "http://127.0.0.1:8080/";

	/**
	 * Each request gets its own context over the client's shared one, so requests that run at once
	 * don't read each other's connection from it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// The new BasicHttpContext takes the shared context as its parent. Reads fall back to
			// the shared context, while attributes a request writes stay in its own.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	/**
	 * Handlers receive the response body as a String, and the API methods accept only this type.
	 * Callers such as UnReadListActivity override onStart and onFinish for the loading dialog, and
	 * onSuccess and onFailure for the result.
	 */
	public static abstract class HttpResponseHandler extends TextHttpResponseHandler {
	}

	/**
	 * Changes the caller's params object itself: token and sign are added to it before the
	 * asynchronous post. The handler's callbacks report the outcome later.
	 */
	private static void post(String path, RequestParams params, HttpResponseHandler handler) {
		// A null or empty token, as before login, sends the request without any "token" parameter.
		if (!TextUtils.isEmpty(App.token)) {
			params.put("token", App.token);
		}
		// The sign is computed after the token is put, so the params passed to KeyUtil.getKey
		// already hold the token.
		params.put("sign", CommonUtil.md5(KeyUtil.getKey(params)));
		// Example: path "user/infoUpdate" is appended to BASE_URL, which ends in "/". Changing
		// BASE_URL at run time affects only the calls made after the change.
		client.post(BASE_URL + path, params, handler);
	}

	/**
	 * Account calls. Each method only passes its params and handler to post under "user/" plus its
	 * own name, so adding a call means one more method of the same shape.
	 */
	public static class User {
		public static void sendMsg(RequestParams params, HttpResponseHandler handler) {
			post("user/sendMsg", params, handler);
		}

		public static void register(RequestParams params, HttpResponseHandler handler) {
			post("user/register", params, handler);
		}

		public static void login(RequestParams params, HttpResponseHandler handler) {
			post("user/login", params, handler);
		}

		public static void backPassword(RequestParams params, HttpResponseHandler handler) {
			post("user/backPassword", params, handler);
		}

		public static void resetPassword(RequestParams params, HttpResponseHandler handler) {
			post("user/resetPassword", params, handler);
		}

		public static void info(RequestParams params, HttpResponseHandler handler) {
			post("user/info", params, handler);
		}

		/**
		 * UserInfoItemSetActivity sends a single field key here, such as "name", "email" or
		 * "works".
		 */
		public static void infoUpdate(RequestParams params, HttpResponseHandler handler) {
			post("user/infoUpdate", params, handler);
		}
	}

	/**
	 * Team calls under "team/". As in User, every method here is a one-line pass-through to post.
	 */
	public static class Team {
		public static void checkTeamData(RequestParams params, HttpResponseHandler handler) {
			post("team/checkTeamData", params, handler);
		}

		public static void create(RequestParams params, HttpResponseHandler handler) {
			post("team/create", params, handler);
		}

		public static void search(RequestParams params, HttpResponseHandler handler) {
			post("team/search", params, handler);
		}

		public static void checkPassword(RequestParams params, HttpResponseHandler handler) {
			post("team/checkPassword", params, handler);
		}

		public static void enter(RequestParams params, HttpResponseHandler handler) {
			post("team/enter", params, handler);
		}

		public static void info(RequestParams params, HttpResponseHandler handler) {
			post("team/info", params, handler);
		}

		public static void infoUpdate(RequestParams params, HttpResponseHandler handler) {
			post("team/infoUpdate", params, handler);
		}

		public static void logout(RequestParams params, HttpResponseHandler handler) {
			post("team/logout", params, handler);
		}

		public static void myTeam(RequestParams params, HttpResponseHandler handler) {
			post("team/myTeam", params, handler);
		}

		public static void getJurisdiction(RequestParams params, HttpResponseHandler handler) {
			post("team/getJurisdiction", params, handler);
		}

		public static void userinfo(RequestParams params, HttpResponseHandler handler) {
			post("team/userinfo", params, handler);
		}

		public static void setAdmin(RequestParams params, HttpResponseHandler handler) {
			post("team/setAdmin", params, handler);
		}

		public static void unsetAdmin(RequestParams params, HttpResponseHandler handler) {
			post("team/unsetAdmin", params, handler);
		}

		public static void setCreate(RequestParams params, HttpResponseHandler handler) {
			post("team/setCreate", params, handler);
		}

		public static void unsetCreate(RequestParams params, HttpResponseHandler handler) {
			post("team/unsetCreate", params, handler);
		}

		public static void deleteUser(RequestParams params, HttpResponseHandler handler) {
			post("team/deleteUser", params, handler);
		}

		public static void changeFounder(RequestParams params, HttpResponseHandler handler) {
			post("team/changeFounder", params, handler);
		}

		public static void createAffiche(RequestParams params, HttpResponseHandler handler) {
			post("team/createAffiche", params, handler);
		}

		public static void deleteAffiche(RequestParams params, HttpResponseHandler handler) {
			post("team/deleteAffiche", params, handler);
		}
	}

	/**
	 * Notice calls under "notice/", also plain pass-throughs to post.
	 */
	public static class Notice {
		public static void announcement(RequestParams params, HttpResponseHandler handler) {
			post("notice/announcement", params, handler);
		}

		public static void calendar(RequestParams params, HttpResponseHandler handler) {
			post("notice/calendar", params, handler);
		}

		public static void addressList(RequestParams params, HttpResponseHandler handler) {
			post("notice/addressList", params, handler);
		}

		public static void affiche(RequestParams params, HttpResponseHandler handler) {
			post("notice/affiche", params, handler);
		}

		/**
		 * UnReadListActivity sends the notice id here as "nid".
		 */
		public static void unReadList(RequestParams params, HttpResponseHandler handler) {
			post("notice/unReadList", params, handler);
		}
	}
}
