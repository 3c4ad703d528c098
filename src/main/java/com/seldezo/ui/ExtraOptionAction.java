package com.seldezo.ui;

/**
 * Menu action of one of the source's extra options in ImagePickActivity (such as deleting the
 * profile picture): tells the source which option was chosen, then ends the pick.
 */
class ExtraOptionAction implements ImagePickActivity.ItemAction {
    private final ImagePickActivity activity;
    private final ListViewHelper.ImageSourceCallback source;
    private final int index;

    ExtraOptionAction(ImagePickActivity activity, ListViewHelper.ImageSourceCallback source, int index) {
        this.activity = activity;
        this.source = source;
        this.index = index;
    }

    @Override
    public void invoke() {
        source.onExtraOptionSelected(index);
        activity.finish();
    }
}
