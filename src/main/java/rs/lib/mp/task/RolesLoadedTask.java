package rs.lib.mp.task;

/**
 * Finishes when its owner has loaded all roles and calls done().
 */
public class RolesLoadedTask extends PreloadTask {
}
