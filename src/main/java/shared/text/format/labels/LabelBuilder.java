package shared.text.format.labels;

/** Builds the text of a label (a user's or a group's name as the user sees it). */
public final class LabelBuilder {
    private LabelBuilder() {
    }

    public static String build(Label label) {
        return label.getText();
    }
}
