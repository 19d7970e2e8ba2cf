// Stand-in for ObjectBox: base of the generated cursors; their collect calls store nothing (the Box keeps the object) and return the id.
package io.objectbox;

import io.objectbox.relation.ToMany;

import java.util.List;

public abstract class Cursor<T> {

    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    /** In the stand-in, the id the current put assigns (see Box.put). */
    protected final long cursor;
    protected final BoxStore boxStoreForEntities;

    /**
     * The transaction and entity info are ignored, while an ObjectBox cursor works inside the
     * transaction it is given.
     */
    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        this.boxStoreForEntities = boxStore;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    public void close() {
    }

    /**
     * No property value is written anywhere, unlike ObjectBox's native collect calls; only the
     * call flagged complete returns the id, any other returns 0.
     */
    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBytes, byte[] valueBytes,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idInt1, int valueInt1,
                                        int idInt2, int valueInt2, int idInt3, int valueInt3,
                                        int idFloat, float valueFloat, int idDouble, double valueDouble) {
        return assignedId(cursor, flags);
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return assignedId(cursor, flags);
    }

    protected static long collect004000(long cursor, long keyIfComplete, int flags,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return assignedId(cursor, flags);
    }

    private static long assignedId(long cursor, int flags) {
        return (flags & PUT_FLAG_COMPLETE) != 0 ? cursor : 0;
    }

    protected <TARGET> void checkApplyToManyToDb(List<TARGET> toMany, Class<TARGET> targetClass) {
        if (toMany instanceof ToMany) {
            ((ToMany<TARGET>) toMany).internalApplyToDb(boxStoreForEntities);
        }
    }

    /** A cursor that puts to-one targets through their own Box (ToOne.internalPutTarget). */
    protected <TARGET> Cursor<TARGET> getRelationTargetCursor(Class<TARGET> targetClass) {
        return new Cursor<TARGET>(null, 0, null, boxStoreForEntities) {
            @Override
            public long getId(TARGET entity) {
                // This target cursor can only put, where an ObjectBox cursor can also read ids.
                throw new UnsupportedOperationException("only put");
            }

            @Override
            public long put(TARGET entity) {
                return boxStoreForEntities.boxFor(targetClass).put(entity);
            }
        };
    }
}
