// Stand-in for ObjectBox: describes a to-one relation or a to-many backlink of the generated model.
package io.objectbox.relation;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;

public class RelationInfo<SOURCE, TARGET> {

    public final EntityInfo<SOURCE> sourceInfo;
    public final EntityInfo<TARGET> targetInfo;
    /** The to-one field of the source, for a to-one relation. */
    public final ToOneGetter<SOURCE> toOneGetter;
    /** The to-one field of the target that points back to the source, for a to-many backlink. */
    public final ToOneGetter<TARGET> backlinkToOneGetter;

    /**
     * targetIdProperty is ignored here, while ObjectBox keeps it as a field of the relation.
     */
    public RelationInfo(EntityInfo<SOURCE> sourceInfo, EntityInfo<TARGET> targetInfo, Property<SOURCE> targetIdProperty,
                        ToOneGetter<SOURCE> toOneGetter) {
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        this.toOneGetter = toOneGetter;
        this.backlinkToOneGetter = null;
    }

    public RelationInfo(EntityInfo<SOURCE> sourceInfo, EntityInfo<TARGET> targetInfo, ToManyGetter<SOURCE> toManyGetter,
                        Property<TARGET> targetIdProperty, ToOneGetter<TARGET> backlinkToOneGetter) {
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        this.toOneGetter = null;
        this.backlinkToOneGetter = backlinkToOneGetter;
    }
}
