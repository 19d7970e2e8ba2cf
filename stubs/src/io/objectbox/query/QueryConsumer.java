// Stand-in for ObjectBox: receives each entity a query finds.
package io.objectbox.query;

public interface QueryConsumer<T> {

    void accept(T data);
}
