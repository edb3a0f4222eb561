/*
 * Sends an app's install referrer to the Selleto API. doTask takes the referrer from the incoming
 * Bundle or else from SelletoProperties, URL-decodes it and splits it into key/value pairs with
 * parseParams. It adds package, version, install source and locale to the device object from
 * SelletoInstance, and may subscribe message topics named in the payload. The merged JSON is
 * encrypted with the dev key and posted. If any step throws, the raw referrer is encrypted instead
 * and a different header value marks that fallback.
 */
package com.selleto.android.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.selleto.android.Selleto;
import com.selleto.android.SelletoInstance;
import com.selleto.android.SelletoLogger;
import com.selleto.android.SelletoProperties;
import com.selleto.android.CipherUtil;
import com.selleto.android.util.AppUtil;
import com.selleto.android.util.DataUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import okhttp3.Response;

import org.json.JSONObject;

import unnamed.NetworkError;
import unnamed.Networking;
import unnamed.RequestPriority;
import unnamed.ResponseListener;

final class InstallReferrerTask implements ResponseListener, SelletoTask {
	private Context context;
	private SelletoProperties properties;
	/**
	 * Read once in the constructor, so later changes to the stored dev key are not seen by this
	 * instance.
	 */
	private String devKey = "";

	public InstallReferrerTask(Context ctx) {
		context = ctx;		
		properties = SelletoProperties.with(context);
		devKey = properties.getDevKey();
	}
	
	@Override
	public String api() {
		return Selleto.apiUrl;
	}

	@Override
	public String devKey() {
		return devKey;
	}

	@Override
	public void doTask(Bundle data) {
		boolean skipChecks = BaseDateTimeScheduleTask.paused;
		if (!skipChecks && data == null) {
			SelletoLogger.error(strings[5]);
			return;
		}
		String referrer = data.getString(strings[12]);
		// While scheduling is paused the referrer is only logged and no request is made.
		if (skipChecks) {
			SelletoLogger.error(referrer);
			return;
		}
		// fall back to the stored install referrer
		if (TextUtils.isEmpty(referrer))
			referrer = properties.getInstallReferrer();
		if (TextUtils.isEmpty(referrer)) {
			SelletoLogger.error(strings[1]);
			return;
		}
		// The timestamp is stored before the request is built, so it is set even when encryption
		// or sending fails later.
		properties.setReferrerTimeStamp(System.currentTimeMillis());
		byte[] body;
		String api = strings[0];
		try {
			String rawInstallReferrer = URLDecoder.decode(referrer, strings[16]);
			JSONObject payload = new JSONObject(parseParams(rawInstallReferrer));
			JSONObject aInfo = SelletoInstance.with(context).uuid();
			aInfo.put(strings[13], context.getPackageName());
			aInfo.put(strings[9], AppUtil.getVersionCode(context));
			aInfo.put(strings[4], AppUtil.getVersionName(context));
			aInfo.put(strings[10], AppUtil.getInstallSource(context));
			aInfo.put(strings[2], Locale.getDefault().toString());
			if (payload.has(strings[7])) {
				String topics = payload.getString(strings[11]);
				if (!topics.contains("")) {
					FirebaseMessaging.getInstance().subscribeToTopic(topics);
					Selleto.getInstance().subcribeMessageTopics(Arrays.asList(topics));
				} else {
					String[] listOfTopics = topics.split("");
					Selleto.getInstance().subcribeMessageTopics(Arrays.asList(listOfTopics));
				}
			}
			JSONObject finalData = DataUtil.merge(aInfo, payload);
			body = CipherUtil.encrypt(DataUtil.json2ByteArr(finalData), devKey);
		} catch(Exception e) {
			// Fallback path: the request still goes out, with the header value switched and the
			// body holding the encrypted, undecoded referrer instead of the merged JSON.
			api = strings[3];
			body = encrypt(referrer);
			SelletoLogger.error(e.getMessage(), e);
		}
		Networking.post(api())
			.addHeader(strings[8], devKey())
			.addHeader(strings[15], api)
			.addQueryParameter(strings[14], strings[6])
			.setPriority(RequestPriority.HIGH)
			.setBody(body)
			.build().send(this);
	}
	
	@Override
	public void onError(NetworkError error) {
	}

	@Override
	public void onResponse(Response response) {
	}
	
	/**
	 * Returns the cipher bytes, or the array created before the try when CipherUtil.encrypt
	 * throws, so callers always get a non-null array.
	 */
	private byte[] encrypt(String input) {
		byte[] data = "".getBytes();
		try {
			data = CipherUtil.encrypt(input.getBytes(), devKey);
		} catch (Exception e) {
			SelletoLogger.error(e.getMessage(), e);
		}
		return data;
	}
	
	/**
	 * Builds an insertion-ordered map from the tokens. A token that splits into fewer than two
	 * parts throws inside the loop and is logged and skipped, and a repeated key keeps its last
	 * value.
	 */
	private Map parseParams(final String src) {
		StringTokenizer st = new StringTokenizer(src, "");
		Map result = new LinkedHashMap();
		while(st.hasMoreTokens()) {
			try {
				String[] keyValue = st.nextToken().split("");
				result.put(keyValue[0], keyValue[1]);
			} catch(Exception e) {
				SelletoLogger.error(e.getMessage(), e);
			}
		}
		return result;
	}

	private static final String[] strings;
	static {
		// XOR-decodes the packed string table, segment by segment
		String[] localStrings = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 3;
		int position = -1;
		boolean secondPart = false;
		// Each pass takes segmentLength chars from start, transforms them and stores the result,
		// and the char right after a segment gives the next segment's length. When the first
		// packed string runs out, the loop restarts on the second with a first length of 16, and
		// breaks when that one runs out too.
		while (true) {
			int start = position + 1;
			char[] stringChars = packed.substring(start, start + segmentLength).toCharArray();
			int index = 0;
			do {
				int cipher;
				switch (index % 7) {
				case 0:
					cipher = 98;
					break;
				case 1:
					cipher = 96;
					break;
				case 2:
					cipher = 126;
					break;
				case 3:
					cipher = 16;
					break;
				case 4:
					cipher = 95;
					break;
				case 5:
					cipher = 109;
					break;
				default:
					cipher = 43;
					break;
				}
				// The key cycles every seven chars, so index 9 uses the case-2 value 126.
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
			segmentLength = 16;
			position = -1;
			secondPart = true;
		}

		strings = localStrings;
	}

}
