/*
 * Launches the Cordova web app and records each app session as an access log. onCreate runs once
 * per process, guarded by GlobalData.webLoaded. It starts the push service, requests a single
 * location fix and collects device details into fields. It then starts upload threads when the
 * network is up and loads the start page. Finished sessions are written back at onDestroy: to
 * preferences when online, or to the SQLite record table when offline. The next launch reads that
 * saved data back and uploads it. onReceiveLocation fills the coordinates into logEntry and then
 * starts its upload.
 */
package thinker.eapp2621;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import thinker.eapp2621.SqliteDataBase.DataBaseAdapter;
import thinker.eapp2621.business.DeviceBI;
import thinker.eapp.entry.DeviceAccessLog;
import thinker.eapp2621.pushnotification.AutoCheckVersion;
import thinker.eapp2621.pushnotification.CheckRecord;
import thinker.eapp2621.pushnotification.EappPreferences;
import thinker.eapp2621.pushnotification.PushService;
import thinker.eapp.pushnotification.UpdateService;

public class StartActivity extends CordovaActivity implements BDLocationListener  {
	
	DisplayMetrics displayMetrics;
	private String starttime;
	int isFirstStart;
	/**
	 * Highest id in the offline record table, read at startup; onDestroy writes this session's end
	 * time into that row when offline.
	 */
	private int recordMaxId;
	private Boolean isServiceRun = false;
	/**
	 * Current session's log; EappONLineCheckRecord fills the device fields and onReceiveLocation
	 * adds coordinates and submits it.
	 */
	private DeviceAccessLog logEntry;
	private String os;
	private String osversion;
	private String devicemodel;
	private String deviceid;
	private String deviceband;
	private Integer screenwidth;
	private Integer screenheight;
	private DataBaseAdapter dataBaseAdapter;
	int deviceLogId;
	private String network;
	TelephonyManager tm;
	private Boolean isNotiIntoStart= false;
	public int messageid;
	private EappPreferences startPreferences;
	private int appID;
	private String appTitle;
	/**
	 * Static so the client outlives this instance; also copied into GlobalData.mLocationClient for
	 * use elsewhere.
	 */
	public static LocationClient mLocationClient = null;  //新版定位
	public Double accesslatitude;  //纬度
	public Double accesslongitude; //经度
	private int OffLinetype;
	private int OnLinetype;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		super.init();
		
