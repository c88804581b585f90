package com.valreren.app.event;

/**
 * Bus event: The side menu must be drawn again.
 */
public class RenderMenuListEvent {
}
