package com.seldezo.ui.adapters;

/**
 * A list of choices where each position stands for a type (for example the contact types offered
 * on the profile screen); getTypeAt gives the type of the chosen position.
 */
public interface TypeAdapter {
    int getTypeAt(int position);
}