		// System.exit in onDestroy ends the process, which resets this static flag, so this setup
		// runs once per process even if the activity is recreated.
		if(!GlobalData.webLoaded){
			
			startPreferences = EappPreferences.getInstance(getBaseContext());
			isFirstStart =startPreferences.getIsFirstStart();
	 		isServiceRun = startPreferences.getServiceIsStart();
	 		GlobalData.startActivity=this;
	 		
	 		// Start the push service only if preferences say it is not already running.
	 		if(!isServiceRun){
	 			Intent serviceIntent = new Intent(this,PushService.class);
				startService(serviceIntent);
	 		}
	 		
	 		//获取APPid
	 		String appId = this.getString(R.string.appid);
	 		
	 		 //百度定位初始化
			initBDLocation();
	 			        
			displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
				
			tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			
			// All device fields below must be set before the upload threads start, because those
			// threads read them without further checks.
			deviceid =  tm.getDeviceId(); // 获取设备号
			
			logEntry = new DeviceAccessLog();
			
			// Integer.parseInt throws NumberFormatException if the appid string resource is not a
			// plain integer.
			appID = Integer.parseInt(appId);
			
			appTitle = this.getString(R.string.app_name);
					        
	        deviceband = Build.BRAND;
	        
	        devicemodel = Build.MODEL;
	        
	        screenwidth = displayMetrics.widthPixels;
	        
	        screenheight =displayMetrics.heightPixels;
	        
	        osversion = Build.VERSION.RELEASE;
	        
	        starttime = getNowDate();
	        
	        network = getNetWorkType(this);
	        
	        os ="android";
	        
	        this.CreateDB();
	        
	        dataBaseAdapter =  new DataBaseAdapter(this);
	        
			recordMaxId =dataBaseAdapter.getRecordMaxId();
			
			// The launch counter moves 1 to 2 to 3 and stays at 3. For example, on the first
			// launch the stored value 1 gives type 1 and stores 2; on the next launch 2 gives type
			// 2 and stores 3. Any other stored value leaves both types at 0.
			if(isFirstStart==1){
				
				OffLinetype=1;
				OnLinetype=1;
				startPreferences.setIsFirstStart(2);
								
			}else if(isFirstStart==2||isFirstStart==3){
				
				OffLinetype=2;
				OnLinetype=2;
				startPreferences.setIsFirstStart(3);
				
			}
			
			if(StartActivity.isAvailable(this.getApplicationContext())){
				
				EappONLineCheckRecord eappOnLineCheckRecord = new EappONLineCheckRecord(this);
				Thread OnLineThread = new Thread(eappOnLineCheckRecord);
				OnLineThread.start();
				
				// Upload stored offline records only when the highest record id is above 1.
				if(recordMaxId>1){
					//如果脱机记录的当前最高编号大于1
					//添加一个线程来发送脱机签到记录
					EappOffLineCheckRecord eappOffLineCheckRecord = new EappOffLineCheckRecord(this);
					Thread OffLineThread = new Thread(eappOffLineCheckRecord);
					OffLineThread.start();
				}
				
			}
						
			//从通知栏进入程序
			isNotiIntoStart = this.getIntent().getBooleanExtra("IntoStart",false);
			
			startPreferences = EappPreferences.getInstance(getBaseContext());
			// When opened from a notification, the stored message id is read once and then
			// cleared, so a later normal launch falls back to the startup page.
			if (!isNotiIntoStart){
					messageid = -1 ;
				}else{
					messageid  = startPreferences.getMessageId();
					startPreferences.cleanMessageId();
				}
			
	        super.setIntegerProperty("splashscreen", R.drawable.splash);
	        
	        // A message id of 7, for example, loads index.html?communicationid=7; the id -1 loads
	        // the plain startup page.
	        if (messageid == -1){
		        super.loadUrl("file:///android_asset/www/startup.html", 20000); //the third parameter is millisecond	        
	        } else {
		        super.loadUrl("file:///android_asset/www/index.html?communicationid="+messageid, 20000); //the third parameter is millisecond
	        }
 	        
			long AvailMemory = getAvailMemory(); //byte;
			
			// 31457280 bytes is 30 × 1024 × 1024; below that much free memory the user gets a
			// warning toast.
			if (AvailMemory < 31457280L){
				GlobalData.showToast(getApplicationContext(), R.string.warning_device_memory_full);
			}
			
			GlobalData.isFirst = 0;
			
			//检测是否新版本
			AutoCheckVersion autoCheckVersion= new AutoCheckVersion(this, GlobalData.isFirst);
			Thread versionThread = new Thread(autoCheckVersion);
			versionThread.start();
			
            GlobalData.webLoaded = true;
		}
	}
	
	@Override 
    public void onDestroy()  {   
        super.onDestroy();   
        
        String endtime = getNowDate();
	    
        // Online: the start time, network and end time go to preferences, and the next launch's
        // EappONLineCheckRecord reports them. Offline: the end time is stored in the SQLite row
        // recordMaxId under the offline type.
        if(StartActivity.isAvailable(this.getApplicationContext()))
	    {
	    	//向程序配置中存入字段
	    	startPreferences.setStarttime(starttime);	    	
	    	startPreferences.setNetWork(network);
	    	startPreferences.setEndtime(endtime);
	    	
	    }else{
	    	//向数据库中修改结束时间字段
	    	
	    	dataBaseAdapter.addEndAndendTime(recordMaxId, OffLinetype,starttime,endtime);
	    	
	    }
        
               
        Intent updateIntent = new Intent(this,UpdateService.class);
        //在更新结束当前service
        stopService(updateIntent);
        
        // After the session end is saved, the update service is stopped and the process exits,
        // which also clears every static field.
        finish();
		System.gc();
		System.exit(0);
           
    }   
	
	private long getAvailMemory() {// 获取android当前可用内存大小 
		// availMem is in bytes, so onCreate compares it with a byte count.
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// 当前系统的可用内存
		return mi.availMem;
	}
	
    /**
	 * 初始化百度定位
	 */
    public void initBDLocation() {
	    
//	    百度定位SDK涉及两个类
//	    LocationClient  地位服务的client类
//	    BDLoctionListener 异步接收定位结果的listener
	    
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		
		// Options must be set before start(); after start(), requestLocation asks for the fix,
		// which arrives in onReceiveLocation on this activity.
		option.setOpenGps(true);			// 打开gps
		option.setProdName(this.getString(R.string.app_name));
		option.setPriority(2); 			//设置优先级
		option.setAddrType("detail");	//返回详尽的地址
		option.setCoorType("gcj02");	//返回国测局经纬度坐标系
		//设置地址信息，仅传入address可以随地址信息，默认为不需要地址信息，返回经纬度信息
		option.setAddrType("all");
		//间隔为0，只定位一次
		option.setScanSpan(0);
		// With a scan span of 0 a single fix is requested, and onReceiveLocation stops the client
		// once that result comes back.
		mLocationClient.setLocOption(option); 	//设置定位参数
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();			// 开始
		mLocationClient.requestLocation(); 	//请求定位
		
		// 给全局变量赋值
		GlobalData.mLocationClient = mLocationClient;
	}
	
	/**
	 * Opening and closing once makes the database and tables exist before the DataBaseAdapter
	 * created in onCreate queries them.
	 */
	protected void CreateDB() {
		// 初始化 数据库 
		DataBaseAdapter daAdapter = new DataBaseAdapter(this.getApplicationContext());
		daAdapter.open();
		daAdapter.close();
	}
        
    /**
     * Uploads the offline records of earlier sessions in one request and deletes each uploaded row
     * once the server accepts it.
     */
    public class EappOffLineCheckRecord implements Runnable {
    	
    	
    	String SqliteId[];
    	String dataRecord;
    
    	public EappOffLineCheckRecord(Context context){

    		
    	}

    	
    	@Override
    	public void run() {
    		// The adapter returns the rows as JSON text whose "data" array holds objects with id,
    		// type, starttime and endtime.
    		String log =  dataBaseAdapter.query("select * from tbrecorduser");
    		JSONObject json = null;
    		
    		try {
    			json = new JSONObject(log);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		JSONArray data = json.optJSONArray("data");
    		
    		int dataLength = data.length();
    		SqliteId = new String[dataLength];
    		// The payload is built by string concatenation with unquoted keys. The phone block
    		// always sends network NONE and zero coordinates, because these sessions had no
    		// connection.
    		dataRecord = "{data:{phone:{";
    		
    		dataRecord+="appid:\""+appID+"\","+"apptitle:\""+appTitle+"\","+"deviceid:\""+deviceid+"\","+"deviceband:\""+deviceband+"\","+"devicemodel:\""+devicemodel+"\","+"screenwidth:\""+screenwidth+"\","+
    		"screenheight:\""+screenheight+"\","+"os:\""+os+"\","+"osversion:\""+osversion+"\","+
    		"network:\""+"NONE"+"\","+"accesslatitude:\""+"0.000000"+"\"," + "accesslongitude:\""+"0.000000"+"\"" +"},log:[";
    		
    		for (int i = 0; i < dataLength; i++) {				
    			int id =0;
        		String strRowString="{";
        		
        		JSONObject componentObj = data.optJSONObject(i);
        		if (componentObj != null){
        			
        			id = componentObj.optInt("id");
        			int type = componentObj.optInt("type");
        			String starttime = componentObj.optString("starttime");
        			String endtime = componentObj.optString("endtime");
        			// Each row adds an entry such as {type:"2",starttime:"...",endtime:"..."},
        			// followed by a comma.
        			strRowString += "type:\"" + type+"\","+"starttime:\"" + starttime+"\","+"endtime:\"" + endtime+"\"},";
        			
        		}
        		//获取数据集合
        		dataRecord+=strRowString;
        		// Row ids are kept by array index so that the same rows can be deleted after a
        		// successful upload.
        		SqliteId[i] = String.valueOf(id);
    			
    		}
    		// Removes the comma after the last log entry before the array and objects are closed.
    		dataRecord = dataRecord.substring(0, dataRecord.length()-1);
    		dataRecord+="]}}";
        		
    	//添加一个线程
    		Thread td = new Thread(new Runnable() {
    			@Override
    			public void run() {	
    				DeviceBI deviceBI = new DeviceBI();
    				// Deletion depends on upload returning true; on failure the rows stay in the
    				// table and are sent again on a later launch.
    				Boolean isTrue = deviceBI.upload(deviceid,dataRecord);
    				if(isTrue){
    					for (int i = 0; i < SqliteId.length; i++) {
    						dataBaseAdapter.delete("tbrecorduser", "id=?",SqliteId[i]);						
    					}
    				} 
    			}
    		});
    		td.start();     
    	}   	
    }
	     
    /**
     * Reports the previous online session saved by onDestroy, then fills logEntry with this
     * session's device data.
     */
    public class EappONLineCheckRecord implements Runnable {
	    
    	public EappONLineCheckRecord(Context context){
	    
    	}
	
	    @Override
	    public void run() {
		    //如果有，在这里创建签到对象，生成提交字符串	    
		    int deviceLogId =startPreferences.getId();
		    
		   // An id above 0 in preferences means an earlier session has not yet been reported.
		   if(deviceLogId >0){
			   
			   DeviceAccessLog lastLog = new DeviceAccessLog();
			   
			   String  lasttime =  startPreferences.getStarttime();
			   String  lastLatitude =startPreferences.getLatitude();
			   String  lastLongitude =startPreferences.getLongitude();
			   String  endtime =startPreferences.getEndtime();
			   String  network =startPreferences.getNetWork();
			   
			   
			   // The stored values are read into locals first and then cleared, so each earlier
			   // session is reported at most once.
			   startPreferences.cleanStarttime();
			   startPreferences.cleanLatitude();
			   startPreferences.cleanLongitude();
			   startPreferences.cleanEndtime();
			   startPreferences.cleanId();
			   startPreferences.cleanNetWork();
			   
			   // isFirstStart still holds the value read before onCreate advanced it: 2 means the
			   // earlier session was the first launch (type 1), and 3 means it was a later launch
			   // (type 2).
			   if(isFirstStart==2){
				    lastLog.setType(1);
				    
				    
			   }else if(isFirstStart==3){
				   lastLog.setType(2);
			   }
			   
			   lastLog.setScreenheight(screenheight); 
			   lastLog.setScreenwidth(screenwidth); 
			   lastLog.setAppid(appID); 
			   lastLog.setApptitle(appTitle);
			   lastLog.setOs(os);
			   lastLog.setDeviceid(deviceid); 
			   lastLog.setDeviceband(deviceband); 
			   lastLog.setDevicemodel(devicemodel);
			   lastLog.setOsversion(osversion);
			   lastLog.setNetwork(network);
			   lastLog.setStarttime(lasttime);
			   lastLog.setLogtime(lasttime);
			   lastLog.setId(deviceLogId);
			   lastLog.setEndtime(endtime);
			   // Double.valueOf parses the six-decimal strings that onReceiveLocation stored.
			   lastLog.setAccesslatitude(Double.valueOf(lastLatitude));
			   lastLog.setAccesslongitude(Double.valueOf(lastLongitude));
			    
			   CheckRecord checkRecord= new CheckRecord(StartActivity.this,lastLog);
			   Thread checkRecordThread = new Thread(checkRecord);
			   checkRecordThread.start();	
		   }
		   	
		   // Coordinates are not set here; onReceiveLocation adds them and submits logEntry.
		   logEntry.setType(OnLinetype); 
		   logEntry.setScreenheight(screenheight); 
		   logEntry.setScreenwidth(screenwidth); 
		   logEntry.setAppid(appID); 
		   logEntry.setApptitle(appTitle);
		   logEntry.setOs(os);
		   logEntry.setDeviceid(deviceid); 
		   logEntry.setDeviceband(deviceband); 
		   logEntry.setDevicemodel(devicemodel);
		   logEntry.setOsversion(osversion);
		   logEntry.setNetwork(network);
		   logEntry.setStarttime(starttime);
		   logEntry.setLogtime(starttime);
	    }   	
    }
    
    
	@Override
	public void onReceiveLocation(BDLocation location) {		
//		Receive Location 
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(this);
		}
		
		if (location == null){
			return;
		}
		
		// Only these result codes are treated as holding usable coordinates; other codes leave the
		// coordinates unset, and logEntry is not submitted from here.
		if (location.getLocType() == 61||location.getLocType() == 161||location.getLocType()==65||location.getLocType() == 162){
				double lat = location.getLatitude();
				double lng = location.getLongitude();				
				accesslatitude = lat;
				accesslongitude = lng;
				// For example, a latitude of 39.9 becomes "39.900000"; the next launch parses
				// these strings back for the earlier session's log.
				DecimalFormat df = new DecimalFormat("0.000000"); 
		    	String latitude = df.format(accesslatitude);
		    	String longitude= df.format(accesslongitude);
		    	
		    	startPreferences.setLatitude(latitude);
		    	startPreferences.setLongitude(longitude);
		    	
		    	// The coordinates are set on logEntry on the UI thread, and CheckRecord then sends
		    	// it on its own thread.
		    	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						logEntry.setAccesslatitude(accesslatitude);
						logEntry.setAccesslongitude(accesslongitude);	
						
						CheckRecord checkRecord= new CheckRecord(StartActivity.this,logEntry);
						Thread recordThread = new Thread(checkRecord);
						recordThread.start();						
					}
				});
				
		}
		else if (location.getLocType() == 63) {
			// 网络异常，不做处理
		}
			
	}
	
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		// Receive PoiLocation
	}
	
   	public String getNetWorkType(Context context) {
		  // For example, an active Wi-Fi connection gives "WIFI", no active network gives "NONE",
		  // and a type other than Wi-Fi or mobile gives "UNKNOW".
		  String  s ="NONE";
		  ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);		  
		  NetworkInfo nwinfo = connMgr.getActiveNetworkInfo();		  
		  if(nwinfo==null){
		   s= "NONE";
		  }else{
		   int nType = nwinfo.getType();
		   switch(nType)
		   {
		    case ConnectivityManager.TYPE_WIFI:
		    	s="WIFI";
		     break;
		    case ConnectivityManager.TYPE_MOBILE:
		    	s="MOBILE";
		     break;
		    default:
		    	s="UNKNOW";
		     break;
		   }
		   
		  }
		  
		 return s;
		}
   	
    @SuppressLint("SimpleDateFormat") 
   	private String getNowDate() {
		
		  // The pattern gives a 19-character timestamp in the device's default time zone; this
		  // string is stored and uploaded as the start and end times.
		  SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		  
		  Calendar calendar = Calendar.getInstance();
		  return myFmt.format(calendar.getTime());
		}
   	
   	/**
   	 * Returns true as soon as any network reports the CONNECTED state, and false when the service
   	 * or its network list is null.
   	 */
   	public  static boolean isAvailable(Context context){
   		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null){
			NetworkInfo[] info = manager.getAllNetworkInfo();
			
	      if (info != null){
				int size = info.length;
				
				for (int i = 0; i < size; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED){
						return true;
					}
				}
			}
		}
		
		return false;
   	}
		
}
