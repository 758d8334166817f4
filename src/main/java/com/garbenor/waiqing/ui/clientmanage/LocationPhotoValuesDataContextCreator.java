/*
 * Converts between stored properties and a DataContext that holds LocationPhoto lists under the
 * "photos" key. createDataContext reads the list stored under this creator's key and builds the
 * base photo result from each picture. It then adds a copy of the location photos to that result.
 * The static helpers write and read the same key.
 */
package com.garbenor.waiqing.ui.clientmanage;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LocationPhotoValuesDataContextCreator extends SimpleValuesDataContextCreator {

	public LocationPhotoValuesDataContextCreator(String key) {
		super(key);
	}

	@Override
	public DataContext createDataContext(Propertys propertys) {
		ArrayList<LocationPhoto> photos = propertys.getListValue(getKey(), LocationPhoto.class);
		
		ArrayList<String> p = new ArrayList<String>();
		for(LocationPhoto lp : photos){
			p.add(lp.getPhoto());
		}
		return buildFindResult(PhotoFieldsItem.buildFindResult(p), photos);
	}
	
	public static DataContext buildFindResult(
			Collection<LocationPhoto> photos) {
		return buildFindResult(new DataContext(""), photos);
	}

	public static DataContext buildFindResult(
			DataContext dataContext,
			Collection<LocationPhoto> photos) {

		// A null collection is stored as an empty list. Any other collection is copied, so later
		// changes to the caller's collection do not reach the context.
		if (photos == null) {
			dataContext.setValue("photos", new ArrayList<LocationPhoto>());
		} else {
			dataContext.setValue("photos", new ArrayList<LocationPhoto>(photos));
		}

		return dataContext;
	}	
	
	@SuppressWarnings("unchecked")
	public static List<LocationPhoto> getPhotos(DataContext dataContext) {
		// A null context yields an immutable empty list.
		if (dataContext != null) {
			return (List<LocationPhoto>) dataContext.getValue("photos");
		}
		return Collections.emptyList();
	}
}
