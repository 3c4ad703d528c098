package shared.text.format.labels;

/** A contact's name as the user sees it, worked out when the label is built (LabelBuilder). */
public interface Label {
    String getText();
}
