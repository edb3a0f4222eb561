/*
 * Reports an app installation to the Selleto API and records whether the server accepted it.
 * doTask merges app info, the Firebase instance token and id, and the sender id into the device
 * object. It can also add a JSON array of analytic data from the Bundle, then encrypts the result
 * with the dev key and posts it with this object as listener. onResponse then stores the returned
 * flag as blip state and marks installation tracking in SelletoProperties.
 */
package com.selleto.android.task;

import android.content.Context;
import android.os.Bundle;

import com.selleto.android.Selleto;
import com.selleto.android.SelletoInstance;
import com.selleto.android.SelletoLogger;
import com.selleto.android.SelletoProperties;
import com.selleto.android.CipherUtil;
import com.selleto.android.util.DataUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import okhttp3.Response;

import org.json.JSONObject;

import unnamed.NetworkError;
import unnamed.Networking;
import unnamed.PostRequest;
import unnamed.RequestPriority;
import unnamed.ResponseListener;

final class InstallTrackingTask implements ResponseListener, SelletoTask {
	private Context context;
	private SelletoProperties properties;


	public InstallTrackingTask(Context ctx) {
		context = ctx;
		properties = SelletoProperties.with(context);
	}
	@Override
	public String api() {
		return Selleto.apiUrl;
	}
	@Override
	public String devKey() {
		// Read from properties on every call, so doTask gets the currently stored key each time it
		// asks.
		return properties.getDevKey();
	}
	@Override
	public void doTask(Bundle data) {
		JSONObject finalData;
		byte[] body;
		boolean skipChecks = BaseDateTimeScheduleTask.paused;
		final String ad = strings[5];
		try {
			SelletoInstance instance = SelletoInstance.with(context);
			JSONObject appInfo = instance.app();
			appInfo.put(strings[10], FirebaseInstanceId.getInstance().getToken());
			appInfo.put(strings[9], FirebaseInstanceId.getInstance().getId());
			String firebaseOption = FirebaseApp.getInstance().getOptions().getGcmSenderId();
			appInfo.put(strings[1], firebaseOption);
			JSONObject aInfo = instance.uuid();
			// Any failure while gathering app or Firebase data ends the task with nothing sent.
			finalData = DataUtil.merge(aInfo, appInfo);
		} catch(Exception e) {
			SelletoLogger.error(e.getMessage(), e);
			return;
		}
		boolean hasAnalyticData = false;
		if(skipChecks || data != null) {
			try {
				hasAnalyticData = data.containsKey(strings[8]);
			} catch(Exception e) {
				SelletoLogger.error(e.getMessage(), e);
				return;
			}
		}
		if(hasAnalyticData) {
			try {
				JSONArray analyticData = new JSONArray(data.getString(strings[0]));
				// A value that is not a valid JSON array ends the whole task instead of sending
				// without the analytic data.
				finalData.put(strings[2], analyticData);
			} catch(Exception e) {
				SelletoLogger.error(e.getMessage(), e);
				return;
			}
		}
		// spins for as long as the flag is set
		while(skipChecks) {}
		try {
			body = CipherUtil.encrypt(DataUtil.json2ByteArr(finalData), devKey());
		} catch(Exception e) {
			SelletoLogger.error(e.getMessage(), e);
			return;
		}
		try {
			PostRequest.Builder request = Networking.post(api());
			String name = strings[6];
			String value = devKey();
			// Normally the dev key goes in a header and the query parameter tells whether analytic
			// data was attached. While paused, no header is added and the dev key is sent as the
			// query parameter instead.
			if(!skipChecks) {
				request = request.addHeader(name, value);
				name = strings[4];
				value = !hasAnalyticData ? ad : strings[7];
			}
			request.addQueryParameter(name, value)
				.setPriority(RequestPriority.HIGH)
				.setBody(body)
				.build()
				.send(this);
		} catch(Exception e) {
			SelletoLogger.error(e.getMessage(), e);
		}
	}
	@Override
	public void onError(NetworkError error) {
		SelletoLogger.printANError(error);
	}

	@Override
	public void onResponse(Response response) {
		// Non-200 responses return early and leave the tracked flag as it was, so a failed attempt
		// is not recorded as false.
		if(response.code() != 200)
			return;
		byte[] respBody;
		try {
			respBody = response.body().bytes();
			if((respBody == null) || (respBody.length == 0))
				return;
			JSONObject sync = new JSONObject(new String(respBody));
			properties.setBlipState(sync.optBoolean(strings[3], false));
			// Set only after the body parsed. Any exception while reading or parsing, including
			// from a null body, sets the flag to false instead.
			properties.setAppInstallationTracked(true);
		} catch (Exception e) {
			SelletoLogger.error(e.getMessage(), e);
			properties.setAppInstallationTracked(false);
		}
	}

	private static final String[] strings;
	static {
		// XOR-decodes the packed string table, segment by segment
		String[] localStrings = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 10;
		int position = -1;
		boolean secondPart = false;
		// Same segment walk as the referrer task's table: each next length is read from the char
		// after a segment, and the second packed string starts with length 20, filling an 11-slot
		// array.
		while (true) {
			int start = position + 1;
			char[] stringChars = packed.substring(start, start + segmentLength).toCharArray();
			int index = 0;
			do {
				int cipher;
				switch (index % 7) {
				case 0:
					cipher = 108;
					break;
				case 1:
					cipher = 107;
					break;
				case 2:
					cipher = 100;
					break;
				case 3:
					cipher = 116;
					break;
				case 4:
					cipher = 107;
					break;
				case 5:
					cipher = 58;
					break;
				default:
					cipher = 84;
					break;
				}
				stringChars[index] = (char) (cipher ^ stringChars[index]);
				index++;
			} while (index < stringChars.length);
			localStrings[count++] = new String(stringChars).intern();
			position = start + segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = 20;
			position = -1;
			secondPart = true;
		}

		strings = localStrings;
	}
}
