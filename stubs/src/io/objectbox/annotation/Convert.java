// Stand-in for ObjectBox: names the converter of a property and the type it is stored as.
package io.objectbox.annotation;

import io.objectbox.converter.PropertyConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Convert {

    @SuppressWarnings("rawtypes")
    Class<? extends PropertyConverter> converter();

    Class<?> dbType();
}
