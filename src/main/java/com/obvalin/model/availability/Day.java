package com.obvalin.model.availability;

/**
 * A day of the schedule, as handed to the screen that edits it (same JSON as
 * {@link AvailabilityCustomData}).
 */
public class Day extends AvailabilityCustomData {
}
