/*
 * Builds draft storage paths, turns stored Draft records into items, and wires draft support into
 * activities. As an activity-create listener, it adds DraftFillActivityPlugin to fill screens that
 * use drafts. List screens call onPreLoadDrafts to attach DraftListActivityPlugin, and loadDrafts
 * to gather drafts from the function's draft handler plus every app-level DraftLoadListPlugin. One
 * shared instance is reached through getInstance.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DraftManager implements ActivityCreateListener{
	
	private static DraftManager instance = new DraftManager();
	public static DraftManager getInstance(){
		return instance;
	}
	
	private DraftManager(){}
	
	public static String getDraftFolder(BaseItem item){
		return getDraftFolder(item.getClass(), item.getId());
	}
	
	public static String getDraftFolder(Class<?> clazz,String id){
		return getDraftFolder(clazz.getName(),id);
	}
	
	/**
	 * Folder for one draft is the class folder, then the key, with a trailing separator. For
	 * example, class "a.b.c.Foo" with key "12" gives <external>/draft/cFoo/12/.
	 */
	static String getDraftFolder(String classname,String key){
		return getDraftFolder(classname)
				+ File.separator + key + File.separator;
	}
	
	public static String getDraftFolder(){
		return SystemUtils.getExternalPath(XApplication.getApplication())
				+ File.separator + "draft" + File.separator;
	}
	
	/**
	 * The folder name is the last package segment joined to the simple class name, so "a.b.c.Foo"
	 * gives "cFoo". The name must contain a dot: with none, lastIndexOf gives -1 and substring(0,
	 * -1) throws.
	 */
	public static String getDraftFolder(String classname){
		
		int index = classname.lastIndexOf(".");
		String packageName = classname.substring(0, index);
		
		String className = classname.substring(index + 1);
		
		index = packageName.lastIndexOf(".");
		// A name with a single dot, such as "pkg.Foo", keeps the whole package and gives "pkgFoo".
		if(index != -1){
			packageName = packageName.substring(index + 1);
		}
		
		String folderName = packageName + className;
		
		return getDraftFolder() + folderName;
	}
	
	public static String getTableName(Class<?> clazz){
		return XDB.getTableName(clazz);
	}
	
	public static <T extends BaseItem> List<T> draftToItems(Class<T> clazz,List<Draft> listDraft){
		String tableName = getTableName(clazz);
		return draftToItems(tableName,clazz,listDraft);
	}
	
	public static <T extends BaseItem> List<T> draftToItems(String tableName , Class<T> clazz,List<Draft> listDraft){
		return draftToItems(tableName,clazz,listDraft,null);
	}
	
	/**
	 * Each draft becomes an item of clazz. A draft whose toItem returns null is deleted from
	 * tableName by its id, so unreadable drafts are purged as the list loads. With a callback,
	 * every draft reaches it before conversion, including drafts that are then deleted.
	 */
	public static <T extends BaseItem> List<T> draftToItems(String tableName , Class<T> clazz,
			List<Draft> listDraft,DraftToItemCallback callback){
		List<T> arrayItem = new ArrayList<T>();
		if(callback == null){
			for(Draft d:listDraft){
				BaseItem item = d.toItem(clazz);
				if(item != null){
					arrayItem.add((T)item);
				}else{
					XDB.getInstance().delete(tableName, d.getId());
				}
			}
		}else{
			for(Draft d:listDraft){
				
				callback.onDraftToItem(d);
				
				BaseItem item = d.toItem(clazz);
				if(item != null){
					arrayItem.add((T)item);
				}else{
					XDB.getInstance().delete(tableName, d.getId());
				}
			}
		}
		return arrayItem;
	}
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		// Offline mode never gets the draft fill plugin.
		if(activity instanceof FillActivity && !WUtils.isOfflineMode(activity)){
			boolean bHaveDraft = false;
			// An activity implementing DraftFillInterface decides for itself. Otherwise the
			// function configuration decides, and only when this activity is that function's
			// configured fill class (a fill screen of no function, such as a picker, has none).
			if(activity instanceof DraftFillInterface){
				bHaveDraft = ((DraftFillInterface)activity).hasDraft();
			}else{
				FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(activity));
				bHaveDraft = fc != null && fc.hasDraft();
				if(bHaveDraft){
					
					// A fill activity of another class under the same function id gets no draft
					// plugin.
					if(!fc.getFillActivityClass().isInstance(activity)){
						bHaveDraft = false;
					}
				}
			}
			if(bHaveDraft){
				activity.registerPlugin(new DraftFillActivityPlugin());
			}
		}
	}
	
	/**
	 * Runs every DraftLoadPreActivityPlugin before attaching the list plugin. Each call registers
	 * a new DraftListActivityPlugin with the given adapter.
	 */
	public void onPreLoadDrafts(PullToRefreshActivity a,SetBaseAdapter adapter){
		for(DraftLoadPreActivityPlugin plugin:a.getPlugins(DraftLoadPreActivityPlugin.class)){
			plugin.onPreLoadDrafts(a);
		}
		a.registerPlugin(new DraftListActivityPlugin(adapter));
	}

	/**
	 * The function configuration must exist, because it is dereferenced directly. A null handler
	 * is replaced by the one the configuration creates. A null draft class skips the function's
	 * own drafts, but app-level DraftLoadListPlugin results are still added; null results are
	 * skipped.
	 */
	public Collection<? extends BaseItem> loadDrafts(PullToRefreshActivity a,DraftHandler handler) {
		Collection<BaseItem> listResult = new ArrayList<>();
		
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(a));
		Class<? extends BaseItem> clazz = fc.getDraftClass();
		if(clazz != null){
			if(handler == null){
				handler = fc.createDraftHandler();
			}
			List<? extends BaseItem> listDraft = handler.readDrafts(clazz);
			if(listDraft != null){
				listResult.addAll(listDraft);
			}
		}
		
		for(DraftLoadListPlugin plugin:XApplication.getManagers(DraftLoadListPlugin.class)){
			Collection<? extends BaseItem> list = plugin.onLoadDrafts(a);
			if(list != null){
				listResult.addAll(list);
			}
		}
		return listResult;
	}
	
	public interface DraftLoadPreActivityPlugin extends ActivityBasePlugin{
		public void onPreLoadDrafts(BaseActivity a);
	}

	public interface DraftLoadListPlugin extends AppBaseListener{
		public Collection<? extends BaseItem> onLoadDrafts(PullToRefreshActivity a);
	}
	
	public interface DraftFillInterface{
		public boolean hasDraft();
	}
	
	public interface DraftToItemCallback{
		public void onDraftToItem(Draft draft);
	}
}
