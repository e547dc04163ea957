package rs.lib.mp.resource;

/**
 * Where a resource (an image) comes from.
 */
public interface ResourceLocator {
}
