// Stand-in for ObjectBox: a condition checked in Java on each candidate entity.
package io.objectbox.query;

public interface QueryFilter<T> {

    boolean keep(T entity);
}
