/*
 * Exposes two offline-data endpoints that accept both GET and POST. Each request looks up an
 * IOfflineDataService bean and hands the work to it. When the lookup gives null, the request fails
 * with a ServiceException instead, so a service may leave the interface unimplemented.
 */
package org.talvefen.offline.controller;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import org.talvefen.core.log.exception.ServiceException;
import org.talvefen.core.tool.utils.SpringUtil;
import org.talvefen.offline.service.IOfflineDataService;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/offline")
public class OfflineDataController {

    @RequestMapping(value = "downloadOfflineData",method = {RequestMethod.GET, RequestMethod.POST})
    @ApiOperation(value = "下载离线数据包")
    public void downloadOfflineData(){
        // The bean is looked up per request instead of injected, so the controller can still start
        // when no implementation is registered.
        IOfflineDataService offlineDataService =  SpringUtil.getBean(IOfflineDataService.class);
        if(offlineDataService == null){
            throw new ServiceException("当前服务未实现离线数据包下载接口");
        }
        offlineDataService.downloadOfflineData();

    }


    @RequestMapping(value = "syncOfflineDataToOnline",method = {RequestMethod.GET, RequestMethod.POST})
    @ApiOperation(value = "离线数据同步到线上")
    public void syncOfflineDataToOnline(@ApiParam(value = "离线数据包上传到云端的下载地址")@RequestBody Map<String, Object> paramMap){
        IOfflineDataService offlineDataService =  SpringUtil.getBean(IOfflineDataService.class);
        if(offlineDataService == null){
            throw new ServiceException("当前服务未实现离线数据同步到线上接口");
        }
        offlineDataService.syncOfflineDataToOnline(paramMap);
    }

}
