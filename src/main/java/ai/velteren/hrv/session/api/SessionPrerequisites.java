package ai.velteren.hrv.session.api;

/**
 * Checked by start(): 0 when a measurement may start, else the reason's code.
 */
public interface SessionPrerequisites {
    int verify();
}
