/*
 * Stand-in for the host platform's entity type: the names of its properties.
 */
package kd.bos.dataentity.entity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IMetadata;

public class DynamicObjectType {

    private final List<IMetadata> properties;

    public DynamicObjectType(String... propertyNames) {
        this.properties = Arrays.stream(propertyNames).map(p -> (IMetadata) () -> p).collect(Collectors.toList());
    }

    public List<IMetadata> getProperties() {
        return properties;
    }
}
