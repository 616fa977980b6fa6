/*
 * Holds one version row per service: its name, its current version and its history of versions.
 */
package org.talvefen.support.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * blade_module_version 表的一行: 服务名称, 当前版本, 历史版本
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PublishModule {
    private String name;
    private String version;
    private String history;
}
