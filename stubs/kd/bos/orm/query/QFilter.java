/*
 * Stand-in for the report platform: a query condition "property cp value", with the conditions
 * added to it by and. The property is a path or YEAR(path); cp is =, in, ftlike (contains), >=,
 * <=, > or <. It round-trips through JSON, its added conditions too.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.DataStore;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class QFilter {

    private String property;

    private String cp;

    private Object value;

    private List<QFilter> nests = new ArrayList<>();

    private QFilter() {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String toSerializedString() {
        return SerializationUtils.toJsonString(this);
    }

    public static QFilter fromSerializedString(String serialized) {
        return SerializationUtils.fromJsonString(serialized, QFilter.class);
    }

    /**
     * Whether the row meets this condition and every condition added to it.
     */
    public boolean test(DynamicObject row) {
        Object field = DataStore.read(row, property);
        boolean match = field != null && switch (cp) {
            case "=" -> DataStore.compare(field, value) == 0;
            case "in" -> ((Collection<?>)value).stream().anyMatch(it -> DataStore.compare(field, it) == 0);
            case "ftlike" -> field.toString().contains(value.toString());
            case ">=" -> DataStore.compare(field, value) >= 0;
            case "<=" -> DataStore.compare(field, value) <= 0;
            case ">" -> DataStore.compare(field, value) > 0;
            case "<" -> DataStore.compare(field, value) < 0;
            default -> throw new IllegalArgumentException("unknown compare operator " + cp);
        };
        return match && nests.stream().allMatch(filter -> filter.test(row));
    }
}
