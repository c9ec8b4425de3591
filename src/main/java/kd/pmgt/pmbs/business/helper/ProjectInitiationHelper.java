package kd.pmgt.pmbs.business.helper;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * @Description 项目立项帮助类
 */
public class ProjectInitiationHelper {

    /**
     * The approved amount of the project for the date's year: of its checked approvals applied no
     * later than that year, the latest one's amount; zero when there is none.
     */
    public BigDecimal obtainLastApprovalAmt(Date date, DynamicObject pro, DynamicObject approval) {
        int year = date.toInstant().atZone(ZoneId.systemDefault()).getYear();
        QFilter filter = new QFilter("pro", QCP.equals, pro.getPkValue());
        filter.and("billstatus", QCP.equals, StatusEnum.CHECKED.getValue());
        filter.and("YEAR(projectapplydate)", "<=", year);
        BigDecimal amount = BigDecimal.ZERO;
        // Ordered by apply date, so the last row read is the latest approval.
        for (Row row : QueryServiceHelper.queryDataSet(this.getClass().getName(), "pmas_pro_approval",
            "projcetbugamt", filter.toArray(), "projectapplydate")) {
            amount = row.getBigDecimal("projcetbugamt");
        }
        return amount;
    }
}
