package kd.pmgt.pmbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 过滤下拉项构建类
 */
public class BuildCommonFilterList {

    /**
     * One combo item per row of the entity that meets the filter: id and value the row's id,
     * caption its name. The list may be added to.
     */
    public static List<ComboItem> buildComboItem(String entityName, QFilter filter) {
        List<ComboItem> comboItems = new ArrayList<>();
        for (Row row : QueryServiceHelper.queryDataSet(BuildCommonFilterList.class.getName(), entityName, "id,name",
            filter.toArray(), null)) {
            ComboItem item = new ComboItem();
            item.setId(row.getString("id"));
            item.setValue(row.getString("id"));
            item.setCaption(new LocaleString(row.getString("name")));
            comboItems.add(item);
        }
        return comboItems;
    }
}
