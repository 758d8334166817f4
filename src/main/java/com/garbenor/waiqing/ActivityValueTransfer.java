/*
 * Keeps a set of continuing values in a nested Bundle stored under the "transfer" key of an Intent
 * or Bundle, so values added once can be carried forward from one activity's intent into the next
 * launch. The Activity overloads edit only the nested bundle in the activity's own intent. The
 * Intent and Bundle overloads also write each value as a top-level extra, so the receiver can read
 * it directly. copyContinueTransValue merges a source intent's transfer bundle into a target
 * without overwriting keys the target already has. A second nested bundle under "httpmap" holds
 * string parameters, which setHttpMapValueContinueTrans can promote into the transfer set.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityValueTransfer {
	
	/**
	 * Key of the nested bundle holding the values that are carried forward on later launches.
	 */
	public final static String Extra_Transfer = "transfer";
	/**
	 * Key of the nested bundle of string-only parameters, which getInputHttpMapValue reads back as
	 * a HashMap.
	 */
	public final static String Extra_HttpMap = "httpmap";
	
	/**
	 * Drops the whole transfer bundle from the activity's intent, so later copies from this
	 * activity carry nothing forward.
	 */
	public static void clearContinueTransValue(Activity activity){
		activity.getIntent().removeExtra(Extra_Transfer);
	}
	
	/**
	 * Activity variants touch only the nested bundle, so a top-level extra with the same name is
	 * left in place. If no transfer bundle exists, nothing is created.
	 */
	public static void removeContinueTransValue(Activity activity,String strName){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle != null){
			bundle.remove(strName);
			intent.putExtra(Extra_Transfer, bundle);
		}
	}
	
	/**
	 * Each add overload reads the existing transfer bundle or starts an empty one, then puts the
	 * value, replacing any earlier value of the same name. It stores the bundle back, so repeated
	 * calls accumulate.
	 */
	public static void addContinueTransValue(Activity activity,String strName,boolean bValue){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putBoolean(strName, bValue);
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	public static void addContinueTransValue(Activity activity,String strName,long lValue){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putLong(strName, lValue);
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	public static void addContinueTransValue(Activity activity,String strName,String strValue){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString(strName, strValue);
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	public static void addContinueTransValue(Activity activity,String strName,Serializable strValue){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putSerializable(strName, strValue);
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	public static void addContinueTransValue(Activity activity,String strName,int iValue){
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putInt(strName, iValue);
		intent.putExtra(Extra_Transfer, bundle);
	}
	
	
	
	/**
	 * Unlike the Activity variant, this also removes the top-level extra. It does so only when a
	 * transfer bundle exists; with none, the top-level extra survives.
	 */
	public static void removeContinueTransValue(Intent intent,String strName){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle != null){
			bundle.remove(strName);
			intent.putExtra(Extra_Transfer, bundle);
			intent.removeExtra(strName);
		}
	}
	
	/**
	 * The value is written twice: into the transfer bundle so it carries forward, and as a plain
	 * extra so the launched activity can read it with getIntExtra without unwrapping anything.
	 */
	public static void addContinueTransValue(Intent intent,String strName,int iValue){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putInt(strName, iValue);
		intent.putExtra(Extra_Transfer, bundle);
		intent.putExtra(strName, iValue);
	}
	
	public static void addContinueTransValue(Intent intent,String strName,String strValue){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putString(strName, strValue);
		intent.putExtra(Extra_Transfer, bundle);
		intent.putExtra(strName, strValue);
	}
	
	public static void addContinueTransValue(Intent intent,String strName,Serializable strValue){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putSerializable(strName, strValue);
		intent.putExtra(Extra_Transfer, bundle);
		intent.putExtra(strName, strValue);
	}
	
	/**
	 * Merges every entry of srcBundle into both the transfer bundle and the top-level extras.
	 * Existing keys in either place are overwritten by srcBundle's values.
	 */
	public static void addContinueTransValue(Intent intent,Bundle srcBundle){
		Bundle bundle = intent.getBundleExtra(Extra_Transfer);
		if(bundle == null){
			bundle = new Bundle();
		}
		bundle.putAll(srcBundle);
		intent.putExtra(Extra_Transfer, bundle);
		intent.putExtras(srcBundle);
	}
	
	
	
	/**
	 * The Bundle overloads mirror the Intent ones. The nested bundle is stored with putBundle, and
	 * each value is also put at the top level, where removal deletes it as well.
	 */
	public static void removeContinueTransValue(Bundle bundle,String strName){
		Bundle transfer = bundle.getBundle(Extra_Transfer);
		if(transfer != null){
			transfer.remove(strName);
			bundle.putBundle(Extra_Transfer, transfer);
			bundle.remove(strName);
		}
	}
	
	public static void addContinueTransValue(Bundle bundle,String strName,String strValue){
		Bundle transfer = bundle.getBundle(Extra_Transfer);
		if(transfer == null){
			transfer = new Bundle();
		}
		transfer.putString(strName, strValue);
		bundle.putBundle(Extra_Transfer, transfer);
		bundle.putString(strName, strValue);
	}
	
	public static void addContinueTransValue(Bundle bundle,String strName,boolean bValue){
		Bundle transfer = bundle.getBundle(Extra_Transfer);
		if(transfer == null){
			transfer = new Bundle();
		}
		transfer.putBoolean(strName, bValue);
		bundle.putBundle(Extra_Transfer, transfer);
		bundle.putBoolean(strName, bValue);
	}
	
	public static void addContinueTransValue(Bundle bundle,String strName,int iValue){
		Bundle transfer = bundle.getBundle(Extra_Transfer);
		if(transfer == null){
			transfer = new Bundle();
		}
		transfer.putInt(strName, iValue);
		bundle.putBundle(Extra_Transfer, transfer);
		bundle.putInt(strName, iValue);
	}
	
	public static void addContinueTransValue(Bundle bundle,Bundle srcBundle){
		Bundle transfer = bundle.getBundle(Extra_Transfer);
		if(transfer == null){
			transfer = new Bundle();
		}
		transfer.putAll(srcBundle);
		bundle.putBundle(Extra_Transfer, transfer);
		bundle.putAll(srcBundle);
	}
	
	/**
	 * Carries the source intent's transfer values into intent without overwriting anything. Keys
	 * already present in the target's transfer bundle or extras keep their values. Example: source
	 * transfer {a=1,b=2}, target transfer {a=9} and target extra b=5. The result is target
	 * transfer {a=9,b=2} with extras a=1 and b=5.
	 */
	public static void copyContinueTransValue(Intent intent,Intent srcIntent){
		Bundle bundle = srcIntent.getBundleExtra(Extra_Transfer);
		if(bundle != null){
			Bundle resultBundle = intent.getBundleExtra(Extra_Transfer);
			if(resultBundle == null){
				// When the target has no transfer bundle, the source's bundle is stored as is,
				// with no per-key filtering.
				intent.putExtra(Extra_Transfer, bundle);
			}else{
				if(bundle.size() > 0){
					// Filtering works on a copy, so keys can be removed while the source's key set
					// is being iterated.
					Bundle tempBundle = new Bundle(bundle);
					Set<String> keys = bundle.keySet();
					for(String key : keys){
						if(resultBundle.containsKey(key)){
							tempBundle.remove(key);
						}
					}
					resultBundle.putAll(tempBundle);
				}
				intent.putExtra(Extra_Transfer, resultBundle);
			}
			
			// The second pass applies the same filtering against the target's top-level extras.
			// Source transfer values become plain extras only where the target has no extra of
			// that name.
			if(bundle.size() > 0){
				Bundle tempBundle = new Bundle(bundle);
				Set<String> keys = bundle.keySet();
				for(String key : keys){
					if(intent.hasExtra(key)){
						tempBundle.remove(key);
					}
				}
				intent.putExtras(tempBundle);
			}
		}
	}
	
	/**
	 * Performs the same two-pass, no-overwrite merge as the Intent version, with a Bundle as the
	 * target; containsKey takes the place of hasExtra for the top-level check.
	 */
	public static void copyContinueTransValue(Bundle bundle,Intent srcIntent){
		Bundle srcBundle = srcIntent.getBundleExtra(Extra_Transfer);
		if(srcBundle != null){
			Bundle destBundle = bundle.getBundle(Extra_Transfer);
			if(destBundle == null){
				bundle.putBundle(Extra_Transfer, srcBundle);
			}else{
				if(srcBundle.size() > 0){
					Bundle tempBundle = new Bundle(srcBundle);
					Set<String> keys = srcBundle.keySet();
					for(String key : keys){
						if(destBundle.containsKey(key)){
							tempBundle.remove(key);
						}
					}
					destBundle.putAll(tempBundle);
				}
				bundle.putBundle(Extra_Transfer, destBundle);
			}
			
			if(srcBundle.size() > 0){
				Bundle tempBundle = new Bundle(srcBundle);
				Set<String> keys = srcBundle.keySet();
				for(String key : keys){
					if(bundle.containsKey(key)){
						tempBundle.remove(key);
					}
				}
				bundle.putAll(tempBundle);
			}
		}
	}
	
	/**
	 * Copies every httpmap entry into both the transfer bundle and the top level of bundle through
	 * the Bundle merge overload, so the parameters carry forward too. Nothing happens when there
	 * is no httpmap.
	 */
	public static void setHttpMapValueContinueTrans(Bundle bundle){
		Bundle httpmap = bundle.getBundle(Extra_HttpMap);
		if(httpmap != null){
			addContinueTransValue(bundle, httpmap);
		}
	}
	
	/**
	 * httpmap entries are stored only as strings, and a value under an existing name replaces the
	 * old one.
	 */
	public static void addHttpMapValue(Intent intent,String strName,String strValue){
		Bundle httpmap = intent.getBundleExtra(Extra_HttpMap);
		if(httpmap == null){
			httpmap = new Bundle();
		}
		httpmap.putString(strName, strValue);
		intent.putExtra(Extra_HttpMap, httpmap);
	}
	
	public static void addHttpMapValue(Bundle bundle,String strName,String strValue){
		Bundle httpmap = bundle.getBundle(Extra_HttpMap);
		if(httpmap == null){
			httpmap = new Bundle();
		}
		httpmap.putString(strName, strValue);
		bundle.putBundle(Extra_HttpMap, httpmap);
	}
	
	public static void addHttpMapValue(Bundle bundle,String strName,int iValue){
		Bundle httpmap = bundle.getBundle(Extra_HttpMap);
		if(httpmap == null){
			httpmap = new Bundle();
		}
		// Int values are converted with String.valueOf, so 42 becomes "42" and
		// getInputHttpMapValue can read it with getString.
		httpmap.putString(strName, String.valueOf(iValue));
		bundle.putBundle(Extra_HttpMap, httpmap);
	}
	
	public static void addAllHttpMapValue(Bundle bundle,HashMap<String, String> mapValue){
		Bundle httpmap = bundle.getBundle(Extra_HttpMap);
		if(httpmap == null){
			httpmap = new Bundle();
		}
		for(Map.Entry<String, String> entry : mapValue.entrySet()){
			httpmap.putString(entry.getKey(), entry.getValue());
		}
		bundle.putBundle(Extra_HttpMap, httpmap);
	}
	
	public static void addAllHttpMapValue(Intent intent,HashMap<String, String> mapValue){
		Bundle httpmap = intent.getBundleExtra(Extra_HttpMap);
		if(httpmap == null){
			httpmap = new Bundle();
		}
		for(Map.Entry<String, String> entry : mapValue.entrySet()){
			httpmap.putString(entry.getKey(), entry.getValue());
		}
		intent.putExtra(Extra_HttpMap, httpmap);
	}
	
	/**
	 * Returns a new map on each call, empty when the intent has no httpmap. A key whose value is
	 * not a String maps to null, because getString returns null for it.
	 */
	public static HashMap<String, String> getInputHttpMapValue(Activity activity){
		Bundle bundle = activity.getIntent().getBundleExtra(Extra_HttpMap);
		
		HashMap<String, String> mapValue = new HashMap<String, String>();
		if(bundle!=null){
			Set<String> keys = bundle.keySet();
			
			for(String key : keys){
				mapValue.put(key, bundle.getString(key));
			}
		}
		return mapValue;
	}
	
	/**
	 * Returns null both when the httpmap is missing and when the name is absent from it.
	 */
	public static String getInputHttpValue(Activity activity,String strName){
		Bundle bundle = activity.getIntent().getBundleExtra(Extra_HttpMap);
		if(bundle != null){
			return bundle.getString(strName);
		}
		return null;
	}
	
	/**
	 * Appends the class name to the list under "input_plugin_class_names". The list is not checked
	 * first, so repeated calls with the same class add duplicates.
	 */
	public static void addPluginClassName(Bundle bundle,Class<?> clazz){
		ArrayList<String> listPlugin = bundle.getStringArrayList("input_plugin_class_names");
		if(listPlugin == null){
			listPlugin = new ArrayList<String>();
		}
		listPlugin.add(clazz.getName());
		bundle.putStringArrayList("input_plugin_class_names", listPlugin);
	}
}
