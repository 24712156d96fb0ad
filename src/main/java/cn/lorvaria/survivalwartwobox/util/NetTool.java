/*
 * Static HTTP helpers that fetch response streams and bitmaps with GET and send multipart POST
 * uploads. Each request method first calls checkNetworkType, which classifies the active
 * connection by its APN. When it reports a carrier WAP network and a system proxy host is
 * configured, the connection goes through an HTTP proxy on that host at port 80; otherwise it
 * connects directly. The GET helpers differ in retries and timeouts: getContent retries after I/O
 * errors, getContentAd tries once with short timeouts, and getContentNoCache and getNetBitmap try
 * once. Failures are printed or swallowed and come back as null, and returned streams are left
 * open for the caller to close.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy.Type;
import java.net.SocketAddress;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class NetTool {
	//手机上的APN
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	//wap类型
	public static final int TYPE_NET_WORK_DISABLED = 0x0; //无网络
	/**
	 * checkNetworkType returns TYPE_CM_CU_WAP, TYPE_CT_WAP or TYPE_OTHER_NET, and the request
	 * methods use a proxy only for the first two.
	 */
	public static final int TYPE_CM_CU_WAP = 0x4; // 移动联通wap
	public static final int TYPE_CT_WAP = 0x5; // 电信wap
	public static final int TYPE_OTHER_NET = 0x6; // 电信,移动,联通,wifi
	//wap网络
	public static final String CMWAP = "cmwap"; // 移动联通wap
	/**
	 * CTWAP is matched against the start of the APN user name, while the other three names are
	 * compared with the whole lowercased APN name from getExtraInfo.
	 */
	public static final String CTWAP = "ctwap"; // 电信wap
	public static final String UNIWAP = "uniwap"; // 联通wap
	public static final String WAP_3G = "3gwap"; // 移动3G wap
	/**
	 * Only getContent uses this, and only attempts that throw IOException move it toward the
	 * limit.
	 */
	private static final int RETRY_COUNT = 10; // 最大重试次数
	
	/**
	 * Fetches url with GET and returns the open response stream on HTTP 200. An IOException counts
	 * as a failed attempt and the loop tries again, so after ten failures time equals RETRY_COUNT
	 * and the next pass returns null. Any other status ends the loop at once and also yields null.
	 * Both timeouts are 10 s.
	 */
	@SuppressLint("DefaultLocale")
	public static InputStream getContent(String url, Context context) {
		int time = 0;
		boolean empty = true;
		while (empty) {
			if (time == RETRY_COUNT) {
				return null;
			}
			try {
				URL mUrl = new URL(url);
				HttpURLConnection urlconnection = null;
				// checkNetworkType may run twice here. The proxy is always reached on port 80, and
				// the reported port only decides whether a proxy is used at all.
				if (checkNetworkType(context) == TYPE_CM_CU_WAP	|| checkNetworkType(context) == TYPE_CT_WAP) {
					String proxyhost = Proxy.getDefaultHost();
					int port = Proxy.getDefaultPort();
					if (proxyhost != null && port != -1) {
						SocketAddress sa = new InetSocketAddress(proxyhost, 80);
						// The carrier WAP proxy is an HTTP proxy for http and https alike.
						java.net.Proxy proxy = new java.net.Proxy(Type.HTTP, sa);
						urlconnection = (HttpURLConnection) mUrl.openConnection(proxy);
					} else {
						urlconnection = (HttpURLConnection) mUrl.openConnection();
					}
				} else {
					urlconnection = (HttpURLConnection) mUrl.openConnection();
					urlconnection.setConnectTimeout(10000);// 联网超时
					urlconnection.setReadTimeout(10000);// 下载超时
					urlconnection.setRequestMethod("GET");
					// A direct 200 reply returns here, and any other reply continues into the
					// shared block below.
					if (urlconnection.getResponseCode() == 200) {
						return urlconnection.getInputStream();
					}
				}
				// WAP connections get their timeouts and method here, before getResponseCode sends
				// the request.
				urlconnection.setConnectTimeout(10000);// 联网超时
				urlconnection.setReadTimeout(10000);// 下载超时
				urlconnection.setRequestMethod("GET");
				if (urlconnection.getResponseCode() == 200) {
					return urlconnection.getInputStream();
				}
				// 返回码不是200时不再重试
				empty = false;
			} catch (IOException e) {
			}
			time++;

		}
		return null;
	}

	/**
	 * Makes one GET attempt. On direct networks it uses a 50 s read timeout and returns at once on
	 * 200; WAP proxy connections keep the default timeouts. An IOException is printed and gives
	 * null.
	 */
	public static InputStream getContentNoCache(String url, Context context) {
		try {
			URL mUrl = new URL(url);
			HttpURLConnection urlconnection = null;
			if (checkNetworkType(context) == TYPE_CM_CU_WAP	|| checkNetworkType(context) == TYPE_CT_WAP) {
				String proxyhost = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				if (proxyhost != null && port != -1) {
					SocketAddress sa = new InetSocketAddress(proxyhost, 80);
					java.net.Proxy proxy = new java.net.Proxy(Type.HTTP, sa);
					urlconnection = (HttpURLConnection) mUrl.openConnection(proxy);
				} else {
					urlconnection = (HttpURLConnection) mUrl.openConnection();
				}
			} else {
				urlconnection = (HttpURLConnection) mUrl.openConnection();
				urlconnection.setReadTimeout(50 * 1000);// 下载超时
				urlconnection.setRequestMethod("GET");
				if (urlconnection.getResponseCode() == 200) {
					return urlconnection.getInputStream();
				}
			}
			// Reached by WAP connections and by direct non-200 replies. HttpURLConnection throws
			// from getInputStream for error statuses, so those become null; any other status
			// returns the stream.
			urlconnection.connect();
			return urlconnection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Mobile connections whose preferred APN user starts with "ctwap" give TYPE_CT_WAP. Those
	 * whose lowercased APN name equals cmwap, 3gwap or uniwap give TYPE_CM_CU_WAP; for example,
	 * extra info "CMWAP" becomes "cmwap". Every other case gives TYPE_OTHER_NET, including no
	 * network, Wi-Fi, other transports and any exception.
	 */
	@SuppressWarnings("deprecation")
	public static int checkNetworkType(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				Log.i("", "=====================>无网络");
				return TYPE_OTHER_NET;
			} else {
				int netType = networkInfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					Log.i("", "=====================>wifi网络");
					return TYPE_OTHER_NET;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					// If this APN query throws, the catch below reports TYPE_OTHER_NET.
					Cursor c = context.getContentResolver().query(
							PREFERRED_APN_URI, null, null, null, null);
					if (c != null) {
						// Only the first row of the cursor is read, and columns are looked up by
						// name.
						c.moveToFirst();
						String user = c.getString(c.getColumnIndex("user"));
						if (!TextUtils.isEmpty(user)) {

							Log.i("", "=====================>代理：" + c.getString(c.getColumnIndex("proxy")));
							if (user.startsWith(CTWAP)) {
								Log.i("", "=====================>电信wap网络");
								return TYPE_CT_WAP; // 电信wap网络
							}
						}
					}
					if (c != null) {
						c.close();
					}
					String netMode = networkInfo.getExtraInfo();
					Log.i("", "netMode ================== " + netMode);
					// A null extra info skips the WAP name check and falls to TYPE_OTHER_NET.
					if (netMode != null) {
						// 通过apn名称判断是否是非wap
						netMode = netMode.toLowerCase();
						if (netMode.equals(CMWAP) || netMode.equals(WAP_3G)
								|| netMode.equals(UNIWAP) ) {
							Log.i("", "=====================>移动联通wap网络");
							return TYPE_CM_CU_WAP; // 移动联通wap网络
						}
					}
					return TYPE_OTHER_NET;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TYPE_OTHER_NET;
	}

	/**
	 * @return 判断网络是否可用
	 */
	public static boolean isConnecting(Context context) {
		// True only when an active network exists and is connected or connecting. A missing
		// network or any exception gives false.
		try {
			ConnectivityManager con = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = con.getActiveNetworkInfo();
			if (networkinfo != null) {
				return networkinfo.isConnectedOrConnecting();
			}
		} catch (Exception e) {

		} 
			return false;
		 
	}

	// 上传发送方法(无图也能传)
	private static final String BOUNDARY = UUID.randomUUID().toString();

	/**
	 * Each paramsList entry is {name, value}, and each files entry is {field name, file name,
	 * content type, local path}. Returns the whole response body, or null on any failure.
	 */
	public static byte[] sendPost(String url, List<String[]> paramsList,
			List<String[]> files, Context context) throws Exception {
		// BOUNDARY is one random UUID made when the class loads, so every upload in the process
		// shares it. Any exception, such as a missing file or an HTTP error status making
		// getInputStream throw, is printed and returns null.
		InputStream is = null;
		ByteArrayOutputStream responseStream = null;

		try {
			HttpURLConnection urlConnection = null;
			URL urlObj = new URL(url);

			if (checkNetworkType(context) == TYPE_CM_CU_WAP
					|| checkNetworkType(context) == TYPE_CT_WAP) {
				String proxyhost = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				if (proxyhost != null && port != -1) {
					SocketAddress sa = new InetSocketAddress(proxyhost, 80);
					java.net.Proxy proxy = new java.net.Proxy(Type.HTTP, sa);
					urlConnection = (HttpURLConnection) urlObj
							.openConnection(proxy);
				} else {
					urlConnection = (HttpURLConnection) urlObj.openConnection();
				}
			} else {
				urlConnection = (HttpURLConnection) urlObj.openConnection();
			}
			urlConnection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			urlConnection.setRequestProperty("Charsert", "UTF-8");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false); // 禁止缓存
			urlConnection.setRequestMethod("POST");

			// getOutputStream connects, so the headers and method must be set before this line.
			OutputStream os = urlConnection.getOutputStream();

			String endfmt = "\r\n--" + BOUNDARY + "--\r\n";
			String sfmt = "\r\n";
			// 首先组拼文本类型的参数
			StringBuffer sb = new StringBuffer(sfmt);
			// For params {"id","7"} the text becomes "\r\nContent-Disposition: form-data;
			// name=\"id\"\r\n\r\n7\r\n--BOUNDARY\r\n", sent after a leading "--BOUNDARY". Each
			// part ends with a boundary line, so the first file part starts right after it, and a
			// null list sends only "--BOUNDARY\r\n".
			if (paramsList != null) {
				String[] params = null;
				for (int i = 0, size = paramsList.size(); i < size; i++) {
					params = paramsList.get(i);
					String key = params[0];
					String value = params[1];
					sb.append("Content-Disposition: form-data; name=\"").append(key)
							.append("\"").append(sfmt);
					sb.append(sfmt);
					sb.append(value);
					sb.append(sfmt);
					sb.append("--").append(BOUNDARY).append(sfmt);
				}
			}
			os.write(("--" + BOUNDARY + sb.toString()).getBytes("utf-8"));
			// fsb is cleared for each file, so it holds only that file's headers.
			StringBuffer fsb = new StringBuffer();

			// 把文件已流文件的方式 推入到url中
			if (files != null && files.size() > 0) {
				String[] params = null;
				for (int i = 0, size = files.size(); i < size; i++) {
					params = files.get(i);
					String fileKey = params[0];
					String fileName = params[1];
					String fileType = params[2];
					String fileUrl = params[3];
					fsb.setLength(0);
					fsb.append("Content-Disposition: form-data; name=\"")
							.append(fileKey).append("\"; filename=\"")// 传入数据在服务器中的key
							.append(fileName).append("\"").append(sfmt);// 文件在服务器中的名称
					fsb.append("Content-Type: ").append(fileType).append(sfmt)
							.append(sfmt);
					// 向服务器写标签数据
					os.write(fsb.toString().getBytes("utf-8"));
					// A missing path throws FileNotFoundException, which the outer catch turns
					// into a null return.
					File file = new File(fileUrl);
					DataInputStream in = new DataInputStream(new FileInputStream(
							file));
					int bytes = 0;
					// File bytes are copied raw in 5 KB chunks with no encoding.
					byte[] bufferOut = new byte[5 * 1024];
					while ((bytes = in.read(bufferOut)) != -1) {
						// 写文件数据
						os.write(bufferOut, 0, bytes);
					}
					// Between files a plain boundary line separates the parts. After the last file
					// the closing boundary "--BOUNDARY--" is written once below.
					if (i < size - 1)
						os.write((sfmt + "--" + BOUNDARY + sfmt).getBytes("utf-8"));
					in.close();
				}
			}
			// The closing delimiter ends the body even when there are no files.
			os.write(endfmt.getBytes("utf-8"));
			os.close();
			is = urlConnection.getInputStream();

			// The whole response body is read into memory one byte at a time until end of stream.
			responseStream = new ByteArrayOutputStream();
			int data;
			while ((data = is.read()) != -1) {
				responseStream.write(data);
			}
			return responseStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Errors while closing are only printed, so they never replace the body or the null
			// already being returned.
			try {
				if (responseStream != null) {
					responseStream.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads url and decodes it with BitmapFactory, which returns null for data it cannot
	 * decode. An IOException also gives null. Direct connections get a 50 s read timeout and,
	 * below API 18, a "Connection: close" header; WAP proxy connections keep the default timeouts.
	 */
	public static Bitmap getNetBitmap(String url, Context context) {
		try {
			URL mUrl = new URL(url);
			HttpURLConnection con = null;
			if (checkNetworkType(context) == NetTool.TYPE_CM_CU_WAP
					|| checkNetworkType(context) == NetTool.TYPE_CT_WAP) {
				String proxyhost = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				if (proxyhost != null && port != -1) {
					SocketAddress sa = new InetSocketAddress(proxyhost, 80);
					java.net.Proxy proxy = new java.net.Proxy(Type.HTTP, sa);
					con = (HttpURLConnection) mUrl.openConnection(proxy);
				} else {
					con = (HttpURLConnection) mUrl.openConnection();
				}
			} else {
				con = (HttpURLConnection) mUrl.openConnection();
				if(Build.VERSION.SDK!=null&&Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
					con.setRequestProperty("Connection","close");
				}
				con.setReadTimeout(50 * 1000);// 下载超时
				con.setRequestMethod("GET");
				// A direct non-200 reply falls through to connect() below, where getInputStream
				// throws for error statuses.
				if (con.getResponseCode() == 200) {
					InputStream is = con.getInputStream();
					return BitmapFactory.decodeStream(is);
				}
			}
			con.connect();
			InputStream is = con.getInputStream();
			Bitmap bit = BitmapFactory.decodeStream(is);
			is.close();
			return bit;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Makes one attempt: time reaches 1 after the first pass, so an IOException returns null
	 * instead of retrying. Direct connections use 1 s timeouts, and a non-200 reply again ends
	 * with null.
	 */
	@SuppressLint("DefaultLocale")
	public static InputStream getContentAd(String url, Context context) {
		int time = 0;
		boolean empty = true;
		while (empty) {
			if (time == 1) {
				return null;
			}
			try {
				URL mUrl = new URL(url);
				HttpURLConnection urlconnection = null;
				if (checkNetworkType(context) == TYPE_CM_CU_WAP	|| checkNetworkType(context) == TYPE_CT_WAP) {
					String proxyhost = Proxy.getDefaultHost();
					int port = Proxy.getDefaultPort();
					if (proxyhost != null && port != -1) {
						SocketAddress sa = new InetSocketAddress(proxyhost, 80);
						java.net.Proxy proxy = new java.net.Proxy(Type.HTTP, sa);
						urlconnection = (HttpURLConnection) mUrl.openConnection(proxy);
						urlconnection.setConnectTimeout(1000);// 联网超时
						urlconnection.setReadTimeout(1000);// 下载超时
					} else {
						urlconnection = (HttpURLConnection) mUrl.openConnection();
						urlconnection.setConnectTimeout(1000);// 联网超时
						urlconnection.setReadTimeout(1000);// 下载超时
					}
				} else {
					urlconnection = (HttpURLConnection) mUrl.openConnection();
					urlconnection.setConnectTimeout(1000);// 联网超时
					urlconnection.setReadTimeout(1000);// 下载超时
					urlconnection.setRequestMethod("GET");
					if (urlconnection.getResponseCode() == 200) {
						return urlconnection.getInputStream();
					}
				}
				// WAP connections arrive here with 1 s timeouts, and these 100 ms values replace
				// them before getResponseCode sends the request.
				urlconnection.setConnectTimeout(100);// 联网超时
				urlconnection.setReadTimeout(100);// 下载超时
				urlconnection.setRequestMethod("GET");
				if (urlconnection.getResponseCode() == 200) {
					return urlconnection.getInputStream();
				}
				// 返回码不是200时不再重试
				empty = false;
			} catch (IOException e) {
			}
			time++;

		}
		return null;
	}
}
