/*
 * Holds one store's summary for an inspection list: the client's id, name, location text and
 * coordinates, a status string, per-category counts, arrival and leave times, and when and why
 * arrival info was last lost.
 */
package com.garbenor.waiqing.ui.shopinspection;

import com.garbenor.waiqing.activity.fun.BaseItem;

public class StoreBaseItem extends BaseItem{
    
    private static final long serialVersionUID = 1L;
    
    public String status;
    public String cli_id;
    public String cli_name;
    public String cli_location;
    /**
     * The coordinates are kept as separate doubles beside the cli_location text.
     */
    public double cli_lat;
    public double cli_lng;
    public int arrival_num;// 到店数
    public int storage_num;// 仓库数
    public int order_num;// 下单数
    public int exhibit_num;// 陈列数
    public int daysale_num;// 日销数
    public int return_num;// 退货数
    public int date_num;// 临期数
    public int compete_num;// 竞品数
    public int photo_num;
    public int summa_num;
    public long arrive_shop_time;// 到店时间
    public long leave_shop_time;// 离店时间
    public long last_lost_time;// 最近一次丢失到店信息时间
    public String lost_remark;// 最近一次丢失到店信息原因
    
    public StoreBaseItem(String itemId) {
        super(itemId);
    }

}
