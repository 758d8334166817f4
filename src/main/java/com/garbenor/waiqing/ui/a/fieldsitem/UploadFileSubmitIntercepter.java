package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.UploadFileHandler;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.XUploadFileActivityPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Before submitting, uploads the fields' files ({@link UploadFilePluginEx}) and submits when all are up; nothing is uploaded when saving offline
 */
public class UploadFileSubmitIntercepter extends ActivityPlugin<FillActivity> 
		implements FillActivity.SubmitIntercepter,UploadFileHandler.OnUploadListener{
	
	/**
	 * Provides the files to upload
	 */
	public interface UploadFilePluginEx extends ActivityBasePlugin{
		public Collection<UploadFileHandler.FileInfo> getUploadFiles();
	}
	
	/**
	 * Registered once per screen
	 */
	public static UploadFileSubmitIntercepter register(FillActivity activity){
		Iterator<UploadFileSubmitIntercepter> it = activity.getPlugins(UploadFileSubmitIntercepter.class).iterator();
		if(it.hasNext()){
			return it.next();
		}
		UploadFileSubmitIntercepter intercepter = new UploadFileSubmitIntercepter(activity);
		activity.registerPlugin(intercepter);
		return intercepter;
	}
	
	private XUploadFileActivityPlugin mUploadHelper;
	
	private UploadFileSubmitIntercepter(FillActivity activity){
		mUploadHelper = new XUploadFileActivityPlugin(this);
		activity.registerPlugin(mUploadHelper);
	}
	
	public XUploadFileActivityPlugin getUploadHelper(){
		return mUploadHelper;
	}
	
	private Collection<UploadFileHandler.FileInfo> collectFiles(){
		Collection<UploadFileHandler.FileInfo> files = new ArrayList<UploadFileHandler.FileInfo>();
		for(UploadFilePluginEx plugin : mActivity.getPlugins(UploadFilePluginEx.class)){
			Collection<UploadFileHandler.FileInfo> c = plugin.getUploadFiles();
			if(c != null){
				files.addAll(c);
			}
		}
		return files;
	}

	@Override
	public boolean onInterceptSubmit() {
		if(mActivity.isSubmitSaveMode() || mActivity.isOfflineMode()){
			return false;
		}
		mUploadHelper.setFileInfo(collectFiles());
		if(mUploadHelper.isAllUploaded()){
			return false;
		}
		if(!mUploadHelper.isUploading()){
			mUploadHelper.requestUpload();
		}
		return true;
	}

	@Override
	public void onUploadFinish() {
		if(mUploadHelper.isAllUploaded()){
			mActivity.continueSubmit(this);
		}
	}
}
