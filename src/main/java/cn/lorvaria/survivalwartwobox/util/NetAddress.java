/*
 * Turns server responses into the app's data objects and builds request URLs for the app's
 * content, gift, account and forum endpoints. All members are static and the class keeps no state
 * between calls. Most URL builders start from a fixed host or a DataTypeMap.NetHeadURL prefix and
 * append each String[] pair as "&key=value", reading only indexes 0 and 1 of a pair. Parsers take
 * an already-fetched JSONObject (or JSON text), read the expected keys, skip list entries that
 * fail to parse, and hand back plain lists or Object[] tuples whose element order callers must
 * match. Most parsers repeat a failed pass a bounded number of times and then return whatever
 * defaults or partial values were reached.
 */
package cn.lorvaria.survivalwartwobox.util;

import android.util.Log;

import cn.lorvaria.survivalwartwobox.data.AppListItemData;
import cn.lorvaria.survivalwartwobox.data.BbsData;
import cn.lorvaria.survivalwartwobox.data.BbsImageUrl;
import cn.lorvaria.survivalwartwobox.data.Comment;
import cn.lorvaria.survivalwartwobox.data.EmojiData;
import cn.lorvaria.survivalwartwobox.data.GiftData;
import cn.lorvaria.survivalwartwobox.data.HDData;
import cn.lorvaria.survivalwartwobox.data.NewsDetailInfo;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.data.PlateData;
import cn.lorvaria.survivalwartwobox.webinterface.GetDataBackcall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields; every method is a static helper, so nothing needs to be set up before a call.
 */
public class NetAddress {

