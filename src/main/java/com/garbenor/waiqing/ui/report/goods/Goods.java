/*
 * Goods record used in reports and pickers. It carries price, customer price, standard, stock and
 * custom prices. It implements the goods protocol by mapping the protocol getters onto these
 * fields, preferring the customer price, and treats an isType of "1" as a group node.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.text.TextUtils;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The "id" JSON key fills the object's id.
 */
@JsonImplementation(idJsonKey="id")
public class Goods extends BaseUser implements GoodsProtocol{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-private so GoodsCommonPlugin can set it directly on root items.
	 */
	String isType;
	public String cli_price;
	
	public String price,barcode,pic;
	public String standard = "";
	public long time;
	public boolean is_time;  //是否需要过期时间
	public String status;
	
	public double storage_num;//仓库商品剩余数量
	public boolean show_storage;//是否检查商品库存
	@JsonAnnotation(listItem=CustomPrice.class)
	public List<CustomPrice> price_list = new ArrayList<CustomPrice>();//定制价格
	@JsonAnnotation(jsonKey="pics",listItem=String.class)
	public List<String> pics;
	public int sort_key;  //排序值
	
	public static class CustomPrice implements Serializable{
		private static final long serialVersionUID = 1L;
		public String name;
		public double price;
	}
	
	public Goods(String id) {
		super(id);
	}
	
	public Goods(String id, String name) {
		super(id);
		this.name = name;
	}
	
	@Override
	public boolean isDept() {
		// True only for an isType of exactly "1". A null or any other value gives false.
		return "1".equals(isType);
	}
	
	public String getDeclaredName(){
		// Name and standard are joined with two spaces, and the result is "" only when both are
		// empty. For example, "Cola" with an empty standard gives "Cola  ".
		String declare = getName() + "  " + standard;
		return TextUtils.isEmpty(standard) && TextUtils.isEmpty(getName()) ? "" : declare;
	}
	
	@Override
	public String getGoodsId() {
		return getId();
	}

	@Override
	public String getGoodsName() {
		return name;
	}

	@Override
	public String getGoodsStandard() {
		return standard;
	}

	@Override
	public double getGoodsPrice() {
		// The customer price wins whenever it is non-empty. For example, cli_price "" with price
		// "3.5" gives 3.5, while cli_price "3" gives 3.
		if(TextUtils.isEmpty(cli_price)){
			return WUtils.safeParseDouble(price);
		}else{
			return WUtils.safeParseDouble(cli_price);
		}
	}

	@Override
	public String getGoodsPic() {
		return pic;
	}
	
	public static int compare(int sort1, String name1, int sort2, String name2){
		// Orders by sort key first, and only on a tie by the names parsed as ints. For example,
		// (2,"5",2,"3") gives 2 and (1,"9",4,"1") gives -3.
		return sort1 == sort2 ? SystemUtils.safeParseInt(name1) - SystemUtils.safeParseInt(name2) : sort1 - sort2;
	} 
	
	@Override
	public String getInfo() {
		return "";
	}
}
