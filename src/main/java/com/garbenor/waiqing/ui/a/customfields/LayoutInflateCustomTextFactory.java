/*
 * Supplies a LayoutInflater factory that builds every plain TextView itself and passes any text
 * set in the layout through CustomTextManager before the view is returned.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LayoutInflateCustomTextFactory implements LayoutInflater.Factory{
	
	@Override  
    public View onCreateView(String name, Context context, AttributeSet attrs) {  
        if (name.equals("TextView")) {  
         try {  
	             TextView tv = new TextView(context, attrs);  
	             CharSequence cs = tv.getText();  
	             // Empty text is left untouched, so the formatter only ever sees non-empty
	             // strings.
	             if(!TextUtils.isEmpty(cs)){
	             	CharSequence csnew = CustomTextManager.getInstance().formatCustomText(cs.toString());
		             tv.setText(csnew); 
	             }
             return tv;  
	         } catch (Exception e) {  
	             e.printStackTrace();  
	         }  
         
        }
       // Returning null for other tags, or after a construction failure, lets the inflater create
       // the view normally.
       return null;  
    }

}
