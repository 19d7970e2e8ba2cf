/*
 * Writes OfflineRequestObject entities into the store for the ObjectBox runtime. The Factory
 * builds a new cursor for each createCursor call, each with its own converter for the parameters
 * map. put() reads the entity's getters, pairs each value with the property id taken from
 * OfflineRequestObject_, and writes the id the store returns back into the entity.
 */
package com.dorvario.client.queue;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.HashMap;

public final class OfflineRequestObjectCursor extends Cursor<OfflineRequestObject> {
    private final ObjectBoxOfflineObjectConverter parametersConverter;
    private static final OfflineRequestObject_.OfflineRequestObjectIdGetter ID_GETTER = OfflineRequestObject_.__ID_GETTER;

    /**
     * Property ids are read from OfflineRequestObject_ once at class load, so they stay in step
     * with the ids declared there.
     */
    private static final int __ID_parameters = OfflineRequestObject_.parameters.id;
    private static final int __ID_requestTag = OfflineRequestObject_.requestTag.id;
    private static final int __ID_pathOfFileToUpload = OfflineRequestObject_.pathOfFileToUpload.id;
    private static final int __ID_requestName = OfflineRequestObject_.requestName.id;
    private static final int __ID_url = OfflineRequestObject_.url.id;
    private static final int __ID_needsAuthentication = OfflineRequestObject_.needsAuthentication.id;
    private static final int __ID_lazySending = OfflineRequestObject_.lazySending.id;
    private static final int __ID_showOfflineMessage = OfflineRequestObject_.showOfflineMessage.id;
    private static final int __ID_loadingMessage = OfflineRequestObject_.loadingMessage.id;

    @Override
    public final long getId(OfflineRequestObject entity) {
        return ID_GETTER.getId(entity);
    }

    public OfflineRequestObjectCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, OfflineRequestObject_.__INSTANCE, boxStore);
        this.parametersConverter = new ObjectBoxOfflineObjectConverter();
    }

    @Override
    public final long put(OfflineRequestObject entity) {
        // The parameters map is stored as the value parametersConverter produces. It is converted
        // only when non-null, so a null map never reaches the converter.
        HashMap<String, String> parameters = entity.getParameters();
        // A property id of 0 makes the collect call skip that slot, so a null getter value leaves
        // the property unset. For example, a null requestTag gives __id2 = 0 and its value is
        // ignored.
        int __id1 = parameters != null ? __ID_parameters : 0;
        String requestTag = entity.getRequestTag();
        int __id2 = requestTag != null ? __ID_requestTag : 0;
        String pathOfFileToUpload = entity.getPathOfFileToUpload();
        int __id3 = pathOfFileToUpload != null ? __ID_pathOfFileToUpload : 0;
        String requestName = entity.getRequestName();
        int __id4 = requestName != null ? __ID_requestName : 0;
        // First pass collects the four string properties, the second completes the put
        collect400000(cursor, 0L, 1, __id1, __id1 != 0 ? parametersConverter.convertToDatabaseValue(parameters) : null,
                __id2, requestTag, __id3, pathOfFileToUpload, __id4, requestName);
        String url = entity.getUrl();
        int propertyId5 = url != null ? __ID_url : 0;
        // This call carries the entity's current id; an id of 0 asks the store for a new one. The
        // trailing zero ids fill unused slots of this fixed-width call, and loadingMessage travels
        // in a long slot while showOfflineMessage uses an int slot.
        long insertedId = collect313311(cursor, entity.getId(), 2, propertyId5, url, 0, null, 0, null, 0, null,
                __ID_loadingMessage, entity.getLoadingMessage(), __ID_needsAuthentication,
                entity.getNeedsAuthentication() ? 1L : 0L, __ID_lazySending, entity.getLazySending() ? 1L : 0L,
                __ID_showOfflineMessage, entity.getShowOfflineMessage() ? 1 : 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the assigned id back means a later put of the same object updates that record
        // instead of inserting another.
        entity.setId(insertedId);
        return insertedId;
    }

    static final class Factory implements CursorFactory<OfflineRequestObject> {
        @Override
        public Cursor<OfflineRequestObject> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new OfflineRequestObjectCursor(tx, cursor, boxStore);
        }
    }
}