	/**
	 * 应用详情 url
	 */
	public static String getAppdetail(String[][] pairs) {
		// Builds the app detail URL; pairs {{"id","7"}} give the base query
		// "m=android&a=view&id=7". Values are appended exactly as passed, and the pairs array must
		// not be null because the loop iterates it directly.
		StringBuilder sb = new StringBuilder().append("http://api.example/index.php?").append("m=android&a=view");
		for (String[] pair : pairs) {
			sb.append("&").append(pair[0]).append("=").append(pair[1]);
		}
		return sb.toString();
	}
	/**
	 * 获取论坛用户头像地址
	 */
	public static String getUserInfoFace(int uid){
		
		// The uid is appended as decimal text after a fixed size parameter, so uid 42 yields a URL
		// ending in "size=middle&uid=42".
		return "http://ucenter.example/avatar.php?size=middle&uid="+uid;
		
	}
	/**
	 * 游戏详情-礼包
	 */
	public static void getCardGiftListData(GetDataBackcall backcall,
			JSONObject data) {
		// Parses one page of gifts and delivers it through the callback instead of returning it.
		List<GiftData> mData = new ArrayList<GiftData>();
		boolean next = false;
		String msg = "";
		// code stays 0 and msg stays empty when errcode or msg is absent; a non-numeric errcode
		// throws into the outer catch, so the list sent is then empty.
		int code=0;
		try {
			if(data.has("errcode"))
		{code=Integer.parseInt(data.getString("errcode"));}
			if(data.has("msg")){
			msg=data.getString("msg");
			}
			// next is required: when it is missing, the outer catch runs and the callback still
			// fires with an empty list and next false.
			next = data.getBoolean("next");
			if (!data.has("data")) {
				// 没有数据时只回传列表和分页标记
				backcall.backcall(new Object[] { mData, next });
				return;
			}
			JSONArray array = data.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				// Each entry is parsed on its own; one missing aid, title, icon, proportion,
				// endline, beginline or status is dropped and the rest still load.
				try {
					JSONObject object = array.getJSONObject(i);
					int aid = object.getInt("aid");
					String title = object.getString("title");
					String icon = object.getString("icon");
					int proportion = object.getInt("proportion");
					String endline=object.getString("endline");
					String  beginline=object.getString("beginline");
					// The status field is carried in the is_over variable into that GiftData
					// constructor position.
					int is_over=object.getInt("status");
			
					GiftData gift=new GiftData(aid, title, beginline, endline, "", "", "",0, is_over, proportion, icon, "", 0);
					    mData.add(gift);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sends {list, next, errcode, msg}; this line is reached after the loop and after any
		// exception, so a parse failure still produces a callback.
		backcall.backcall(new Object[] { mData, next,code,msg });

	}
	
	/**
	 * Parses the user's own gift codes from the data array. Both branches of the try set result to
	 * false, so the loop body runs once and count only feeds the log text.
	 */
	public static List<GiftData> getMyCardData(JSONObject json) {
		List<GiftData> mData = new ArrayList<GiftData>();
		boolean result = true;
		int count = 0;
		while (result) {
			try {
				mData.clear();
				JSONArray data = json.getJSONArray("data");

				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);
						String ftitle = jsonObject.getString("ftitle");
						// An empty fid becomes "0" so Integer.valueOf gets a number; a non-numeric
						// fid throws and only that entry is skipped.
						String fid = jsonObject.getString("fid") != null
								&& !jsonObject.getString("fid").equals("") ? jsonObject
								.getString("fid") : "0";
						String number = jsonObject.getString("number");
						String id = jsonObject.getString("id");
						String icon = jsonObject.getString("icon");
						GiftData d = new GiftData(Integer.valueOf(fid),
								ftitle, "", "", "", "", "", 0, 0, 0, icon, "",
								0);
						// The card number stays the raw string, while id is converted like fid: ""
						// gives 0 and "15" gives 15.
						d.setCardNo(number);
						d.setId(id != null && !"".equals(id) ? Integer
								.valueOf(id) : 0);
						mData.add(d);
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = false;
				Log.i("\u51fa\u9519\u5566!\u83b7\u53d6\u6211\u7684\u793c\u5305\u6570\u636e\u9519\u8bef\u8bf7\u770b======>", e.toString());
			}
			count += 1;
		}
		return mData;
	}

	/**
	 * 用户注册 url
	 */
	public static String getUserRegist(String[][] pairs) {
		// Registration URL; the fixed path already carries json=1, so each pair follows it with
		// "&".
		StringBuilder sb = new StringBuilder().append("http://pass.example").append("/api2/reg/?json=1");
		for (String[] pair : pairs) {
			sb.append("&").append(pair[0]).append("=").append(pair[1]);
		}
		return sb.toString();
	}

	/**
	 * 获取数据
	 * 
	 * @param json
	 */
	public static Object[] getUserRegistData(JSONObject json) {
		// Returns {status, message}. A status of 0 or below replaces the default message with the
		// server's msg; a positive status keeps the default.
		int flag = 0;
		boolean result = true;
		int count = 0;
		String info = "\u606d\u559c\uff0c\u60a8\u5df2\u6ce8\u518c\u6210\u529f\uff01";
		// count is checked before it grows, so failing passes see 0 through 11 and the loop stops
		// at the twelfth failure with flag and info at whatever was last set.
		while (result) {
			try {
				flag = json.getInt("status");
				if (flag <= 0) {
					info = json.getString("msg");
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u7528\u6237\u6ce8\u518c\u6570\u636e\u9519\u8bef\u8bf7\u770b======>", e.toString());
			}
			count += 1;
		}
		return new Object[] { flag, info };
	}

	/**
	 * 密码找回数据
	 * 
	 * @param json
	 */
	public static Object[] getUserPwdData(JSONObject json) {
		// Same result shape as getUserRegistData but with a single attempt: a failure leaves flag
		// 0 and the default message, unless status was read before msg failed.
		int flag = 0;
		String info = "\u5bc6\u7801\u6210\u529f\u53d1\u9001\u60a8\u90ae\u7bb1\uff0c\u8bf7\u7acb\u5373\u767b\u5f55\u90ae\u7bb1\u91cd\u7f6e\u5bc6\u7801\uff0c\u4e09\u5929\u5185\u5982\u4e0d\u5904\u7406\u793a\u4e3a\u91cd\u7f6e\u65e0\u6548";
		try {
			flag = json.getInt("status");
			if (flag <= 0) {
				info = json.getString("msg");
			}
		} catch (Exception e) {
			Log.i("\u51fa\u9519\u5566!\u5bc6\u7801\u627e\u56de\u6570\u636e\u8fd4\u56de\u9519\u8bef\u8bf7\u770b======>", e.toString());
		}
		return new Object[] { flag, info };

	}

	/**
	 * 
	 * 密码找回
	 */
	public static String getUserPwd(String email) {
		// Password-recovery URL: the email is appended last, after the NEW_BBS prefix and fixed
		// query text, exactly as passed.
		StringBuilder sb = new StringBuilder().append(
				DataTypeMap.NetHeadURL.NEW_BBS).append(
				"mod=lostpasswd&lostpwsubmitzhushouapi=yes&email=").append(
				email);
		return sb.toString();
	}

	/**
	 * 解析用户登录数据
	 * 
	 * @param json
	 */
	public static Object[] getUserLoginData(JSONObject json) {
		// Returns {status, uid, message}. Only status 1 reads uid from the nested info object; any
		// other status reads msg instead, so uid stays empty.
		int flag = 0;
		String uid = "";
		boolean result = true;
		int count = 0;
		String info = "\u606d\u559c\uff0c\u60a8\u5df2\u7ecf\u767b\u5f55\u6210\u529f\uff01";
		// Retries follow the same count rule as getUserRegistData: up to twelve passes before
		// giving up.
		while (result) {
			try {
				flag = json.getInt("status");
				if (flag != 1) {
					info = json.getString("msg");
				} else {
					JSONObject o = json.getJSONObject("info");
					uid = o.getString("uid");
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u7528\u6237\u767b\u5f55\u6570\u636e\u9519\u8bef\u8bf7\u770b======>", e.toString());
			}
			count += 1;
		}
		return new Object[] { flag, uid, info };
	}

	/**
	 * 手机登录数据
	 * 
	 * @param pairs
	 */

	public static String getUserLogin(String[][] pairs) {
		// Login URL, joined the same way as the registration URL on a different fixed path.
		StringBuilder sb = new StringBuilder().append("http://pass.example").append("/user/loginjsonp/?json=1");
		for (String[] pair : pairs) {
			sb.append("&").append(pair[0]).append("=").append(pair[1]);
		}
		return sb.toString();
	}

	/**
	 * Parses banner items into HDData. Here count grows at both the top and bottom of a pass, so
	 * the checks see 1, 3, 5, 7, 9 and break at 11, allowing six passes at most.
	 */
	public static List<HDData> getBannerData(JSONObject json) {
		List<HDData> mData = new ArrayList<HDData>();
		boolean result = true;
		int count = 0;
		while (result) {
			count += 1;
			try {
				mData.clear();
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);
						String aid = jsonObject.getString("aid");
						String title = jsonObject.getString("title");
						String description = jsonObject
								.getString("description");
						String litpic = jsonObject.getString("litpic");
						String pubdate = jsonObject.getString("pubdate");
						// The position passed is the index in the source array, not in mData, so a
						// skipped entry leaves a gap: if entry 1 fails, the kept items carry
						// positions 0 and 2.
						HDData d = new HDData(aid, title, description, litpic,
								pubdate, i);
						mData.add(d);
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		return mData;
	}

	
	/**
	 * 新闻侃侃 攻略 秘籍等 带分页数据
	 * 
	 * @param json
	 */
	public static Object[] getNewsRaidersData(JSONObject json) {
		// Returns {next, list}; next and data are both required at the top level, otherwise the
		// pass fails and retries up to six times as in getBannerData.
		boolean next = false;
		List<NewsRaiders> mData = new ArrayList<NewsRaiders>();
		boolean result = true;
		int count = 0;
		while (result) {
			count += 1;
			try {
				mData.clear();
				// next is read before data, so a response without next fails the pass even when
				// data is present.
				next = json.getBoolean("next");
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);
						String aid = jsonObject.getString("aid");
						String title = jsonObject.getString("title");
						String shortTitle = jsonObject.getString("shorttitle");
						String description = jsonObject
								.getString("description");
						String pubdate = jsonObject.getString("pubdate");
						String litpic = jsonObject.getString("litpic");
						String arcurl = jsonObject.getString("arcurl");
						String writer = "";
						// writer and downios are optional and default to empty strings; every
						// other field must be present for the entry to be kept.
						if (jsonObject.has("writer")) {
							writer = jsonObject.getString("writer");
						}
						String downios = "";
						if(jsonObject.has("downios")){
							downios = jsonObject.getString("downios");
						}
						
						NewsRaiders d = new NewsRaiders(aid, title, shortTitle,
								description, pubdate, litpic, arcurl,downios,writer);
						mData.add(d);
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		return new Object[] { next, mData };
	}

	/**
	 * 新闻侃侃 详情
	 */
	public static NewsDetailInfo getNewsRaidersDetail(JSONObject json,boolean isitMediaPlayer) {
		// Fills one NewsDetailInfo from the top-level object; it is returned even after the
		// retries give up, holding whichever setters ran before the failure.
		NewsDetailInfo nDetailInfo = new NewsDetailInfo();
		List<String> datalists = new ArrayList<String>();
		boolean result = true;

		int count = 0;
		while (result) {
			count += 1;
			try {

				// aid, title, url and pubdate are required and set in this order; if title is
				// missing, aid stays set while title, url and pubdate stay unset.
				String aid = json.getString("aid");
				nDetailInfo.setAid(aid);
				String title = json.getString("title");
				nDetailInfo.setTitle(title);
				String url = json.getString("url");
				nDetailInfo.setUrl(url);
				String pubdate = json.getString("pubdate");
				nDetailInfo.setPubdate(pubdate);
				// The video array is optional: without bodyshipinarray setList is never called.
				// Each element is stored via toString, so a nested object becomes its JSON text.
				try {
					JSONArray datas = json.getJSONArray("bodyshipinarray");
					for (int i = 0; i < datas.length(); i++) {
						try {
							if (datas.get(i) != null) {
								datalists.add(datas.get(i).toString());
							}
						} catch (Exception e) {
							e.toString();
						}
					}
					nDetailInfo.setList(datalists);
				} catch (Exception e) {
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		return nDetailInfo;
	}

	/**
	 * 接口删除礼包
	 * 
	 * @param pairs
	 */

	public static String cardDelete(String[][] pairs) {
		// Builds the delete URL on the NEW_HEAD_URL() prefix through getNewFullUrl.
		return getNewFullUrl("m=apizhushou&a=cardboxdele", pairs);
	}

	/**
	 * 接口删除礼包
	 * 
	 * @param json
	 */
	public static boolean cardDelete(JSONObject json) {
		// Reads the boolean result field; it returns false both when the server sends false and
		// when the field cannot be read as a boolean after twelve passes.
		boolean result = true;
		int count = 0;
		boolean code = false;
		while (result) {
			try {
				code = json.getBoolean("result");
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u793c\u5305\u5220\u9664\u9519\u8bef\u8bf7\u770b======>", e.toString());
			}
			count += 1;
		}
		return code;
	}

	/**
	 * 我的礼包 url
	 * 
	 * @param pairs
	 */
	public static String getMyCard(String[][] pairs) {
		// My-gifts URL, built the same way as cardDelete with a different action.
		return getNewFullUrl("m=apizhushou&a=cardbox", pairs);
	}

	public static String getNewFullUrl(String url_fun, String[][] map) {
		// NEW_HEAD_URL() is called on every build, unlike HEAD_URL in getFullUrl, which is read as
		// a field. A null map adds nothing, so getNewFullUrl("m=x", null) returns the prefix
		// followed by "m=x".
		StringBuilder sb = new StringBuilder().append(DataTypeMap.NetHeadURL.NEW_HEAD_URL()).append(url_fun);
		if (map != null) {
			for (String[] m : map) {
				sb.append("&").append(m[0]).append("=").append(m[1]);
			}
		}

		return sb.toString();

	}

	public static String getFullUrl(String url_fun, String[][] map) {
		// Same joining rule as getNewFullUrl, but on the HEAD_URL prefix.
		StringBuilder sb = new StringBuilder().append(DataTypeMap.NetHeadURL.HEAD_URL).append(url_fun);
		if (map != null) {
			for (String[] m : map) {
				sb.append("&").append(m[0]).append("=").append(m[1]);
			}
		}

		return sb.toString();

	}

	/**
	 * 
	 * 大全数据数据
	 * 
	 */
	public static List<NewsRaiders> getTujianData(JSONObject json){
		// Parses catalog entries into NewsRaiders through setters; the catch also sets result to
		// false, so there is exactly one pass.
		List<NewsRaiders> mData = new ArrayList<NewsRaiders>();
		boolean result = true;
		int count = 0;
		while (result) {
			try {
				mData.clear();
				JSONArray data = json.getJSONArray("data");

				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);
						String title = jsonObject.getString("title");
						String shortTitle = jsonObject.getString("shorttitle");
						// An empty aid is stored as "0"; unlike getMyCardData, the value stays a
						// string and is not parsed.
						String aid = jsonObject.getString("aid") != null
								&& !jsonObject.getString("aid").equals("") ? jsonObject
								.getString("aid") : "0";
						String description = jsonObject
								.getString("description");
						String litpic = jsonObject.getString("litpic");
						String pubdate = jsonObject.getString("pubdate");
						// 缺少 arcurl 的条目会被跳过
						jsonObject.getString("arcurl");
						NewsRaiders news = new NewsRaiders();
						news.setAid(aid);
						news.setTitle(title);
						news.setShortTitle(shortTitle);
						news.setDesc(description);
						news.setLitpic(litpic);
						news.setPubdate(pubdate);
						mData.add(news);
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = false;
				Log.i("\u83b7\u53d6\u83b7\u53d6\u5ba0\u7269\u5927\u5168\u6570\u636e\u9519\u8bef\u8bf7\u770b======>", e.toString());
			}
			count += 1;
		}
		return mData;
		
	}
	
	/**
	 * 
	 * 获取二级分类app
	 */
	public static List<AppListItemData> getAppList(JSONObject json) {
		// Parses app list entries; retries follow the six-pass rule of getBannerData.
		List<AppListItemData> list = new ArrayList<AppListItemData>();

		boolean result = true;
		int count = 0;
		while (result) {
			count += 1;
			try {
				list.clear();
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);
						int id = jsonObject.getInt("id");
						String title = jsonObject.getString("title");
						String token = jsonObject.getString("token");
						String iconUrl = jsonObject.getString("icon");
						String versions = jsonObject.getString("versions");
						int classid = jsonObject.getInt("classid");
						// channel is read and discarded, so an entry without it is skipped even
						// though its value is not stored.
						jsonObject.getString("channel");
						String appkey = jsonObject.getString("appkey");
						String types = jsonObject.getString("typename");
						String remark = jsonObject.getString("remark");
						String zq = jsonObject.getString("zq");
						int did = jsonObject.getInt("did");
						// Empty rank or versioncode strings become 0; other values are trimmed and
						// then parsed, so " 12 " gives 12 while "1.2" throws and skips the entry.
						int rank = "".equals(jsonObject.getString("rank")) ? 0
								: Integer.parseInt(jsonObject.getString("rank")
										.trim());
						int versioncode = "".equals(jsonObject
								.getString("versioncode")) ? 0 : Integer
								.parseInt(jsonObject.getString("versioncode")
										.trim());
						// size has its own catch, so a bad size becomes 0 instead of dropping the
						// entry; an empty string also gives 0, and "3.5" gives 3.5f.
						float size = 0;
						try {
							size = "".equals(jsonObject.getString("size")) ? 0
									: (float) jsonObject.getDouble("size");
						} catch (Exception e) {
							size = 0;
						}
						// 缺少 zt 或 ka 的条目不加入列表
						try {
							boolean zt = jsonObject.getBoolean("zt");
							boolean ka = jsonObject.getBoolean("ka");

							AppListItemData d = new AppListItemData(id, title, "",
									iconUrl, versions, size, rank, classid, token,
									appkey, versioncode, zt, ka, types, remark, did,
									zq, null);
							list.add(d);
						} catch (Exception e) {
						}
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}

		return list;
	}
	
	/**
	 * 获取合集数据
	 * @param map
	 */
	public static String  getsubZhuanji(String[][] map){
		// Collection list URL on the fixed android host with a=lists; pairs follow as in
		// getAppdetail, and map must not be null.
		StringBuilder sb=new StringBuilder()
		.append("http://api.example/index.php?")
		.append("m=android&").append("a=lists");
		for (String[] m : map) {
			sb.append("&").append(m[0]).append("=").append(m[1]);
		}
		return sb.toString();
	}
	
	/**
	 * 
	 * 获取话题
	 */

	public static String getTopic(String[][] map){
		// Forum topic list URL with action=list; map must not be null.
		StringBuilder sb = new StringBuilder()
				.append("http://bbs.example/api/zhushouapi.php?").append("action=list");
		for (String[] m : map) {
			sb.append("&").append(m[0]).append("=").append(m[1]);
		}
		return sb.toString();
	}

	/**
	 * Builds one PlateData from the board object. It returns null if a string field is missing,
	 * because the object is created only after all six reads; a non-numeric count instead returns
	 * a partly filled object, for example threads "abc" leaves only the name set.
	 */
	public static PlateData getPlateData(JSONObject json) {
		PlateData plateData = null;

		boolean result = true;
		int count = 0;
		while (result) {
			count += 1;
			try {
				String name = json.getString("name");
				String threads = json.getString("threads");
				String todayposts = json.getString("todayposts");
				String favtimes = json.getString("favtimes");
				String icon = json.getString("icon");
				String isfavorite = json.getString("isfavorite");
				plateData = new PlateData();
				plateData.setName(name);
				plateData.setThreads(Integer.parseInt(threads));
				plateData.setTodayposts(Integer.parseInt(todayposts));
				plateData.setFavtimes(Integer.parseInt(favtimes));
				plateData.setIcon(icon);
				plateData.setIsfavorite(Integer.parseInt(isfavorite));

				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}

		return plateData;
	}
	
	/**
	 * Returns {status, msg}; if status reads but msg is missing, result keeps that status while
	 * info stays empty.
	 */
	public static Object[] getPlateIsAttention(JSONObject json) {
		int result = 0;
		String info = "";

		boolean flag = true;
		int count = 0;
		while (flag) {
			count += 1;
			try {
				result = json.getInt("status");
				info = json.getString("msg");

				flag = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				flag = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}

		return new Object[] { result, info };
	}
	
	/**
	 * 发表话题URL
	 * 
	 * @param map
	 */
	public static String getPostsUrl(String[][] map) {
		// Post URL on the same host as getTopic, but with action=post.
		StringBuilder sb = new StringBuilder()
				.append("http://bbs.example/api/zhushouapi.php?")
				.append("action=post");
		for (String[] m : map) {
			sb.append("&").append(m[0]).append("=").append(m[1]);
		}
		return sb.toString();
	}

	/**
	 * 回复url
	 * 
	 * @param map
	 */
	public static String getReplyUrl(String[][] map) {
		// Reply URL on the same host, with action=reply.
		StringBuilder sb = new StringBuilder()
				.append("http://bbs.example/api/zhushouapi.php?")
				.append("action=reply");
		for (String[] m : map) {
			sb.append("&").append(m[0]).append("=").append(m[1]);
		}
		return sb.toString();
	}
	
	/**
	 * Takes raw JSON text and parses it inside the loop, so malformed text counts as a failed
	 * pass; after six passes it returns {0, ""}.
	 */
	public static Object[] getPosts(String jsons) {
		int status = 0;
		String msg = "";

		boolean flag = true;
		int count = 0;
		while (flag) {
			count += 1;
			try {
				JSONObject json = new JSONObject(jsons);
				status = json.getInt("status");
				msg = json.getString("msg");
				flag = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				flag = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		return new Object[] { status, msg };
	}
	/**
	 * Same parsing as getPosts, returning the {status, msg} pair for a reply response.
	 */
	public static Object[] getReply(String jsons) {
		int status = 0;
		String msg = "";

		boolean flag = true;
		int count = 0;
		while (flag) {
			count += 1;
			try {
				JSONObject json = new JSONObject(jsons);
				status = json.getInt("status");
				msg = json.getString("msg");
				flag = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				flag = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		return new Object[] { status, msg };
	}
	
	/**
	 * Same {status, msg} read as getPlateIsAttention, applied to a delete-reply response.
	 */
	public static Object[] getDeleteReply(JSONObject json) {
		int status = 0;
		String msg = "";

		boolean flag = true;
		int count = 0;
		while (flag) {
			count += 1;
			try {
				status = json.getInt("status");
				msg = json.getString("msg");
				flag = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				flag = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		return new Object[] { status, msg };
	}
	
	/**
	 * Returns {next, post, comments}: the post comes from the nested post object and the comments
	 * from the data array.
	 */
	public static Object[]   getBbsCommentList(JSONObject json){
		List<Comment> list = new ArrayList<Comment>();
		boolean next = false;
		BbsData d = null;
		boolean result = true;
		int count = 0;
		while (result) {
			count += 1;
			try {
				list.clear();

				// next, post and data are all required; a failure at any of them fails the whole
				// pass, not just one comment.
				next = json.getBoolean("next");
				JSONObject post =json.getJSONObject("post");
				String pid = post.getString("pid");
				String tid = post.getString("tid");
				String author = post.getString("author");
				String authorid = post.getString("authorid");
				String datelinename = post.getString("datelinename");
				String message = post.getString("message");
				String icon = post.getString("authoricon");

				// d is created only after the string reads succeed, so it is null when a post
				// field is missing, and non-null but only partly filled when pid, tid or authorid
				// is not numeric.
				d = new BbsData();
				d.setPid(Integer.parseInt(pid));
				d.setTid(Integer.parseInt(tid));
				d.setAuthor(author);
				d.setAuthorid(Integer.parseInt(authorid));
				d.setDateline(datelinename);
				d.setMessage(message);
				d.setAuthoricon(icon);
				
				JSONArray data = json.getJSONArray("data");

				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);

						String id = jsonObject.getString("id");
						String dauthor = jsonObject.getString("author");
						String dateline = jsonObject.getString("datelinename");
						String comment = jsonObject.getString("comment");
						// A comment whose id is not numeric is dropped without affecting the
						// others.
						Comment comments = new Comment(Integer.parseInt(id),
								dauthor, dateline, comment);

						list.add(comments);
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		
		
		return new Object[] { next, d,list};
	}
	
	
	/**
	 * 解析论坛表情
	 * 
	 * @param json
	 */
	public static List<EmojiData> getEmojiData(JSONObject json) {
		// Each emoji needs both code and imgurl; entries lacking either are skipped.
		List<EmojiData> mData = new ArrayList<EmojiData>();
		boolean result = true;
		int count = 0;
		while (result) {
			count += 1;
			try {
				mData.clear();
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);
						String code = jsonObject.getString("code");
						String imgurl = jsonObject.getString("imgurl");
						EmojiData d = new EmojiData();
						d.setCode(code);
						d.setImgurl(imgurl);
						mData.add(d);
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		return mData;

	}
	
	/**
	 * 解析话题详情数据
	 * 
	 * @param json
	 */
	public static Object[] getTopicDetailData(JSONObject json) {
		// Returns {next, posts} for one page of a topic.
		boolean next = false;
		List<BbsData> mData = new ArrayList<BbsData>();
		boolean result = true;
		int count = 0;
		while (result) {
			count += 1;
			try {
				mData.clear();

				next = json.getBoolean("next");
				JSONArray data = json.getJSONArray("data");

				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);
						String pid = jsonObject.getString("pid");
						String tid = jsonObject.getString("tid");
						String first = jsonObject.getString("first");
						String subject = jsonObject.getString("subject");
						String dateline = jsonObject.getString("dateline");
						String author = jsonObject.getString("author");
						String authoricon = jsonObject
								.getString("authoricon");
						String views = jsonObject.getString("views");
						String replies = jsonObject.getString("replies");
						String message = jsonObject.getString("message");
						// The floor number is the source index plus one, so the third entry in
						// data gets 3 even when an earlier entry was skipped.
						int louzhu = i + 1;
						List<BbsImageUrl> list = new ArrayList<BbsImageUrl>();
						if (jsonObject.has("imageids")) {
							JSONArray imageids = jsonObject
									.getJSONArray("imageids");
							for (int j = 0; j < imageids.length(); j++) {
								// The cast needs string ids; a non-string element throws
								// ClassCastException, which drops the whole post, not just that
								// image.
								String id = (String) imageids.get(j);
								BbsImageUrl url = new BbsImageUrl(id);
								list.add(url);
							}
						}

						// pid, tid and first must be numeric strings; views and replies are passed
						// on as strings.
						BbsData topic = new BbsData(Integer.parseInt(pid),
								Integer.parseInt(tid), Integer.parseInt(first),
								subject, dateline, author, authoricon, views,
								replies, message, louzhu, list);

						mData.add(topic);
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		return new Object[] { next, mData };
	}
	
	/**
	 * Topic list version: reads only summary fields with the shorter BbsData constructor and does
	 * not read message, first or imageids.
	 */
	public static Object[] getTopicData(JSONObject json) {
		boolean next = false;
		List<BbsData> mData = new ArrayList<BbsData>();
		boolean result = true;
		int count = 0;
		while (result) {
			count += 1;
			try {
				mData.clear();

				next = json.getBoolean("next");
				JSONArray data = json.getJSONArray("data");

				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);
						String tid = jsonObject.getString("tid");
						String subject = jsonObject.getString("subject");
						String dateline = jsonObject.getString("dateline");
						String author = jsonObject.getString("author");
						String authoricon = jsonObject
								.getString("authoricon");
						String views = jsonObject.getString("views");
						String replies = jsonObject.getString("replies");

						BbsData topic = new BbsData(Integer.parseInt(tid),
								subject, dateline, author, authoricon, views,
								replies);

						mData.add(topic);
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		return new Object[] { next, mData };
	}
	
	/**
	 * 新闻侃侃 攻略 秘籍等 搜索结果 带分页数据
	 * 
	 * @param json
	 */
	public static void getNewsRaidersSearchData(GetDataBackcall back,
			JSONObject json) {
		// Search variant of getNewsRaidersData: downios is always empty, and the result goes to
		// the callback as {list, next}, the reverse of getNewsRaidersData's {next, list}.
		boolean next = false;
		List<NewsRaiders> mData = new ArrayList<NewsRaiders>();
		boolean result = true;
		int count = 0;
		while (result) {
			count += 1;
			try {
				mData.clear();
				next = json.getBoolean("next");
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jsonObject = data.getJSONObject(i);
						String aid = jsonObject.getString("aid");
						String title = jsonObject.getString("title");
						String shortTitle = jsonObject.getString("shorttitle");
						String description = jsonObject
								.getString("description");
						String pubdate = jsonObject.getString("pubdate");
						String litpic = jsonObject.getString("litpic");
						String arcurl = jsonObject.getString("arcurl");
						String writer = "";
						if (jsonObject.has("writer")) {
							writer = jsonObject.getString("writer");
						}
						NewsRaiders d = new NewsRaiders(aid, title, shortTitle,
								description, pubdate, litpic, arcurl, "",
								writer);
						mData.add(d);
					} catch (Exception e) {
					}
				}
				result = false;
			} catch (Exception e) {
				if (count > 10) {
					break;
				}
				LogUtil.error(e);
				LogUtil.error("\u8fde\u63a5\u5931\u8d25 \u8fdb\u884c\u7b2c" + count + "\u6b21\u91cd\u8fde\u8fde\u63a5");
				result = true;
				Log.i("\u51fa\u9519\u5566!\u9519\u8bef\u8bf7\u770b--->", e.toString());
			}
			count += 1;
		}
		// Reached after success and after the retries give up, so the callback still fires with an
		// empty list when data never parses.
		back.backcall(new Object[] { mData, next });
	}
	/**
	 * 评论列表 url
	 * @param params
	 */
    public static String getComment(String[][] params) {
		
		  // Comment list URL. Only s[1] of each pair is used, as the aid, and every pair also adds
		  // fixed pagesize=10 and page=1; the single pair {"x","9"} yields
		  // "m=apizhushou&a=lists&aid=9&pagesize=10&page=1" after the NEW_COMMENT prefix.
		  StringBuilder sb = new StringBuilder();
	        sb
	                .append(DataTypeMap.NetHeadURL.NEW_COMMENT)
	                .append("m=apizhushou")
	                .append("&a=lists");
	        for (String[] s : params) {
	        	sb.append("&aid="+s[1]+"&pagesize=10&page=1");
	        
	        }
	        return sb.toString();
		
	}
}
