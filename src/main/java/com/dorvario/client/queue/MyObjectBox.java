/*
 * Builds the ObjectBox schema for the offline request queue and returns a store builder with that
 * one entity registered. builder() passes it the serialized model from getModel(), which records
 * the highest entity, index and relation ids and then describes each stored property of
 * OfflineRequestObject.
 */
package com.dorvario.client.queue;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(OfflineRequestObject_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Entity id 2 must match the id given to the entity below and
        // OfflineRequestObject_.__ENTITY_ID. The zero index and relation ids mean the model
        // declares none.
        modelBuilder.lastEntityId(2, 5408925443547893745L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityOfflineRequestObject(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityOfflineRequestObject(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OfflineRequestObject");
        // Property ids are neither sequential nor in declaration order. Each must equal the id
        // OfflineRequestObject_ uses for the same property, and lastPropertyId must name the
        // highest, 14.
        entityBuilder.id(2, 5408925443547893745L).lastPropertyId(14, 9053338795180337177L);
        entityBuilder.flags(1);
        entityBuilder.property("parameters", 9).id(9, 3375356773060014748L);
        entityBuilder.property("requestTag", 9).id(13, 7686782208809353260L);
        entityBuilder.property("pathOfFileToUpload", 9).id(14, 9053338795180337177L);
        entityBuilder.property("requestName", 9).id(2, 7874654890316457771L);
        entityBuilder.property("url", 9).id(3, 6978718346319505340L);
        // Type codes line up with the classes in OfflineRequestObject_: 9 for Strings, 1 for
        // booleans, 5 for the int, 6 for the long id. Only the primitive non-id properties carry
        // flag 4.
        entityBuilder.property("needsAuthentication", 1).id(4, 5713240878524790666L).flags(4);
        entityBuilder.property("lazySending", 1).id(5, 7905086249352193180L).flags(4);
        entityBuilder.property("showOfflineMessage", 1).id(11, 236735231039836012L).flags(4);
        entityBuilder.property("loadingMessage", 5).id(8, 7775618216392557036L).flags(4);
        entityBuilder.property("id", 6).id(1, 1766701783224435685L).flags(1);
        entityBuilder.entityDone();
    }
}
