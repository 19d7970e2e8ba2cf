// Stand-in for ObjectBox: converts an entity property to and from the value stored (and queried) in the database.
package io.objectbox.converter;

public interface PropertyConverter<P, D> {

    P convertToEntityProperty(D databaseValue);

    D convertToDatabaseValue(P entityProperty);
}
