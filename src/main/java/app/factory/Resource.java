/*
 * Marker interface with no members; ResourceFactory.create returns it.
 */
package app.factory;

public interface Resource {
}
