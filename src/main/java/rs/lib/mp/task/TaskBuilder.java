/*
 * Something that makes a Task through its single method, build.
 */
package rs.lib.mp.task;

public interface TaskBuilder {
    Task build();
}
