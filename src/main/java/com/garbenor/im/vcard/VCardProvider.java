package com.garbenor.im.vcard;

import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.library.R;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The cards (name, avatar url ...) of users, kept in the user's database. A card is fetched
 * through the load event that the app registers (setLoadEventCode: its runner takes the user id
 * and returns the card); each result of that event is kept, and the avatars drawn for its user
 * are drawn again from it.
 */
public class VCardProvider implements EventManager.OnEventListener{
	
	private static final VCardProvider instance = new VCardProvider();
	
	public static VCardProvider getInstance(){
		return instance;
	}
	
	/**
	 * Anything with a name (used to show items by name).
	 */
	public interface NameProtocol{
		public String getName();
		
		public void setName(String name);
	}
	
	private final Map<String, PicUrlObject> mCache = new HashMap<String, PicUrlObject>();
	private final Map<ImageView, String> mAvatarViews = new WeakHashMap<ImageView, String>();
	private int mLoadEventCode;
	
	private VCardProvider(){
	}
	
	public void setLoadEventCode(int code){
		mLoadEventCode = code;
		AndroidEventManager.getInstance().addEventListener(code, this);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			PicUrlObject card = event.findReturnParam(PicUrlObject.class);
			if(card != null && card.getId() != null){
				putCache(card);
				for(Map.Entry<ImageView, String> e : new HashMap<ImageView, String>(mAvatarViews).entrySet()){
					if(card.getId().equals(e.getValue())){
						XApplication.setBitmap(e.getKey(), card.getPicUrl(), R.drawable.avatar_user);
					}
				}
			}
		}
	}
	
	private void putCache(PicUrlObject card){
		synchronized (mCache) {
			mCache.put(card.getId(), card);
		}
		XDB.getInstance().updateOrInsert(card, true);
	}
	
	public PicUrlObject getCache(String id){
		if(id == null){
			return null;
		}
		synchronized (mCache) {
			PicUrlObject card = mCache.get(id);
			if(card != null){
				return card;
			}
		}
		PicUrlObject card = XDB.getInstance().readById(id, PicUrlObject.class, true);
		if(card != null){
			synchronized (mCache) {
				mCache.put(id, card);
			}
		}
		return card;
	}
	
	public String getCacheName(String id){
		PicUrlObject card = getCache(id);
		return card == null ? null : card.getName();
	}
	
	/**
	 * The kept card; fromServer (or none kept) also asks for it again in the background.
	 */
	public PicUrlObject loadVCard(String id,boolean fromServer){
		PicUrlObject card = getCache(id);
		if((fromServer || card == null) && id != null && mLoadEventCode != 0){
			AndroidEventManager.getInstance().pushEventCheckRunning(mLoadEventCode, id);
		}
		return card;
	}
	
	public void setAvatar(ImageView iv,String id){
		PicUrlObject card = id == null || id.length() == 0 ? null : loadVCard(id, false);
		XApplication.setBitmap(iv, card == null ? null : card.getPicUrl(), R.drawable.avatar_user);
		mAvatarViews.put(iv, id);
	}
	
	public void setName(TextView tv,String id){
		String name = getCacheName(id);
		if(name == null){
			loadVCard(id, false);
		}
		tv.setText(name == null ? "" : name);
	}
}
