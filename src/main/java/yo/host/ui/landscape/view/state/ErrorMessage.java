package yo.host.ui.landscape.view.state;

/**
 * An error to show the user; fatal when the screen cannot go on after it.
 */
public class ErrorMessage {
    public final String text;
    public final boolean fatal;

    public ErrorMessage(String text, boolean fatal) {
        this.text = text;
        this.fatal = fatal;
    }
}
