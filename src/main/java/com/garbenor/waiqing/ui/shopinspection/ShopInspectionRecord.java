/*
 * Holds one shop-inspection record filled from JSON: the annotation takes the record's id from the
 * "pat_cli_id" key, and set copies the matching JSON values into the public fields through
 * JsonParseUtils.
 */
package com.garbenor.waiqing.ui.shopinspection;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

@JsonImplementation(idJsonKey="pat_cli_id")
public class ShopInspectionRecord extends IDObject {

	private static final long serialVersionUID = 1L;
	
	public int num;
    public String uid;
    public String user_name;
    public String avatar;
    public String dept_name;
    public long time;
    public String patrol_id;
    public String cli_id;
    public String cli_name;
    public long arrive_shop_time;
    public long leave_shop_time;
    public int order_num;
    public String order_price;
    public long leave_shop_offset;
    public long arrive_shop_offset;

    public ShopInspectionRecord(String id) {
        super(id);
    }
    
    public void set(JSONObject jsonObject){
    	JsonParseUtils.parse(jsonObject, this);
    }
}
