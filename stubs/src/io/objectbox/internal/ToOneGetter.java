// Stand-in for ObjectBox: reads a to-one relation field of an entity.
package io.objectbox.internal;

import io.objectbox.relation.ToOne;

public interface ToOneGetter<SOURCE> {

    <TARGET> ToOne<TARGET> getToOne(SOURCE object);
}
