/*
 * Contract for the offline package download and sync operations.
 */
package org.talvefen.offline.service;

import java.util.Map;

public interface IOfflineDataService {



    /**
     * 下载离线数据包
     */
    public void downloadOfflineData();


    public void syncOfflineDataToOnline(Map<String, Object> paramMap);

}
