package valdero.viewmodel;

/**
 * The steps of the photo-landscape editor.
 */
public enum Screen {
    ROTATE, ERASER_CHOICE, SKY_EDITOR, HORIZON_LEVEL, CROP, OUTLINE
}
