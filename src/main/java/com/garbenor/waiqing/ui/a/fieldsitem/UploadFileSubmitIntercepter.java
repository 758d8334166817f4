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
 * 提交前先上传各字段的文件（{@link UploadFilePluginEx}），全部上传完再继续提交；离线保存时不上传
 */
public class UploadFileSubmitIntercepter extends ActivityPlugin<FillActivity> 
		implements FillActivity.SubmitIntercepter,UploadFileHandler.OnUploadListener{
	
	/**
	 * 提供需上传的文件
	 */
	public interface UploadFilePluginEx extends ActivityBasePlugin{
		public Collection<UploadFileHandler.FileInfo> getUploadFiles();
	}
	
	/**
	 * 每个界面只注册一个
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
