// Stand-in for ObjectBox: reads a to-many relation field of an entity.
package io.objectbox.internal;

import java.util.List;

public interface ToManyGetter<SOURCE> {

    <TARGET> List<TARGET> getToMany(SOURCE object);
}
