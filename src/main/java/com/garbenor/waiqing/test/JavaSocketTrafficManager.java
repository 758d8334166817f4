/*
 * Counts the bytes this process sends and receives over Java sockets and saves one running total
 * per day, per table, to the local database. startWatch installs the hooks once: it points the
 * "TLS" SSLContext service at TrafficSSLContextSpi and sets a socket factory that wraps each
 * platform SocketImpl in SocketImplWrapper, whose streams report every byte to addReadBytes or
 * addWriteBytes. Those calls update an in-memory TrafficData for today and post it to a background
 * Handler, which writes it with XDB. Counting is a no-op until mSaveHandler exists, and startWatch
 * assigns it as its last step.
 */
package com.garbenor.waiqing.test;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.garbenor.bughelper.UploadDumpFileManager;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.FileLogger.Record;
import com.garbenor.core.IDObject;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMDataStatistic;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.security.Provider;
import java.security.Provider.Service;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.commons.collections4.map.MultiKeyMap;
import org.json.JSONObject;

public class JavaSocketTrafficManager implements AppBaseListener,HttpLoginListener {
	
	/**
	 * Created eagerly when the class loads, so the constructor's background check of the stored
	 * flag runs on first use of getInstance.
	 */
	private static JavaSocketTrafficManager instance = new JavaSocketTrafficManager();
	public static JavaSocketTrafficManager getInstance(){
		return instance;
	}
	
	/**
	 * Volatile because startWatch assigns it on one thread while socket threads on any thread read
	 * it in addReadBytes and addWriteBytes. Null means not watching.
	 */
	private volatile Handler mSaveHandler;
	/**
	 * Maps a table name to its Handler message code and back. Code 1 is kept for the default
	 * TrafficData table and is never stored here.
	 */
	private DualHashBidiMap<String,Integer> mMapTableNameToWhat = new DualHashBidiMap<String, Integer>();
	/**
	 * Cache keyed by (table name, day string) that holds only the current day's TrafficData for
	 * each table. It and mDf stay null until startWatch gets past the reflection hooks.
	 */
	private MultiKeyMap<String,TrafficData> mMapDayToIMData;
	private SimpleDateFormat mDf;
	/**
	 * Last message code handed out. The pre-increment in registerTrafficTableName makes the first
	 * registered table get 2.
	 */
	private int mCurrentWhat = 1;
	
	/**
	 * Set before any hook is tried, so a failed or skipped startWatch is not retried in this
	 * process.
	 */
	private boolean mInited;
	String mOldSSLContextSpiClassName;
	
