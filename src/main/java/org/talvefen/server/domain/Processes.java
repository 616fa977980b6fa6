package org.talvefen.server.domain;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Descripiton processes 信息
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Processes {

    /** 进程数 */
    private Integer processCount;

    /** 线程数 */
    private Integer threadCount;

    /**
     * 进程信息标题
     */
    private List<String> columns;

    /**
     * 进程信息
     */
    private List<Map<String, Object>> infoData;

}
