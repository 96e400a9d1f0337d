/*
 * Stand-in for the host platform's metadata element: a property known by its name.
 */
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