	/**
	 * Registers a dumper under "traffic" and excludes the "trafficwrite" and "trafficread" loggers
	 * from dumps, then checks the stored flag off the caller's thread.
	 */
	private JavaSocketTrafficManager(){		

		UploadDumpFileManager.getInstance().registerFileDumper("traffic", new TrafficDataFileDumper());	
		UploadDumpFileManager.getInstance().addIgnoreFileLogger("trafficwrite");
		UploadDumpFileManager.getInstance().addIgnoreFileLogger("trafficread");
		
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// Watching stays on across launches once a login response has enabled it and
				// onHttpLogined has stored the flag.
				if(SharedPreferenceDefine.getBooleanValue("watch_traffic", false)){
					startWatch();
					
					XApplication.addManager(IMDataStatistic.getInstance());
				}
			}
		});
	}
	
	/**
	 * Returns null when not watching. In debug builds it also requires the IM "web_data" notify
	 * setting and shows a tip toast. In other builds any watching state is enough.
	 */
	public WebTrafficIntercepter createWebTrafficIntercepter(WebView webview){
		if(isWatching()){
			if(SystemUtils.isDebug()){
				if(IMConfigManager.getInstance().isNotify("web_data", false)){
					ToastManager.getInstance().show(R.string.traffic_web_tip);
					return new InterceptingWebViewClient(webview);
				}
			}else{
				return new InterceptingWebViewClient(webview);
			}
		}
		return null;
	}
	
	public boolean isWatching(){
		return mSaveHandler != null;
	}
	
	/**
	 * Registering the same name again gives it a new code. The bidirectional map then drops the
	 * old code, so messages already queued under it find no table and are skipped.
	 */
	public void registerTrafficTableName(String table_name){
		mMapTableNameToWhat.put(table_name, ++mCurrentWhat);
	}
	
	@Override
	public void onHttpLogined(Event event, JSONObject jobj) {
		// A false value is stored for the next launch but does not undo hooks already installed in
		// this process.
		if(jobj.has("is_flow_monitor")){
			boolean watch = jobj.optBoolean("is_flow_monitor");
			SharedPreferenceDefine.setBooleanValue("watch_traffic", watch);
			if(watch){
				startWatch();
			}
		}
	}
	
	/**
	 * Synchronized with mInited so concurrent callers from the constructor's background task and
	 * from login install the hooks at most once.
	 */
	@SuppressLint("SimpleDateFormat")
	synchronized void startWatch(){
		try{
		if(mInited){
			return;
		}
		mInited = true;
		// On devices whose brand contains "meizu" it returns with nothing installed, so isWatching
		// stays false.
		if(Build.BRAND.toLowerCase().contains("meizu")){
			return;
		}
		
		Service findservice = null;
		// The registry of security providers is internal and differs by API level. On 24 and above
		// it asks the provider list for the SSLContext/TLS service. Below 24 it scans each
		// provider until one offers that service.
		if(Build.VERSION.SDK_INT >= 24){
			Class<?> cPro = Class.forName("sun.security.jca.Providers");
			try{
			Method getProviderList = cPro.getDeclaredMethod("getProviderList");
			getProviderList.setAccessible(true);
			Object impl = getProviderList.invoke(null);
			Method getService = impl.getClass().getDeclaredMethod("getService", String.class,String.class);
			getService.setAccessible(true);
			findservice = (Service) getService.invoke(impl,"SSLContext","TLS");
			}catch(Exception e){
				e.printStackTrace();
				FileLogger.getInstance("error").log(new Record(e));
			}
		}else{
			Class<?> cService = Class.forName("org.apache.harmony.security.fortress.Services");
			try{
				Field fProviders = cService.getDeclaredField("providers");
				fProviders.setAccessible(true);
				List<?> providers = (List<?>) fProviders.get(null);
				String upper = "TLS".toUpperCase(Locale.US);
	            for(Object o:providers){
	            	Service service = ((Provider)o).getService("SSLContext", upper);
	            	if(service != null){
	            		findservice = service;
	            		break;
	            	}
	            }
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// With no service found it stops before the socket factory or handler are created, so no
		// traffic is counted at all.
		if(findservice == null){
			return;
		}
		
		mOldSSLContextSpiClassName = findservice.getClassName();
		
		// Rewriting the service's className makes later SSLContext lookups for TLS build
		// TrafficSSLContextSpi instead of the platform class, whose name was saved just above.
		Field fClassName = findservice.getClass().getDeclaredField("className");
		fClassName.setAccessible(true);
		fClassName.set(findservice,TrafficSSLContextSpi.class.getName());
		if(Build.VERSION.SDK_INT < 24){
			Field fLastclassName = findservice.getClass().getDeclaredField("lastClassName");
			fLastclassName.setAccessible(true);
			fLastclassName.set(findservice,TrafficSSLContextSpi.class.getName());
		}
		
		// Below 24 the service caches the loaded implementation class, so the cache is overwritten
		// too. On 24 and above a newInstance call is made and any failure is ignored, then the
		// service's provider is replaced.
		if(Build.VERSION.SDK_INT < 24){
			//清除缓存
			Field fImplementation = findservice.getClass().getDeclaredField("implementation");
			fImplementation.setAccessible(true);
			fImplementation.set(findservice, TrafficSSLContextSpi.class);
		}else{
			try{
				findservice.newInstance(null);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			//需要设置XOpenSSLProvider
			XOpenSSLProvider provider = new XOpenSSLProvider();
			Field fProvider = findservice.getClass().getDeclaredField("provider");
			fProvider.setAccessible(true);
			fProvider.set(findservice,provider);
		}
		
		// Web traffic gets its own table. Because it is the first name registered here, it gets
		// message code 2.
		registerTrafficTableName("webtraffic");
		
		// The JDK allows only one factory per process; a second call throws SocketException, which
		// the outer catch logs. Each new Socket then gets a platform implementation
		// (SocksSocketImpl on 24 and above, PlainSocketImpl below) wrapped for counting.
		Socket.setSocketImplFactory(new SocketImplFactory() {
			@Override
			public SocketImpl createSocketImpl() {
				Class<?> cSocketImpl;
				try{
					if(Build.VERSION.SDK_INT >= 24){
						cSocketImpl = Class.forName("java.net.SocksSocketImpl");
					}else{
						cSocketImpl = Class.forName("java.net.PlainSocketImpl");
					}
					Constructor<?> cPlainSocketImplConstruct = cSocketImpl.getDeclaredConstructor();
					cPlainSocketImplConstruct.setAccessible(true);
					SocketImpl impl = (SocketImpl) cPlainSocketImplConstruct.newInstance();
					return new SocketImplWrapper(impl);
				}catch(Exception e){
					e.printStackTrace();
					FileLogger.getInstance("error").log(new Record(e));
				}
				// Null is returned only when reflection fails here, and that failure is logged to
				// the "error" logger.
				return null;
			}
		});
		
		mMapDayToIMData = new MultiKeyMap<String, TrafficData>();
		// Day key pattern: year, then two-digit month and day. It is used both as the cache key
		// and as the database row id.
		mDf = new SimpleDateFormat("yMMdd");
		
		// A dedicated looper thread keeps database writes off socket threads. It is started before
		// the handler is built because getLooper needs a running thread.
		HandlerThread demandInfoThread = new HandlerThread("trafficData");
		demandInfoThread.start();
		mSaveHandler = new Handler(demandInfoThread.getLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String table_name;
				// Code 1 is the default TrafficData table. Other codes are looked up in reverse;
				// an unknown code yields no name and the message is dropped.
				if(msg.what == 1){
					table_name = XDB.getTableName(TrafficData.class);
				}else{
					table_name = mMapTableNameToWhat.getKey(msg.what);
				}
				if(!TextUtils.isEmpty(table_name)){
					TrafficData data = (TrafficData) msg.obj;
					// Locks the same TrafficData instance that the add methods lock, so a save
					// never sees a half-applied increment.
					synchronized (data) {
						XDB.getInstance().updateOrInsert(table_name, data,false); //后台运行不通知
					}
				}
			}			
		};
		
		}catch(Exception e){
			e.printStackTrace();
			FileLogger.getInstance("error").log(new Record(e));
		}
	}
	
	/**
	 * Stream wrappers call this, so all socket bytes go to the default table. Named tables are fed
	 * only through the two-argument overloads.
	 */
	public void addWriteBytes(int bytes){
		addWriteBytes(XDB.getTableName(TrafficData.class), bytes);
	}
	
	public void addWriteBytes(String table,int bytes){
		// Before startWatch completes, or when it bailed out, the bytes are simply not counted.
		if(mSaveHandler == null) return;
		TrafficData data = getTrafficData(table);
		synchronized (data) {
			data.writeBytes += bytes;
			int what = getMessageWhat(table);
			// Cancelling the pending save and posting a new one 2000 ms out coalesces bursts. For
			// example, three writes 500 ms apart lead to one database save, about 2 s after the
			// third.
			mSaveHandler.removeMessages(what);
			mSaveHandler.sendMessageDelayed(mSaveHandler.obtainMessage(what,data), 2000);
		}
	}
	
	public void addReadBytes(int bytes){
		addReadBytes(XDB.getTableName(TrafficData.class), bytes);
	}
	
	public void addReadBytes(String table,int bytes){
		if(mSaveHandler == null) return;
		TrafficData data = getTrafficData(table);
		synchronized (data) {
			data.readBytes += bytes;
			int what = getMessageWhat(table);
			mSaveHandler.removeMessages(what);
			mSaveHandler.sendMessageDelayed(mSaveHandler.obtainMessage(what,data), 2000);
		}
	}
	
	/**
	 * Unregistered names fall back to code 1, but handleMessage then saves to the default table,
	 * not to the given name.
	 */
	private int getMessageWhat(String table_name){
		Integer what = mMapTableNameToWhat.get(table_name);
		return what != null?what:1;
	}
	
	/**
	 * Returns the same object for repeated calls on one day, so increments accumulate in memory
	 * between saves.
	 */
	private TrafficData getTrafficData(String table_name){
		String today;
		synchronized (mDf) {
			today = mDf.format(new Date());
		}
		synchronized (mMapDayToIMData) {
			TrafficData data = mMapDayToIMData.get(table_name,today);
			if(data == null){
				// A cache miss for a table means its day changed or this is the first call, so the
				// previous day's entry for that table is dropped before today's is loaded.
				mMapDayToIMData.removeAll(table_name);
				//流量只是保存30天的数据
				Calendar c = DateUtils.ThreadLocalCalendar.get();
				// Rows whose update_time is more than 30 days before the app's corrected clock are
				// deleted. This happens once per table per day, when the day first changes.
				c.setTimeInMillis(XApplication.getFixSystemTime());
				c.add(Calendar.DAY_OF_YEAR, -30);
				XDB.getInstance().deleteWhere(table_name, "update_time < "+c.getTimeInMillis(),false);
				
				// Resumes today's totals from the database after a restart. Otherwise it starts a
				// fresh record with both counts at zero.
				data = (TrafficData) XDB.getInstance().readById(table_name, today, false);
				if(data == null){
					data = new TrafficData(today);
				}
				mMapDayToIMData.put(table_name, today, data);
			}
			return data;
		}
	}
	
	/**
	 * One row per day: the id is the day string and the two totals only grow during that day. The
	 * outer class updates the fields directly under the object's lock.
	 */
	public static class TrafficData extends IDObject{

		private static final long serialVersionUID = 1L;
		
		private long readBytes;
		private long writeBytes;
		
		public TrafficData(String id) {
			super(id);
		}

		public long getReadBytes() {
			return readBytes;
		}
		public long getWriteBytes() {
			return writeBytes;
		}
		
	}
	
	/**
	 * Passes everything to the socket's stream and counts only after the write returns, so a write
	 * that throws adds nothing.
	 */
	static class OutputStreamWrapper extends OutputStream{

		protected OutputStream mWrapper;
		
		public OutputStreamWrapper(OutputStream os) {
			mWrapper = os;
		}
		
		@Override
		public void close() throws IOException {
			mWrapper.close();
		}

		@Override
		public void flush() throws IOException {
			mWrapper.flush();
		}
		@Override
		public void write(int oneByte) throws IOException {
			mWrapper.write(oneByte);
			JavaSocketTrafficManager.getInstance().addWriteBytes(1);
		}
		@Override
		public void write(byte[] buffer) throws IOException {
			mWrapper.write(buffer);
			// Counts the whole array length, matching what the delegate was asked to write.
			JavaSocketTrafficManager.getInstance().addWriteBytes(buffer.length);
		}
		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			mWrapper.write(buffer, offset, count);
			JavaSocketTrafficManager.getInstance().addWriteBytes(count);
		}	
	}
	
	/**
	 * Counts only bytes actually returned. End of stream (-1) and zero-length reads add nothing,
	 * and neither do skipped bytes.
	 */
	static class InputStreamWrapper extends InputStream{

		protected InputStream mWrapper;
		
		public InputStreamWrapper(InputStream is) {
			mWrapper = is;
		}
		
		@Override
		public int read() throws IOException {
			int oneByte = mWrapper.read();
			if(oneByte >= 0){
				JavaSocketTrafficManager.getInstance().addReadBytes(1);
			}
			return oneByte;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			int count = mWrapper.read(buffer);
			if(count > 0){
				JavaSocketTrafficManager.getInstance().addReadBytes(count);
			}
			return count;
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			int count = mWrapper.read(buffer, byteOffset, byteCount);
			if(count > 0){
				JavaSocketTrafficManager.getInstance().addReadBytes(count);
			}
			return count;
		}	
		
		@Override
		public void close() throws IOException {
			mWrapper.close();
		}

		@Override
		public int available() throws IOException {
			return mWrapper.available();
		}

		@Override
		public void mark(int readLimit) {
			mWrapper.mark(readLimit);
		}

		@Override
		public boolean markSupported() {
			return mWrapper.markSupported();
		}

		@Override
		public synchronized void reset() throws IOException {
			mWrapper.reset();
		}

		@Override
		public long skip(long byteCount) throws IOException {
			return mWrapper.skip(byteCount);
		}		
	}
	
	/**
	 * Generic erasure lets a checked Throwable escape from a method that doesn't declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable t) throws T{
		throw (T) t;
	}
	
	/**
	 * Always throws, so the return statements after its calls in SocketImplWrapper are only there
	 * for the compiler. Reflection wraps the delegate's exceptions, so an IOException cause is
	 * rethrown unchanged to keep the socket's normal error contract. Anything else becomes
	 * IllegalArgumentException, wrapping the cause, or the exception itself when there is none.
	 */
	static void throwInvokeException(Exception e) throws RuntimeException{
		Throwable cause = e.getCause();
		if(cause instanceof IOException){
			JavaSocketTrafficManager.<RuntimeException>sneakyThrow(cause);
		}
		if(cause == null){
			throw new IllegalArgumentException(e);
		}else{
			throw new IllegalArgumentException(cause);
		}
	}
	
	/**
	 * SocketImpl methods are protected and the delegate lives in java.net, so most calls go
	 * through reflection on the delegate's class. getOption and setOption are public and are
	 * called directly.
	 */
	@SuppressWarnings("ConstantConditions")
	private static class SocketImplWrapper extends SocketImpl{
		
		private SocketImpl mWrapper;
		
		public SocketImplWrapper(SocketImpl impl){
			mWrapper = impl;
		}
		
		@Override
		protected void create(boolean stream) throws IOException {
			// On 24 and above the delegate needs the owning Socket, which the Socket set on this
			// wrapper's inherited field, so that field is copied across before create runs.
			if(Build.VERSION.SDK_INT >= 24){
				try{
					Field fFileDescriptor = SocketImpl.class.getDeclaredField("socket");
					fFileDescriptor.setAccessible(true);
					fFileDescriptor.set(mWrapper, fFileDescriptor.get(this));
				}catch(Exception e){
					throwInvokeException(e);
				}
			}
			Method createMethod = SystemUtils.getMethod(mWrapper.getClass(), "create", new Class[]{boolean.class});
			try {
				createMethod.invoke(mWrapper, new Object[]{stream});
				// The wrapper's inherited fields are filled from the delegate as they stand right
				// after create, for code that reads the fields rather than the overridden getters.
				this.fd = this.getFileDescriptor();
				this.port = this.getPort();
				this.address = this.getInetAddress();
				this.localport = this.getLocalPort();
			} catch (Exception e) {
				throwInvokeException(e);
			} 
		}
		@Override
		public Object getOption(int optID) throws SocketException {
			return mWrapper.getOption(optID);
		}
		@Override
		public void setOption(int optID, Object val) throws SocketException {
			mWrapper.setOption(optID, val);
		}
		@Override
		protected void accept(SocketImpl impl) throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "accept", new Class[]{SocketImpl.class});
			try{
				method.invoke(mWrapper, impl);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}
		@Override
		protected int available() throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "available");
			try{
				return (Integer)method.invoke(mWrapper);
			}catch(Exception e){
				throwInvokeException(e);
			}
			return 0;
		}
		@Override
		protected void bind(InetAddress host, int port) throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "bind", new Class[]{InetAddress.class,int.class});
			try{
				method.invoke(mWrapper, host,port);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}
		@Override
		protected void close() throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "close");
			try{
				method.invoke(mWrapper);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}
		@Override
		protected void connect(String host, int port) throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "connect", new Class[]{String.class,int.class});
			try{
				method.invoke(mWrapper, host,port);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}
		@Override
		protected void connect(InetAddress address, int port) throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "connect", new Class[]{InetAddress.class,int.class});
			try{
				method.invoke(mWrapper, address,port);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}
		/**
		 * The only place incoming traffic is hooked: every stream handed to the Socket is wrapped
		 * for counting.
		 */
		@Override
		protected InputStream getInputStream() throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "getInputStream");
			try{
				InputStream is = (InputStream) method.invoke(mWrapper);
				return new InputStreamWrapper(is);
			}catch(Exception e){
				throwInvokeException(e);
			}
			return null;
		}

		/**
		 * Outgoing counterpart to getInputStream: the delegate's stream is wrapped so each
		 * successful write is counted.
		 */
		@Override
		protected OutputStream getOutputStream() throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "getOutputStream");
			try{
				OutputStream os = (OutputStream) method.invoke(mWrapper);
				return new OutputStreamWrapper(os);
			}catch(Exception e){
				throwInvokeException(e);
			}
			return null;
		}
		@Override
		protected void listen(int backlog) throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "listen", new Class[]{int.class});
			try{
				method.invoke(mWrapper, backlog);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}

		@Override
		protected void connect(SocketAddress remoteAddr, int timeout)
				throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "connect", new Class[]{SocketAddress.class,int.class});
			try{
				method.invoke(mWrapper, remoteAddr,timeout);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}

		@Override
		protected void sendUrgentData(int value) throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "sendUrgentData", new Class[]{int.class});
			try{
				method.invoke(mWrapper, value);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}

		@Override
		protected FileDescriptor getFileDescriptor() {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "getFileDescriptor");
			try{
				return (FileDescriptor) method.invoke(mWrapper);
			}catch(Exception e){
				throwInvokeException(e);
			}
			return null;
		}

		@Override
		protected InetAddress getInetAddress() {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "getInetAddress");
			try{
				return (InetAddress) method.invoke(mWrapper);
			}catch(Exception e){
				throwInvokeException(e);
			}
			return null;
		}

		@Override
		protected int getLocalPort() {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "getLocalPort");
			try{
				return (Integer) method.invoke(mWrapper);
			}catch(Exception e){
				throwInvokeException(e);
			}
			return 0;
		}

		@Override
		protected int getPort() {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "getPort");
			try{
				return (Integer) method.invoke(mWrapper);
			}catch(Exception e){
				throwInvokeException(e);
			}
			return 0;
		}

		@Override
		protected void setPerformancePreferences(int connectionTime, int latency,
				int bandwidth) {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "setPerformancePreferences", 
					new Class[]{int.class,int.class,int.class});
			try{
				method.invoke(mWrapper, connectionTime,latency,bandwidth);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}

		@Override
		protected void shutdownInput() throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "shutdownInput");
			try{
				method.invoke(mWrapper);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}

		@Override
		protected void shutdownOutput() throws IOException {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "shutdownOutput");
			try{
				method.invoke(mWrapper);
			}catch(Exception e){
				throwInvokeException(e);
			}
		}

		@Override
		protected boolean supportsUrgentData() {
			Method method = SystemUtils.getMethod(mWrapper.getClass(), "supportsUrgentData");
			try{
				return (Boolean) method.invoke(mWrapper);
			}catch(Exception e){
				throwInvokeException(e);
			}
			return false;
		}
	}
}
