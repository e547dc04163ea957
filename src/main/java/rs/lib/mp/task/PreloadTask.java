package rs.lib.mp.task;

/**
 * A part's preload: finishes when its owner calls done().
 */
public class PreloadTask extends LoadTask {
}
