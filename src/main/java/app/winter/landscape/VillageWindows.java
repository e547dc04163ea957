package app.winter.landscape;

/**
 * The windows of the distant village, four numbers a window (left, top, width, height in vector
 * units of the "village" content): nine houses of five windows each, from left to right.
 */
public final class VillageWindows {
    public static final double[] coordinates = {
            3, 4, 3, 3, 10, 4, 3, 3, 17, 4, 3, 3, 6, 11, 3, 3,
            14, 11, 3, 3, 29, 5, 3, 3, 36, 5, 3, 3, 43, 5, 3, 3,
            32, 12, 3, 3, 40, 12, 3, 3, 55, 6, 3, 3, 62, 6, 3, 3,
            69, 6, 3, 3, 58, 13, 3, 3, 66, 13, 3, 3, 81, 4, 3, 3,
            88, 4, 3, 3, 95, 4, 3, 3, 84, 11, 3, 3, 92, 11, 3, 3,
            107, 5, 3, 3, 114, 5, 3, 3, 121, 5, 3, 3, 110, 12, 3, 3,
            118, 12, 3, 3, 133, 6, 3, 3, 140, 6, 3, 3, 147, 6, 3, 3,
            136, 13, 3, 3, 144, 13, 3, 3, 159, 4, 3, 3, 166, 4, 3, 3,
            173, 4, 3, 3, 162, 11, 3, 3, 170, 11, 3, 3, 185, 5, 3, 3,
            192, 5, 3, 3, 199, 5, 3, 3, 188, 12, 3, 3, 196, 12, 3, 3,
            211, 6, 3, 3, 218, 6, 3, 3, 225, 6, 3, 3, 214, 13, 3, 3,
            222, 13, 3, 3,
    };

    private VillageWindows() {
    }
}
