/*
 * Stand-in for the LitePal ORM, which is not served: a query built by LitePal.where(...).
 */
package org.litepal;

import org.litepal.crud.TableMapping;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private final String where;
    private final String[] args;
    private String orderBy;

    FluentQuery(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            where = null;
            args = null;
        } else {
            where = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
    }

    /** An SQL ORDER BY clause such as "id desc". */
    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return TableMapping.query(modelClass, where, args, orderBy, null);
    }
}
