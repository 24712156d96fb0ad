/*
 * Fetches gift lists, gift details, card numbers and user info over HTTP, and uploads images as
 * multipart posts, handing each result to a GetDataBackcall. Each fetch method builds a URL
 * (mostly through getNewFullUrl, which appends the urlParams pairs), reads the body through
 * NetTool and StreamTool, and parses it with org.json. On any exception it retries, up to
 * RUNNUMBER attempts, and then calls errorBackcall. Results reach the caller as Object arrays
 * whose shape differs per method and even per path, so callers must index them by position. The
 * instance list method also writes the shared next field.
 */
package cn.lorvaria.survivalwartwobox.webinterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.lorvaria.survivalwartwobox.data.GiftData;
import cn.lorvaria.survivalwartwobox.data.UserInfo;
import cn.lorvaria.survivalwartwobox.util.DataTypeMap;
import cn.lorvaria.survivalwartwobox.util.LogUtil;
import cn.lorvaria.survivalwartwobox.util.Md5Tool;
import cn.lorvaria.survivalwartwobox.util.NetTool;
import cn.lorvaria.survivalwartwobox.util.StreamTool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取礼包、卡号、用户信息等网络数据，并上传图片
 * 
 */
@SuppressLint("SimpleDateFormat") public class DataGeterImpl implements DataGeterAsy{

	String TAG ="Json message";
	/**
	 * Maximum number of attempts for every retry loop; when count reaches it the method reports an
	 * error and returns without calling backcall.
	 */
	public final static int RUNNUMBER = 10; // 循环次数 10次

	/**
	 * Exact response body that getCardGiftListData treats as a final failure, with no retry.
	 */
	public static  final String NO_RESULT = "false";
	/**
	 * 是否还有更多的游戏赠送
	 */
	private boolean next;
	private float size;
	
	
	/**
	 * The key and time segments come from Md5Tool. Any exception, including a missing field, parse
	 * failure or failed connection, counts as one failed attempt. After ten failures errorBackcall
	 * fires and backcall does not. On success the result is {UserInfo, errcode, msg}.
	 */
	public void getUserInfoDetail(int uid, GetDataBackcall backcall,
			Context context) {
		String urlPath = "http://pass.apphost.example/api2/getUserinfo/uid/"+ uid + "/gamedogkey/"
				+ Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + Md5Tool.time) + "/time/"
				+ Md5Tool.time;
		int count = 0;
    	int errcode=0;
		boolean keepTrying =true;
    	String msg = "";
		UserInfo info = null;
		while(keepTrying){
			if(RUNNUMBER ==count){
				backcall.errorBackcall("请求出错啦!");
				return ;
			}else{
				try {
					byte[] bytes = StreamTool.readInputStream(NetTool
							.getContent(urlPath, context));
					String receiveStr = new String(bytes);
					JSONObject jsonObject = new JSONObject(receiveStr);// 根据字符串 解析成 json类型
					int id = jsonObject.getInt("uid");
					String username = jsonObject.getString("username");
					String email = jsonObject.getString("email");
					String avater = jsonObject.getString("facial");
					String sex = jsonObject.getString("gender");
					String birthday = jsonObject.getString("birthday");
					String address = jsonObject.getString("address");
					// errcode and msg are optional, so their defaults 0 and "" remain when absent.
					// A non-numeric errcode string throws and discards the whole attempt.
					if (jsonObject.has("errcode")) {
						
						errcode= Integer.parseInt(jsonObject.getString("errcode")) ;
					}
					if (jsonObject.has("msg")) {
						msg= jsonObject.getString("msg");
					}
				
					info = new UserInfo(id, username, email, avater, sex, birthday, address);
					keepTrying =false;
				} catch (Exception e) {
			
					e.printStackTrace();
				}
				count ++;
			}
		}
		
