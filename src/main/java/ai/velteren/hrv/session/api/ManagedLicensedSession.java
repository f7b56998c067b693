package ai.velteren.hrv.session.api;

/**
 * A managed session whose license the manager checks again when it starts measuring.
 */
public interface ManagedLicensedSession extends ManagedSession {
}
