/*
 * Base model for one work-report list entry, filled from JSON by field name, with the annotated
 * lists read from "pic" and "diy_show_list". It keeps the comment count for the list comment
 * plugin and edit permission from is_edit. Subclasses define the report period through the
 * abstract time methods.
 */
package com.garbenor.waiqing.ui.workreport;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.comment.ListCommentPlugin;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class ListItem extends BaseItem implements ListCommentPlugin.ListCommentItemBase{

    private static final long serialVersionUID = 1L;

    public long time;
    public String avatar;
    public String value;
    public String uname;
    public String uid;
    public int comm_num;
    public String type;
    @JsonAnnotation(jsonKey="pic",listItem=String.class)
    public List<String> pics = Collections.emptyList();

    public String templet_id;
    public String templet_name;

    public boolean is_make_up;
    public boolean is_leave;
    public boolean is_vacation;
    public String report_type;
    public boolean is_edit;
    public String report_id;
    public String date_text;
    public String time_create;
    public boolean is_unread;
    public String lastupdate;
    public String firstupdate;
    public String dept_name;
    public int status;
    public boolean is_finish;
    
    public static class WorkReportCustom implements Serializable{
        private static final long serialVersionUID = 1L;
        public String title;
        public String data;
    }
    
    @JsonAnnotation(jsonKey="diy_show_list",listItem=WorkReportCustom.class)
    public List<WorkReportCustom> diy_show_list = Collections.emptyList();
    
    public ListItem(String id) {
        super(id);
    }

    public long getSubmitTime(){
        return time;
    }
    
    public List<String> getPics(){
        return pics;
    }

    @Override
    public int getTotalCommCount() {
        return comm_num;
    }

    @Override
    public void addTotalCommCount(int count) {
        // Adds a change that can be negative; for example 4 plus -1 gives 3.
        comm_num+=count;
    }
    @Override
    public boolean canEdit() {
        return is_edit;
    }
    
    public abstract long getWorkreportTime();
    
    public abstract String getCurSummary();

    public abstract boolean isWorkreportTimeSame(long time);
    
    public abstract String getWorkreportTimeDesc();
    
    public long getSaveTime(){
        // Parses the save_time property; Long.valueOf throws NumberFormatException if the property
        // is missing or not a number.
        return Long.valueOf(mPropertys.getStringValue("save_time"));
    }
}
