/*
 * Base of the report form plug-ins of the pmba app, on the platform's report form plug-in.
 */
package kd.pmgt.pmba.report.base;

import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * @Description 项目管理报表表单插件基类
 */
public abstract class AbstractPmbaReportFormPlugin extends AbstractReportFormPlugin {
}