		backcall.backcall(new Object[]{info,errcode,msg});
	
	}
	
	/**
	 * Result shapes: {list, next, errcode, msg} normally, but only {list, next} when the response
	 * has no "data" key. A body of exactly NO_RESULT ends the call with errorBackcall and is not
	 * retried.
	 */
	public void getCardGiftListData(String[][] urlParams,
			GetDataBackcall backcall, Context context) {
		String urlPath =getNewFullUrl("m=apizhushou&a=lists", urlParams);
		List<GiftData> list = new ArrayList<GiftData>();
		int count = 0;
    	int errcode=0;
		boolean keepTrying =true;
    	String msg = "";
		while(keepTrying){
			if(RUNNUMBER ==count){
				backcall.errorBackcall("出错了");
				return ;
			}else{
					// Clearing here stops items from a partly parsed failed attempt from being
					// duplicated on the next try.
					list.clear();
					try {
						byte[] bytes = StreamTool.readInputStream(NetTool.getContent(urlPath, context));
						String receiveStr = new String(bytes);
						if(receiveStr.equals(NO_RESULT)){
							backcall.errorBackcall("出错了");
							return ;
						}
						JSONObject jsonObject = new JSONObject(receiveStr);// 根据字符串 解析成 json类型
							if (jsonObject.has("errcode")) {
								errcode= Integer.parseInt(jsonObject.getString("errcode")) ;
							}
							if (jsonObject.has("msg")) {
								msg= jsonObject.getString("msg");
							}
						     // "next" is required. If it is missing the attempt throws and is
						     // retried, because only errcode, msg and data are optional.
						     next = jsonObject.getBoolean("next");
						     LogUtil.debug("DataGeterImpl  next :"+next);
						if (!jsonObject.has("data")) {
							backcall.backcall(new Object[]{list,next});
							return;
						}
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++){
							// Per-item try: an entry missing a field is skipped and the remaining
							// entries are still added.
							try {
								JSONObject obj = jsonArray.getJSONObject(i);
								int aid = obj.getInt("aid");
								String title = obj.getString("title");
								String icon = obj.getString("icon");
								int proportion = obj.getInt("proportion");
								String endline = obj.getString("endline");
								String dateline = obj.getString("beginline");
								int status = obj.getInt("status");
								list.add(new GiftData(aid, title, dateline, endline, "",
										"", "", 0, status, proportion, icon, "", 0));
								Log.i("error", icon);
							} catch (Exception e) {
								Log.i("error", e.toString());
							}
						}
						keepTrying =false;
					} catch (Exception e) {
			            LogUtil.error(e);
			            LogUtil.error("连接失败 进行第" + count + "次重连连接");
					}
				count ++;
			}
		}
		backcall.backcall(new Object[]{list,next,errcode,msg});
	}
	
	/**
	 * Parses an already-fetched JSON object with the same rules as the instance version, but makes
	 * no request and does not retry. It keeps next in a local instead of the shared field. If a
	 * top-level field fails, the exception is only printed, and backcall still fires with whatever
	 * was collected and the defaults, e.g. {[], false, 0, ""}.
	 */
	public static  void getCardGiftListData(GetDataBackcall backcall,JSONObject jsonObject) {
		List<GiftData> list = new ArrayList<GiftData>();
		int errcode=0;
    	String msg = "";
    	boolean tNext =false;
		try {
			if (jsonObject.has("errcode")) {
				errcode= Integer.parseInt(jsonObject.getString("errcode")) ;
			}
			if (jsonObject.has("msg")) {
				msg= jsonObject.getString("msg");
			}
		     tNext = jsonObject.getBoolean("next");
		if (!jsonObject.has("data")) {
			backcall.backcall(new Object[]{list,tNext});
			return;
		}
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for(int i=0;i<jsonArray.length();i++){
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				int aid = obj.getInt("aid");
				String title = obj.getString("title");
				String icon = obj.getString("icon");
				int proportion = obj.getInt("proportion");
				String endline = obj.getString("endline");
				String dateline = obj.getString("beginline");
				int status = obj.getInt("status");
				list.add(new GiftData(aid, title, dateline, endline, "",
						"", "", 0, status, proportion, icon, "", 0));
			} catch (Exception e) {
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		backcall.backcall(new Object[]{list,tNext,errcode,msg});
	}
	
	/**
	 * Returns {status, numbers, errcode, msg}, where numbers always has length 3. A missing "data"
	 * key calls errorBackcall(null) immediately, without retry.
	 */
	public void getCardNumberTao(String[][] urlParams,
			GetDataBackcall backcall, Context context) {
		String urlPath =getNewFullUrl("m=apizhushou&a=taohao", urlParams);
		LogUtil.debug("获得详情 getCardNumber urlPath:"+urlPath);
		String[] numbers  = new String[3];
		int count = 0;
		boolean keepTrying =true;
    	String msg = "";
    	int status =0;
    	int	errcode = 0;
		while(keepTrying){
			if(RUNNUMBER ==count){
				backcall.errorBackcall(null);
				return ;
			}else{
				try {
					byte[] bytes = StreamTool.readInputStream(NetTool
							.getContent(urlPath, context));
					String receiveStr = new String(bytes);
					JSONObject jsonObject = new JSONObject(receiveStr);// 根据字符串 解析成 json类型
					
               	 if (jsonObject.has("errcode")) {
                	 	errcode= Integer.parseInt(jsonObject.getString("errcode")) ;
                	}               
               	 if (jsonObject.has("msg")) {
                	 	msg= jsonObject.getString("msg");
                	 }
					status =  jsonObject.getInt("status");
					if (!jsonObject.has("data")) {
						backcall.errorBackcall(null);
						return;
					}
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Slots are filled only when the data array holds at least three entries. With
					// fewer, all three stay null but the call still succeeds. Entries past the
					// third are ignored.
					for(int i=0;i<3;i++){
						try {
							if(jsonArray.length()>=3){
								JSONObject obj = jsonArray.getJSONObject(i);
								String number = obj.getString("number");
								numbers[i] =number;
							
							}
						} catch (Exception e) {
							
						}
					}
					keepTrying =false;
				} catch (Exception e) {
         
					Log.e("debug", "连接失败 进行第" + count + "次重连连接");
				}
				count ++;
			}
		}
		backcall.backcall(new Object[]{status,numbers,errcode,msg});
		
	}
	
	/**
	 * The result is a bare GiftData, not an array. Its id comes from urlParams[0][1], so the first
	 * pair must carry the id.
	 */
	public void getCardGiftDetailData(String[][] urlParams,
			GetDataBackcall backcall, Context context) {

		String urlPath =getNewFullUrl("m=apizhushou&a=view", urlParams);
		LogUtil.debug("获得详情 getCardGiftDetailData urlPath:"+urlPath);
		int count = 0;
		boolean keepTrying =true;
    	GiftData data=null;
		while(keepTrying){
			if(RUNNUMBER ==count){
				backcall.errorBackcall(null);
				return ;
			}else{
				try {
					byte[] bytes = StreamTool.readInputStream(NetTool
							.getContent(urlPath, context));
					String receiveStr = new String(bytes);
					JSONObject obj = new JSONObject(receiveStr);// 根据字符串 解析成 json类型
					String title = obj.getString("title");
					String dateline = obj.getString("dateline");
					String endline = obj.getString("endline");
					String introduction = obj.getString("introduction");
					String reward = obj.getString("reward");
					String operat = obj.getString("operat");
					int did = obj.getInt("did");
					int status = obj.getInt("status");
					int proportion = obj.getInt("proportion");
					String icon = obj.getString("icon");
					String packagename = obj.getString("packagename");
					int versioncode = obj.getInt("versioncode");			
					 // A null id value becomes 0. A non-numeric one throws NumberFormatException,
					 // which is caught like a network error, so every attempt fails the same way
					 // and the caller ends up with errorBackcall(null).
					 data  = new GiftData(Integer.valueOf(urlParams[0][1]==null? "0":urlParams[0][1]), title, dateline, endline, introduction, reward, operat, did, status, proportion, icon, packagename, versioncode);
					keepTrying =false;
				} catch (Exception e) {
         
					Log.e("debug", "连接失败 进行第" + count + "次重连连接");
					    data=null;
				}
				count ++;
			}
		}
		backcall.backcall(data);
	}
		
	
	
	/**
	 * Both "stater" and "number" are required. The result is {stater, number, errcode, msg}.
	 */
	public void getCardNumber(String[][] urlParams, GetDataBackcall backcall,
			Context context) {
		
		String urlPath =getNewFullUrl("m=apizhushou&a=linghao2", urlParams);
		LogUtil.debug("获得详情 getCardNumber urlPath:"+urlPath);
		String number = "";
		int count = 0;
		boolean keepTrying =true;
    	String msg = "";
    	String stater = "";
    	int	errcode = 0;
		while(keepTrying){
			if(RUNNUMBER ==count){
				backcall.errorBackcall(null);
				return ;
			}else{
				try {
					byte[] bytes = StreamTool.readInputStream(NetTool
							.getContent(urlPath, context));
					String receiveStr = new String(bytes);
					JSONObject jsonObject = new JSONObject(receiveStr);// 根据字符串 解析成 json类型
					
               	 if (jsonObject.has("errcode")) {
                	 	errcode= Integer.parseInt(jsonObject.getString("errcode")) ;
                	}               
               	 if (jsonObject.has("msg")) {
                	 	msg= jsonObject.getString("msg");
                	 }
               	 stater = jsonObject.getString("stater");
               	 number =  jsonObject.getString("number");
					keepTrying =false;
				} catch (Exception e) {
         
					Log.e("debug", "连接失败 进行第" + count + "次重连连接");
				}
				count ++;
			}
		}
		backcall.backcall(new Object[]{stater,number,errcode,msg});
		
	}
	
	
	/**
	 * Returns the package of the first installed app whose display label equals appname exactly,
	 * or null if none matches.
	 */
	private String getPackageName(PackageManager pm,List<PackageInfo> packageInfoList,String appname){
		 for(PackageInfo pi :packageInfoList){
			  if(pm.getApplicationLabel(pi.applicationInfo).toString().equals(appname)){
				  return pi.packageName;
			  }
		  }
		 return null;
	}   
	/**
	 * Appends "&key=value" for each pair, using only the first two elements of each inner array.
	 * For example, source "a=view" with {{"id","5"}} gives HEAD_URL + "a=view&id=5". Values are
	 * appended verbatim, and an empty urlParams returns the base plus source.
	 */
	public String getFullUrl(String source, String[][] urlParams) {
		String urlPath = DataTypeMap.NetHeadURL.HEAD_URL + source;
		for (String[] str : urlParams) {
			LogUtil.debug("URL链接参数大小：" + str.length);
			urlPath = urlPath + "&" + str[0] + "=" + str[1];
		}
		return urlPath;
	}
	

	/**
	 * Same joining as getFullUrl, but the base comes from calling NEW_HEAD_URL() on every use.
	 */
	public String getNewFullUrl(String source, String[][] urlParams) {
		String urlPath = DataTypeMap.NetHeadURL.NEW_HEAD_URL()+ source;
		for (String[] str : urlParams) {
			LogUtil.debug("URL链接参数大小：" + str.length);
			urlPath = urlPath + "&" + str[0] + "=" + str[1];
		}
		return urlPath;
	}	
	/**
	 * Identical to getNewFullUrl apart from the per-pair debug log.
	 */
	public String getNewFullUrl1(String source, String[][] urlParams) {
		String urlPath = DataTypeMap.NetHeadURL.NEW_HEAD_URL()+ source;
		for (String[] str : urlParams) {
			urlPath = urlPath + "&" + str[0] + "=" + str[1];
		}
		return urlPath;
	}
	/**
	 * Same pair joining, on the comment base URL.
	 */
	public String getNewCommentUrl(String source, String[][] urlParams) { 
		String urlPath = DataTypeMap.NetHeadURL.NEW_COMMENT+ source;
		for (String[] str : urlParams) {
			urlPath = urlPath + "&" + str[0] + "=" + str[1];
		}
		return urlPath;
	}
	
	
	/**
	 * Same pair joining, on the NEW_TONGJI base URL.
	 */
	public String getNewTongJi(String source, String[][] urlParams) { 
		String urlPath = DataTypeMap.NetHeadURL.NEW_TONGJI+source;
		for (String[] str : urlParams) {
			LogUtil.debug("URL链接参数大小：" + str.length);
			urlPath = urlPath + "&" + str[0] + "=" + str[1];
		}
		return urlPath;
	}
	
	/**
	 * 调用这个函数去上传图片并获取图片的 id 
	 * @param filePathes  图片的路径
	 * @param backCall  回调函数
	 * @param uid  用户id
	 */
	public void getPostImageIds(List<String> filePathes ,GetDataBackcall backCall,int uid)
	{	
		// Holds each response text, but only sb is passed to the caller.
		List<String> runData = new ArrayList<String>();
		
		StringBuffer sb =new StringBuffer();
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"action","imgupload"});
		params.add(new String[]{"uid",uid+""});
		params.add(new String[]{"submit","submit"});
		// Each file is sent in its own request carrying the same three form fields.
		for(String item :filePathes){
			
			File file = new File(item);
			// A missing path is created as an empty file so the upload still has something to
			// stream.
			if(!file.exists())
				try {
					file.createNewFile();
				} catch (IOException e) {

					e.printStackTrace();
				}
		
			List<String[]> files = new ArrayList<String[]>(); 
			String fieldName = "Filedata";  
			String type = "";  
			String abFilePath = file.getAbsolutePath();  
			// Both .png and .jpg (either case) get the same content type. Every other extension
			// falls to application/octet-stream.
			if (abFilePath.endsWith(".png")||abFilePath.endsWith(".PNG")) {  
			    type = "image/pjpeg";  
			}  
			if (abFilePath.endsWith(".jpg")||abFilePath.endsWith(".JPG")) {  
			    type = "image/pjpeg";   
			}  
			if (type == null || type.equals("")) {  
			    type = "application/octet-stream";  
			}  
			files.add(new String[]{fieldName, file.getName(), type,  abFilePath });  
			try {
				// sendPost returns null instead of throwing on failure, so new String(null) throws
				// here and lands in the catch below.
				byte[] result=
						sendPost("http://bbs.apphost.example/api/zhushouapi.php?", params, files);
				String text = new String(result);
				// Response texts are joined with commas; for example, replies "12" and "15" give
				// "12,15".
				if(sb.length()==0)
					sb.append(text);
				else 
					sb.append(","+text);
				runData.add(text);
			} catch (Exception e) {

				e.printStackTrace();
				// The loop continues after a failure and backcall still fires at the end, so a
				// caller can receive errorBackcall and then backcall with only the successful
				// texts.
				backCall.errorBackcall("上传失败");
			}
		}
		
		backCall.backcall(sb);
	}	
	
	
	

	

	
	
	
	
	
	
	
	  /**
	   * Writes a multipart/form-data body. The form fields come first; each file follows as
	   * "name=key; filename=name" with the given type, streamed from its path. Each infoList entry
	   * is {fieldName, fileName, contentType, path}. Any exception is printed and null is
	   * returned, so the declared throws never reaches the caller.
	   */
	  public static byte[] sendPost(String urlStr,  
	            List<String[]> formFields, List<String[]> infoList) throws Exception {  
	        HttpURLConnection urlConn = null; 
	        ByteArrayOutputStream outputStream = null;
	        InputStream inputStream = null;
	        try {  
	            String boundaryString = getBoundaryString();  
	            URL url = new URL(urlStr);  
	            urlConn = (HttpURLConnection) url.openConnection();   
	            urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);  
	            urlConn.setRequestProperty("Charsert", "UTF-8");
	            urlConn.setDoOutput(true);  
	            urlConn.setDoInput(true);  
	            urlConn.setUseCaches(false);   
	            urlConn.setRequestMethod("POST");  
	  
	            OutputStream out = urlConn.getOutputStream();  
	              
	            // 处理普通表单域(即形如key = value对)的POST请求  
	            StringBuffer contentBody = new StringBuffer("\r\n");  
	              
	            // Inner boundary, used only between files. The closing boundary carries the
	            // trailing "--".
	            String boundary = "\r\n--" + boundaryString + "\r\n";  
	            String lastBoundary = "\r\n--" + boundaryString + "--\r\n";  
	    		// 表单嵌套结构就此结束，末尾应该加--boundary--表示结束  
	            if(formFields!=null){
		            for (String[] items : formFields) {  
		                String key = items[0];  
		                String value = items[1]; 
		                // Each field part ends with "--boundary\r\n", which also opens the next
		                // part, so the first file header can follow directly.
		                contentBody.append("Content-Disposition: form-data; name=\"")  
		                        .append(key).append("\"")//name="paramName"  
		                        .append("\r\n")//回车换行  
		                        .append("\r\n")//表示分隔头和数据  
		                        .append(value)//字段值  
		                        .append("\r\n")//回车换行  
		                        .append("--")//到下一个  
		                        .append(boundaryString)  
		                        .append("\r\n");// 回车换行  
		            }  
	            }
	            // Prefixed last, because the loop adds boundaries only after each field. With no
	            // fields the body still opens with "--boundary\r\n".
	            contentBody.insert(0, "--" + boundaryString);  
	            out.write(contentBody.toString().getBytes("utf-8"));  
	  
	            //文件上传表单项是这样的   
	            //------WebKitFormBoundaryV7L8dumnUHdNngij  
	            //Content-Disposition: form-data; name="file1"; filename="0001.jpg"  
	            //Content-Type: image/pjpeg  
	            StringBuffer fileHeader = new StringBuffer();    
	            if(infoList!=null){ 
		            int num = infoList.size();  
		            for(int i=0; i<num; i++){  
		            	String[] boundaryInfos = infoList.get(i);
		                String key = boundaryInfos[0];  
		                String name = boundaryInfos[1];  
		                String type = boundaryInfos[2];  
		                String filePath = boundaryInfos[3];  
		                  
		                fileHeader.append("Content-Disposition: form-data; name=\"")  
		                        .append(key)  
		                        .append("\"; filename=\"")//name="paramName"   
		                        .append(name)  
		                        .append("\"\r\n")//回车换行    
		                        .append("Content-Type: ")  
		                        .append(type)  
		                        .append("\r\n")  
		                        .append("\r\n");// 回车换行   
		                  
		                out.write(fileHeader.toString().getBytes("utf-8"));  
		                // Reset so the next file's header does not repeat the previous one.
		                fileHeader.setLength(0);   
					                
		                File file = new File(filePath);  
		                DataInputStream in = new DataInputStream(new FileInputStream(file));  
		                int bytes = 0;  
		                byte[] bufferOut = new byte[1024*5]; 
		                // Copies the file in 5 KB chunks, so the whole file is never held in
		                // memory.
		                while ((bytes = in.read(bufferOut)) != -1) {  
		                    out.write(bufferOut, 0, bytes);  
		                }  
		                // No separator after the last file, because lastBoundary is written right
		                // after the loop.
		                if(i < num-1){ out.write(boundary.getBytes("utf-8"));  }    
			                
		                in.close();  
		            }  
	            }
	            out.write(lastBoundary.getBytes("utf-8"));  
	            
	            out.close();
	            // 读取服务器响应
	            inputStream = urlConn.getInputStream();
	            outputStream = new ByteArrayOutputStream();
	            int a ;
	            // Reads the response one byte at a time until end of stream.
	            while ((a = inputStream.read()) != -1) {
		          outputStream.write(a);
		        }
	            return outputStream.toByteArray();
	        } catch(Exception e){  
	            e.printStackTrace();
	            return null;
	        } finally{
	        	try {
					if (outputStream != null) {
						outputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }  
	    }  
	
	
	    /**
	     * A random UUID makes the boundary very unlikely to appear inside the uploaded content.
	     */
	    private static String getBoundaryString() {  
	        return UUID.randomUUID().toString();  
	    }  

	/**
	 * Does nothing; neither callback is ever invoked.
	 */
	@Override
	public void getCommentData(String[][] urlParams, GetDataBackcall backcall, Context context) {
	}

	/**
	 * Does nothing; neither callback is ever invoked.
	 */
	@Override
	public void getData(String[][] urlParams, GetDataBackcall backcall, Context context) {
	}

	/**
	 * Does nothing; neither callback is ever invoked.
	 */
	@Override
	public void getListData(String[][] urlParams, GetDataBackcall backcall, Context context) {
	}
	      
}
