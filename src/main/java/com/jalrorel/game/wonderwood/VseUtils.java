/*
 * Helpers for the payment server exchange and its identifiers. RandomRequestId and GetBody build a
 * JSON request carrying a random request id and the device id. Zapros posts a body to the current
 * base address with a signature header, checks the signed reply, and moves to the next base
 * address on any failure; MD5 turns text into the lowercase hex used in both signatures. The class
 * also converts price strings to kopecks and fetches the advertising id on a background thread.
 * The device id, the base-address position and the advertising id are static and shared by every
 * caller.
 */
package com.jalrorel.game.wonderwood;

import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VseUtils
{
	private static final String   SALT			= "YOUR_SIGNING_SALT";
	private static final String   glyphs		= "abcdefghijklmnopqrstuvwxyz0123456789";

	private static Random rnd = null;
	
	/**
	 * The generator is seeded on first use; taking the absolute value and then the remainder keeps
	 * results between 0 and bound-1 for a positive bound.
	 */
	public static int getRandom(int bound)
	{
		if (rnd == null) rnd = new Random(System.currentTimeMillis());
		
		int value = rnd.nextInt();
		if (value < 0) value = -value;
		
		return value % bound;
	}

	public static String RandomRequestId()
	{
		String requestId = "";
		// The id is 5 to 9 characters long, each one of the 36 lowercase letters and digits.
		int len = 5 + getRandom(5);
		for (int i=0; i < len; i++)
			requestId += glyphs.charAt(getRandom(glyphs.length()));
		return requestId;
	}
	
	public static JSONObject GetBody(String reqid)
	{
		JSONObject body = new JSONObject();
		try
		{
			body.put("request_id",	reqid);
			body.put("game_id",		416);
			body.put("provider_id",	629);
			// deviceId stays null until estUserId or gettUserId runs, and org.json drops a key put
			// with a null value, so one of those must be called first for user_id to be sent.
			body.put("user_id",	deviceId);
			
			return body;
		}
		catch (JSONException e)
		{
			return null;
		}
	
		
	}
	

	// tried in order; the next one is used after a failed request. The setting wonderwood.payApi
	// (base addresses, comma-separated) replaces them.
	private static final String[] BASE_API_URL_ARRAY = System.getProperty("wonderwood.payApi",
					"https://pay.primary.example/api/ymoney,"
					+ "https://pay.backup.example/api/ymoney").split(",");
	
	private static String deviceId = null;

	public static boolean estUserId() 
	{
		if (deviceId == null)
			deviceId = String.format("%16s", Settings.Secure.getString(WonderwoodActivityBridge.activity.getContentResolver(), Settings.Secure.ANDROID_ID)).replace(' ', '0');
		if (deviceId == null)
			return false;
		return true;
	}
	public static String gettUserId() 
	{
		if (deviceId == null)
			deviceId = String.format("%16s", Settings.Secure.getString(WonderwoodActivityBridge.activity.getContentResolver(), Settings.Secure.ANDROID_ID)).replace(' ', '0');
		return deviceId;
	}

	private static final String TAG = VseUtils.class.getSimpleName();
	private static boolean needLog = false;
	/**
	 * Index into BASE_API_URL_ARRAY; it only grows, so once a base fails, every later request
	 * starts from the next one.
	 */
	private static int currentURL = 0;
	
	private static void debugPrint(String str)
	{
		if (needLog) Log.i(TAG, "!!! "+str);
	}


	public static String Zapros(String method, String bodyRequest, String reqid)
	{
		String url = BASE_API_URL_ARRAY[currentURL] + method;
		debugPrint("Zapros  url = <" + url + ">  currentURL = <" + currentURL + ">");

		debugPrint("jsonBody = <" + bodyRequest + ">");
		String taken_sign = "416";//game_id
		String key = taken_sign;
		String secret_key = VseUtils.SALT;
		String body_MD5 = key+secret_key;
		String body_qq = MD5(bodyRequest);
		// The header is the MD5 helper's digest of the body's digest joined with the digest of the
		// game id plus SALT, all as hex text; the reply is checked the same way further down.
		String hc_sign = MD5(body_qq + MD5(body_MD5));
		debugPrint("hc_sign = <" + hc_sign + ">");

		String hc_sign_by_server = "";
		byte[] data = null;
		HttpURLConnection conn = null;
		InputStream ins = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("HC_SIGN", hc_sign);

			byte[] input = bodyRequest.getBytes();
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(input);
			outputStream.close();

			// получаем ответ от сервера в виде потока данных
			debugPrint("hc.getResponseCode()="+conn.getResponseCode());
			// Only a 200 reply is read; any other status leaves data null, which triggers the
			// switch to the next base address.
			if (conn.getResponseCode() == 200)
			{
				hc_sign_by_server = conn.getHeaderField("HC_SIGN");
				debugPrint("getHeaderField  HC_SIGN = <" + hc_sign_by_server + ">");
				ins = conn.getInputStream();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				DataOutputStream dout = new DataOutputStream(bout);
				int ch = -1;
				while ((ch = ins.read()) >= 0)
				{
					dout.write(ch);
				}
				data = bout.toByteArray();
			}
			else
			{
				debugPrint("hc.getResponseCode() != HttpConnection.HTTP_OK");
			}
		}
		catch (Exception ex)
		{
			debugPrint("<"+ex.toString()+">");
		}
		finally
		{
			try
			{
				if (ins != null) ins.close();
				if (conn != null) conn.disconnect();
			}
			catch (Exception ignored)
			{
			}
		}

		// Each failure path from here on advances currentURL and retries the same request
		// recursively, so one call tries each remaining base at most once and returns null after
		// the last.
		if (data == null)
		{
			if (currentURL < BASE_API_URL_ARRAY.length-1)
			{
				currentURL++;
				return Zapros(method, bodyRequest, reqid);
			}
			else return null;
		}

		String response = new String(data);

		// The reply signature is compared, ignoring case, with the same construction built over
		// the response text.
		if (!hc_sign_by_server.equalsIgnoreCase( MD5(MD5(response) + MD5(taken_sign+secret_key)) ))
		{
			debugPrint("hc_sign ERROR");
			if (currentURL < BASE_API_URL_ARRAY.length-1)
			{
				currentURL++;
				return Zapros(method, bodyRequest, reqid);
			}
			else return null;
		}

		try
		{
			debugPrint("response = <" + response + ">");

			JSONObject json = new JSONObject(response);

			// check request_id;
			String jsonRequestId_ = json.optString("request_id", "");
			debugPrint("request_id_ = <" + jsonRequestId_ + ">");
			if (!jsonRequestId_.equalsIgnoreCase(reqid))
			{
				debugPrint(" request_id ERROR");
				if (currentURL < BASE_API_URL_ARRAY.length-1)
				{
					currentURL++;
					return Zapros(method, bodyRequest, reqid);
				}
				else return null;
			}

			// check JsonError;
			String jsonError = json.optString("error_id", "");
			debugPrint("error_id = <" + jsonError + ">");
			// An error_id longer than two characters counts as a server error; shorter values,
			// such as an empty or "0" code, pass.
			if (jsonError.length() > 2)
			{
				jsonError = json.optString("error", "");
				debugPrint("error = <" + jsonError + ">");
				if (currentURL < BASE_API_URL_ARRAY.length-1)
				{
					currentURL++;
					return Zapros(method, bodyRequest, reqid);
				}
				else return null;
			}

			return response;
		}
		catch (Exception e)
		{
			debugPrint("<"+e.toString()+">");
			if (currentURL < BASE_API_URL_ARRAY.length-1)
			{
				currentURL++;
				return Zapros(method, bodyRequest, reqid);
			}
			else return null;
		}
	}

	final static String MD5(String input)
	{
		MessageDigest md = null;
		try
		{
			byte[] sMD5 = new byte[]{77,68,53};
			md = MessageDigest.getInstance(new String(sMD5));
			md.update(input.getBytes());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return "";
		}
		byte[] bytes = md.digest();
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking with 0xFF gives 0 to 255, and padding keeps each byte at exactly two
			// characters, so 0x0a becomes 0a.
			String digit = Integer.toHexString(bytes[i] & 0xFF);
			while (digit.length() < 2)
			{
				digit = "0" + digit;
			}
			strBuffer.append(digit);
		}
		return strBuffer.toString();
	}

	// price string with '.' separator -> kopecks; on a parse error returns what was read so far
	public  static int getCenaKop(String p)
	{
		// Examples: "12.05" gives 1205, "12.5" gives 1250, "12.345" gives 1234 and "12" gives
		// 1200; ".5" fails at once and gives 0, while "12." keeps 1200.
		int kop = 0;
		int r = p.indexOf('.');
		try
		{
			if (r > 0)
			{
				kop = 100 * Integer.parseInt(p.substring(0, r));
				r++;
				if (isDigit(p.charAt(r)))
				{
					// Subtracting 48, the code of '0', turns a digit character into its value.
					kop += (p.charAt(r) - 48) * 10;
					r++;
					if (isDigit(p.charAt(r)))
					{
						kop += (p.charAt(r) - 48);
					}
				}
			}
			else
			{
				kop = 100 * Integer.parseInt(p);
			}
		}
		catch (Exception exception)
		{
		}
		return kop;
	}
	public final static boolean isDigit(char p)
	{
		return ((p >= '0') && (p <= '9'));
	}
 
	public static String googleAdID = null;
	public static void getIdThread() {
		// The advertising id lookup blocks and may not run on the main thread, so it runs here;
		// googleAdID stays null until the lookup finishes, and stays null if it fails.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = null;
				AdvertisingIdClient.Info idInfo = null;
				try {
					idInfo = AdvertisingIdClient.getAdvertisingIdInfo(WonderwoodActivityBridge.activity);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (idInfo != null) {
					id = idInfo.getId();
					googleAdID = id;
				}
			}
		}).start();
	}

}
