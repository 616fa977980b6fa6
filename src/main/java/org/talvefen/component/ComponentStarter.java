package org.talvefen.component;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvefen.component.feign.IComponentRegister;
import org.talvefen.core.launch.props.BladeProperties;
import org.talvefen.core.tool.api.R;
import org.talvefen.core.tool.utils.SpringUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Component;

@Component
public class ComponentStarter implements ApplicationRunner {
    private static final Logger log = LoggerFactory.getLogger(ComponentStarter.class);
    @Autowired
    private BladeProperties bladeProperties;

    private static final String DEFAULT_COMPONENT_DIRECTORY = "component";

    /**
     * <p>Callback used to run the bean.</p>
     *
     * @param args
     *            incoming application arguments
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        // 定时执行任务实例
        ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("component-schedule-pool-%d").daemon(true).build());
        // 延迟20秒执行
        executorService.schedule(new RegisterThread(), 20, TimeUnit.SECONDS);
        // the scheduled registration still runs, then the pool thread ends
        executorService.shutdown();
    }

    /**
     * 小组件注册到首页
     */
    class RegisterThread implements Runnable {
        @Override
        public void run() {
            // If no IComponentRegister bean is returned, the task ends without logging anything,
            // so a service without this client skips registration quietly.
            IComponentRegister componentRegister = SpringUtil.getBean(IComponentRegister.class);
            if(componentRegister == null) {
                return;
            }
            log.info("首页小组件开始注册...");
            boolean success = true;
            try {
                ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
                // The classpath*: prefix collects matches from every classpath root and jar, so
                // two jars that each hold component/a.json yield two resources.
                Resource[] resources = resourcePatternResolver.getResources("classpath*:" + DEFAULT_COMPONENT_DIRECTORY + "/*.json");
                List<String> jsonList = Lists.newArrayList();
                for(Resource resource : resources) {
                    // A file that fails to read still adds its partial or empty string, because
                    // reader logs the error and returns whatever it has read.
                    jsonList.add(reader(resource));
                }
                // When no JSON is found, the task ends here before any remote call is made.
                if(jsonList.isEmpty()) {
                    log.info("此服务没有小组件需要注册");
                    return;
                }
                // The keys serviceName and jsonList form the request body that the remote endpoint
                // receives.
                Map<String, Object> map = Maps.newHashMap();
                map.put("serviceName", bladeProperties.getName());
                map.put("jsonList", jsonList);
                R r = componentRegister.register(map);
                // Success comes only from the response's own flag; any exception, including one
                // from the remote call, sets success to false in the catch.
                success = r.isSuccess();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                success = false;
            }
            log.info("首页小组件注册{}...", success ? "成功" : "失败");
        }
    }

    /**
     * Reads a resource as UTF-8 and joins its lines with no separator, so the lines "{" and
     * "\"id\":1}" give "{\"id\":1}". Errors are logged and the text read so far is returned. The
     * reader is closed in finally, and any error on close is ignored.
     */
    private String reader(Resource resource) {
        StringBuilder json = new StringBuilder();
        BufferedReader in = null;
        try {
            // 一行一行读取
            in = new BufferedReader(new InputStreamReader(resource.getInputStream(), "UTF-8"));
            // 读取到的内容
            String inputLine = null;
            while ((inputLine = in.readLine()) != null) {
                json.append(inputLine);
            }
        } catch (Exception e) {
            log.error("小组件json读取失败:" + e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored){
                }
            }
        }
        return json.toString();
    }
}
