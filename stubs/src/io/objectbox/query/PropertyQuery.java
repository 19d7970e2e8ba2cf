// Stand-in for ObjectBox: the values of one property over the results of a query.
package io.objectbox.query;

import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;

public class PropertyQuery {

    private final Query<?> query;
    private final Property<?> property;

    PropertyQuery(Query<?> query, Property<?> property) {
        this.query = query;
        this.property = property;
    }

    /** Null values are left out. */
    public String[] findStrings() {
        List<String> values = new ArrayList<>();
        for (Object entity : query.find()) {
            Object value = QueryBuilder.valueOf(property, entity);
            if (value != null) {
                values.add(value.toString());
            }
        }
        return values.toArray(new String[0]);
    }
}
