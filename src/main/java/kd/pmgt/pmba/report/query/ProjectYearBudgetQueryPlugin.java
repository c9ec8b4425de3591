/*
 * Builds the budget rows of a project as a tree for a report. Each row carries its parent id, row
 * id and leaf flag. It turns the fast filter, the project filter item and the year filter item
 * into query conditions. If pmas_ybudgetctrldetail has matching rows, those are read. Otherwise it
 * falls back to pmas_projectbudget, filtered only by source type and project. Both selects alias
 * the same eight column names, so the tail of the method treats either result alike. That tail
 * copies each row, appends an isgroupnode flag and wraps the copies in a new DataSet.
 */
package kd.pmgt.pmba.report.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.log.utils.LogOperactionListutils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;

import org.apache.commons.compress.utils.Lists;

public class ProjectYearBudgetQueryPlugin extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        List<FilterItemInfo> filterItemInfoList = filterInfo.getFilterItems();
        List<QFilter> fastQFilters = Lists.newArrayList();
        if (filterInfo.getFastFilter() != null) {
            for (QFilter filter : filterInfo.getFastFilter().getQFilters()) {
                // Only the first "budgetname" in the fast filter property becomes "budget.name". The
                // value is kept, and the comparison is switched to ftlike.
                String property = filter.getProperty().replaceFirst("budgetname", "budget.name");
                fastQFilters.add(new QFilter(property,"ftlike",filter.getValue().toString()));
            }
        }
        List<QFilter> filterList = new ArrayList<>(10);
        filterList.addAll(fastQFilters);

        QFilter proFilter = null;
        for (FilterItemInfo item : filterItemInfoList) {
            String propName = item.getPropName();
            Object value = item.getValue();

            // Matching uses contains on the property name and needs a Long value. Every match is
            // added to the list, and proFilter keeps the last one.
            if ( propName.contains("projectfilter") && value instanceof Long) {
                proFilter = new QFilter("project", item.getCompareType(), item.getValue());
                filterList.add(proFilter);
            }else if (propName.contains("yearfilter") && value instanceof String) {
                // A year value that is not numeric makes parseInt throw NumberFormatException, and
                // the query fails.
                int queryYear = Integer.parseInt((String)value);
                QFilter timeFilter = new QFilter("YEAR(year)", "=", queryYear);
                filterList.add(timeFilter);
            }
        }
        if(proFilter == null){
            // With no project chosen, the fallback query matches only project id 0. The detail
            // query below gets no project condition at all.
            proFilter = new QFilter("project", "=",0);
        }
        DataSet ds = null;
        String selectField = "id,budget.parent as pid,budget.id as rowid,budget.leaf as isleaf, budget ,budgetamt,usageamt,budgetamt-usageamt as remainamt";

        // The existence check means the detail query runs only when there is at least one matching
        // row.
        boolean exists = QueryServiceHelper.exists("pmas_ybudgetctrldetail", filterList.toArray(new QFilter[0]));
        if(exists) {
            ds = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "pmas_ybudgetctrldetail", selectField, filterList.toArray(new QFilter[0]), null);
        }
        // The fallback ignores the fast filter and year conditions, and applies only the OUT
        // source type and the project condition.
        if(ds == null || ds.isEmpty()){
            // Each budget row is its own budget, so id also fills the budget and rowid columns.
            // Column order differs from the first select, but the names match.
            selectField = "id, id as budget,parent as pid,id as rowid, leaf as isleaf, budgetamount as budgetamt,performamt as usageamt " +
                    ",budgetamount-performamt as remainamt";
            QFilter qFilter = new QFilter("sourcetype", "=", BudgetSourceTypeEnum.OUT.getValue());
            qFilter.and(proFilter);
            ds = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "pmas_projectbudget", selectField, new QFilter[]{qFilter}, null);
        }

        // The new boolean column goes after all existing columns, the same position rowAddField
        // writes to.
        RowMeta newRowMeta = LogOperactionListutils.rowMetaAddField(ds.getRowMeta(),"isgroupnode",DataType.BooleanType);
        List<Object[]> seqRows = new ArrayList<>();
        for (Row row : ds) {
            Row perRow = RowUtil.persist(row);
            // 非叶子节点标记为分组节点
            Object[] newRows = rowAddField(perRow,!row.getBoolean("isleaf"));
            seqRows.add(newRows);
        }
        // All rows are held in memory in seqRows before the new DataSet is created.
        return Algo.create(this.getClass().getName()).createDataSet(seqRows.iterator(),newRowMeta);
    }

    /**
     * Copies the row values into an array one slot longer and puts the new value last. For
     * example, the eight selected columns give a nine-element array with the group flag at index
     * 8.
     */
    private Object[] rowAddField(Row row,Object fieldValue) {
        Object[] rowValues = RowUtil.toArray(row);
        int len = rowValues.length;
        Object[] newValues = new Object[len + 1];
        System.arraycopy(rowValues, 0, newValues, 0, len);
        newValues[len] = fieldValue;
        return newValues;
    }

}
