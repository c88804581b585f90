package com.valreren.app.event;

/**
 * Bus event: number of comments not read yet on the comment wall.
 */
public class NewCommentsEvent {

    private final int nbComments;

    public NewCommentsEvent(int nbComments) {
        this.nbComments = nbComments;
    }

    public int getNbComments() {
        return nbComments;
    }
}
