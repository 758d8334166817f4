/*
 * When the class is first initialized, its static block registers two servers with
 * NormalServerHandler, removes two other entries from the URLUtils server list and turns off
 * LoginActivity.ShowAdvisoryHotline; none of this happens before then.
 */
package com.garbenor.waiqing.gs;

import com.garbenor.waiqing.NormalServerHandler;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.LoginActivity;

public class GanSuManager {
    static {
    	URLUtils.addServer(
                "http://prod.server.example/xz", "甘肃正式服务器",
                new NormalServerHandler(), 0);
        URLUtils.addServer(
                "http://test.server.example/xz", "甘肃测试服务器",
                new NormalServerHandler(), 1);
        
        URLUtils.removeServer("http://demo.server.example/xz");
        URLUtils.removeServer("http://main.server.example/xz");
        LoginActivity.ShowAdvisoryHotline = false;
    }
}
